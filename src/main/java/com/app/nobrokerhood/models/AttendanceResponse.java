/*
 * Response subtype whose payload is a list of integers under data.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class AttendanceResponse extends Response {
    private List<Integer> data;

    public List<Integer> getData() {
        return data;
    }
}
