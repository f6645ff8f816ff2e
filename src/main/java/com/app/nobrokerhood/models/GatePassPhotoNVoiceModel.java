/*
 * Mutable record of one media item: a Uri, a file type, a name and a file URL, each with its own
 * getter and setter.
 */
package com.app.nobrokerhood.models;

import android.net.Uri;

public class GatePassPhotoNVoiceModel {
    /**
     * Unlike fileUrl, kept as a platform Uri object rather than a string, and the class is not
     * Parcelable.
     */
    private Uri uri;
    private String fileType;
    private String name;
    private String fileUrl;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
