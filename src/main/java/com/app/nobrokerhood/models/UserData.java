/*
 * Only family and notifcationSettings can be replaced after creation; every other field is
 * read-only. Lists and maps are returned as the very objects held here, so changes made through a
 * getter change this UserData too.
 */
package com.app.nobrokerhood.models;

import java.util.List;
import java.util.Map;

/**
 * The signed-in user with flats, family, tenants, pets, parkings, pass codes and notification settings.
 */
public class UserData {
    private User user;
    private List<ResidentApartment> apartments;
    private List<CoTenants> family;
    private List<TenantsWrapper> tenants;
    /**
     * Pets are held as untyped Object entries, so each needs a cast or type check before use.
     */
    private List<Object> pets;
    private List<ParkingWrapper> parkings;
    private Map<String, String> passCodes;
    private NotificationSettingModel notifcationSettings;
    /**
     * Boxed Boolean: null is possible besides true and false, and unboxing null throws
     * NullPointerException.
     */
    private Boolean showWhatsappConsentPopup;
    private String code;
    private String userIdHex;

    public User getUser() {
        return user;
    }

    public List<ResidentApartment> getApartments() {
        return apartments;
    }

    public List<CoTenants> getFamily() {
        return family;
    }

    public List<TenantsWrapper> getTenants() {
        return tenants;
    }

    public List<Object> getPets() {
        return pets;
    }

    public List<ParkingWrapper> getParkings() {
        return parkings;
    }

    public Map<String, String> getPassCodes() {
        return passCodes;
    }

    public NotificationSettingModel getNotifcationSettings() {
        return notifcationSettings;
    }

    public Boolean getShowWhatsappConsentPopup() {
        return showWhatsappConsentPopup;
    }

    public String getCode() {
        return code;
    }

    public String getUserIdHex() {
        return userIdHex;
    }

    /**
     * Replaces the whole family list rather than editing it in place.
     */
    public void setFamily(List<CoTenants> family) {
        this.family = family;
    }

    public void setNotifcationSettings(NotificationSettingModel notifcationSettings) {
        this.notifcationSettings = notifcationSettings;
    }
}
