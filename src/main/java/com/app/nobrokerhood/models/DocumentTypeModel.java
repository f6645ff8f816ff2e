/*
 * Read-only id and display name pair for one document type.
 */
package com.app.nobrokerhood.models;

public class DocumentTypeModel {
    private String id;
    private String displayName;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
