/*
 * Marker object with no fields; its type alone carries the signal.
 */
package com.app.nobrokerhood.models;

public class ClassListingRefreshEvent {
}
