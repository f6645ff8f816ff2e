/*
 * Four read-only strings: title, message, contact email and points; points is a string, so numeric
 * use needs parsing.
 */
package com.app.nobrokerhood.models;

public class UpiSubmitData {
    private String title;
    private String message;
    private String contactEmail;
    private String points;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getPoints() {
        return points;
    }
}
