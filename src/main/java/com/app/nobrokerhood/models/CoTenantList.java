package com.app.nobrokerhood.models;

import java.util.List;

public class CoTenantList extends Response {
    private List<CoTenants> data;

    public List<CoTenants> getData() {
        return data;
    }
}
