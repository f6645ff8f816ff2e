/*
 * A Response subtype that adds no fields of its own.
 */
package com.app.nobrokerhood.models;

public class AdminReferResponse extends Response {
}
