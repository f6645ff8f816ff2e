/*
 * Carries one RetrieveShortUrlData as data with the inherited status and message.
 */
package com.app.nobrokerhood.models;

public class RetrieveShortUrlResponse extends Response {
    private RetrieveShortUrlData data;

    public RetrieveShortUrlData getData() {
        return data;
    }
}
