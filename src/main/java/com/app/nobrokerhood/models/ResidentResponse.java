/*
 * Holds a list of ResidentModel rows as data, beside the inherited status and message.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class ResidentResponse extends Response {
    private List<ResidentModel> data;

    public List<ResidentModel> getData() {
        return data;
    }
}
