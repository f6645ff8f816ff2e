package com.app.nobrokerhood.models;

import com.google.gson.JsonElement;

/**
 * Answer of a file upload: data is a JSON object of the uploaded files' URLs, which callers read
 * with new JSONObject(getData()); the server may send it as an object or as its text.
 */
public class FileUploadResponse extends Response {
    private JsonElement data;

    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }
}
