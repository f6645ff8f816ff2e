/*
 * Response subtype that adds no fields of its own; only its type differs.
 */
package com.app.nobrokerhood.models;

public class MarkPaidResponse extends Response {
}
