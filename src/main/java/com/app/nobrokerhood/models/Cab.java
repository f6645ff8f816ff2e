package com.app.nobrokerhood.models;

public class Cab {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
