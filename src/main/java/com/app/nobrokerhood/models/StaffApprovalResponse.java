/*
 * Holds a list of StaffApprovalData entries as data, beside the inherited status and message.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class StaffApprovalResponse extends Response {
    private List<StaffApprovalData> data;

    public List<StaffApprovalData> getData() {
        return data;
    }
}
