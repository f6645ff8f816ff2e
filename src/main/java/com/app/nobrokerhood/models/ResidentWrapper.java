/*
 * Carries a plain list of strings as data with the inherited status and message.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class ResidentWrapper extends Response {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
