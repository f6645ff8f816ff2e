/*
 * Describes one pending resident approval: when the request was created and, in OwnerORTenantUI,
 * the person, apartment, residentType, residentTypeUI and a list of vehicles.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class ResidentApprovalData {
    private OwnerORTenantUI ownerORTenantUI;
    /**
     * Creation time kept as a string exactly as received; nothing here parses it.
     */
    private String approvalRequestCreatedOn;

    public OwnerORTenantUI getOwnerORTenantUI() {
        return ownerORTenantUI;
    }

    public String getApprovalRequestCreatedOn() {
        return approvalRequestCreatedOn;
    }

    /**
     * Static nested, so it can be built without an outer instance; none of its fields has a
     * setter.
     */
    public static class OwnerORTenantUI {
        private Person person;
        private Apartment apartment;
        private String residentType;
        private String residentTypeUI;
        private List<VehicleModel> vehicles;

        public Person getPerson() {
            return person;
        }

        public Apartment getApartment() {
            return apartment;
        }

        public String getResidentType() {
            return residentType;
        }

        public String getResidentTypeUI() {
            return residentTypeUI;
        }

        public List<VehicleModel> getVehicles() {
            return vehicles;
        }
    }
}
