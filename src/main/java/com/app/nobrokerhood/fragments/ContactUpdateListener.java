/*
 * Callback interface with one method, onUpdated, taking no arguments.
 */
package com.app.nobrokerhood.fragments;

public interface ContactUpdateListener {
    void onUpdated();
}
