/*
 * Response subtype carrying a list of ClassBookingWrapper entries under data.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class ClassBookingListingResponse extends Response {
    private List<ClassBookingWrapper> data;

    public List<ClassBookingWrapper> getData() {
        return data;
    }
}
