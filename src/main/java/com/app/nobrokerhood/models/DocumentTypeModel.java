package com.app.nobrokerhood.models;

public class DocumentTypeModel {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }
}
