/*
 * Holds a visitor's name, phone number and country code; the constructor sets all three and only
 * getters follow, so they are never changed afterwards.
 */
package com.app.nobrokerhood.models;

public class VisitorInfo {
    private String name;
    private String phone;
    private String countryCode;

    public VisitorInfo(String name, String phone, String countryCode) {
        this.name = name;
        this.phone = phone;
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
