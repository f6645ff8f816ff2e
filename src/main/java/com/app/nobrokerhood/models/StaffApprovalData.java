/*
 * One pending staff approval: its creation time as a string and, in DailyHelpUI, the entry's id,
 * person, type, typeUI, genderUI and a list of working apartments.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class StaffApprovalData {
    private DailyHelpUI dailyHelpUI;
    private String approvalRequestCreatedOn;

    public DailyHelpUI getDailyHelpUI() {
        return dailyHelpUI;
    }

    public String getApprovalRequestCreatedOn() {
        return approvalRequestCreatedOn;
    }

    /**
     * Static nested, so it needs no outer instance; its getters only return fields and none of
     * them has a setter.
     */
    public static class DailyHelpUI {
        private String id;
        private Person person;
        private String type;
        private String typeUI;
        private String genderUI;
        private List<ApartmentResidentApproval> workingApartments;

        public String getId() {
            return id;
        }

        public Person getPerson() {
            return person;
        }

        public String getType() {
            return type;
        }

        public String getTypeUI() {
            return typeUI;
        }

        public String getGenderUI() {
            return genderUI;
        }

        public List<ApartmentResidentApproval> getWorkingApartments() {
            return workingApartments;
        }
    }
}
