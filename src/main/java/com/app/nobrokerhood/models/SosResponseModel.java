/*
 * Nests an id and an acknowledger Person inside Data, beside the inherited status and message;
 * both are read-only.
 */
package com.app.nobrokerhood.models;

public class SosResponseModel extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String id;
        private Person acknowledger;

        public String getId() {
            return id;
        }

        public Person getAcknowledger() {
            return acknowledger;
        }
    }
}
