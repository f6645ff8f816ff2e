/*
 * A server reply whose only payload, data, is one string token.
 */
package com.app.nobrokerhood.models;

public class WebViewTransitionToken extends Response {
    private String data;

    public String getData() {
        return data;
    }
}
