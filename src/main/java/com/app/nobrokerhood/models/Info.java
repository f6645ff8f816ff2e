/*
 * Contact record built with a name and a phone; name, company and pickup can be changed later, but
 * phone cannot.
 */
package com.app.nobrokerhood.models;

public class Info {
    private String name;
    private String phone;
    /**
     * Not set by the constructor, so company and pickup stay null until their setters run.
     */
    private String company;
    private String pickup;

    public Info(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }
}
