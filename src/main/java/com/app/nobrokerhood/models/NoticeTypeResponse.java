/*
 * Response subtype whose data is a string-to-string map.
 */
package com.app.nobrokerhood.models;

import java.util.Map;

public class NoticeTypeResponse extends Response {
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
