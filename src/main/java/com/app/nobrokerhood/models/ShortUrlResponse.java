/*
 * Nests a single message string inside a Data object beside the inherited status and message.
 */
package com.app.nobrokerhood.models;

public class ShortUrlResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
