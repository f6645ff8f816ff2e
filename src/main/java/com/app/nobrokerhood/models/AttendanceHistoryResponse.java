/*
 * Response subtype whose payload is one AttendanceData object under data.
 */
package com.app.nobrokerhood.models;

public class AttendanceHistoryResponse extends Response {
    private AttendanceData data;

    public AttendanceData getData() {
        return data;
    }
}
