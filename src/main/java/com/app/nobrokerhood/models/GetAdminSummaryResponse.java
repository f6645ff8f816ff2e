/*
 * Response subtype carrying a list of AdminSummary entries under data.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class GetAdminSummaryResponse extends Response {
    private List<AdminSummary> data;

    public List<AdminSummary> getData() {
        return data;
    }
}
