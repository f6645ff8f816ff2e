/*
 * Response subtype whose data wraps the details of the subscribed class.
 */
package com.app.nobrokerhood.models;

public class ClassSubscribeResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Nested holder, so callers reach the details through getData() and then getClassDetails().
     */
    public static class Data {
        private Class classDetails;

        public Class getClassDetails() {
            return classDetails;
        }
    }
}
