/*
 * Response subtype whose data is a loose map of string keys to values.
 */
package com.app.nobrokerhood.models;

import java.util.Map;

public class FileUploadResponse extends Response {
    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }
}
