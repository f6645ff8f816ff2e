/*
 * Read-only resident entry: a name plus a type that is either OWNER or TENANT.
 */
package com.app.nobrokerhood.models;

public class CurrentResident {
    private String name;
    private Type type;

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        OWNER, TENANT
    }
}
