package com.app.nobrokerhood.models;

import java.io.Serializable;

import java.util.List;

/**
 * One verification document of a person: its id and photo urls.
 */
public class VerificationDetails implements Serializable {
    private String documentId;
    /**
     * When this object is serialized, the list held here must itself be serializable.
     */
    private List<String> photoUrl;

    public String getDocumentId() {
        return documentId;
    }

    public List<String> getPhotoUrl() {
        return photoUrl;
    }
}
