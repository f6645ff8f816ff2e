/*
 * Returns a list of ResidentApprovalData entries as data, alongside the inherited status and
 * message.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class ResidentApprovalResponse extends Response {
    private List<ResidentApprovalData> data;

    public List<ResidentApprovalData> getData() {
        return data;
    }
}
