/*
 * Holds a list of StaffApprovalData entries as data, the same element type as
 * StaffApprovalResponse.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class ServiceApprovalResponse extends Response {
    private List<StaffApprovalData> data;

    public List<StaffApprovalData> getData() {
        return data;
    }
}
