/*
 * Holds a list of ResidentByBlockModel entries as data, beside the inherited status and message.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class ResidentByBlockResponse extends Response {
    private List<ResidentByBlockModel> data;

    public List<ResidentByBlockModel> getData() {
        return data;
    }
}
