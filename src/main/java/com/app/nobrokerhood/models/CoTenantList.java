/*
 * Response subtype holding an ArrayList of CoTenants entries under data.
 */
package com.app.nobrokerhood.models;

import java.util.ArrayList;

public class CoTenantList extends Response {
    private ArrayList<CoTenants> data;

    public ArrayList<CoTenants> getData() {
        return data;
    }
}
