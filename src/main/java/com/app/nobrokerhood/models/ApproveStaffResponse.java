/*
 * Response subtype for approving staff that adds no fields of its own.
 */
package com.app.nobrokerhood.models;

public class ApproveStaffResponse extends Response {
}
