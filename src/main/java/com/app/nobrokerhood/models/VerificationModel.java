package com.app.nobrokerhood.models;

import java.util.List;

/**
 * A row of the verification list: document type title, id and photos.
 */
public class VerificationModel {
    private String title;
    private String documentId;
    private List<String> photoUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public List<String> getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Stores the given list, not a copy, so the caller's later changes show here.
     */
    public void setPhotoUrl(List<String> photoUrl) {
        this.photoUrl = photoUrl;
    }
}
