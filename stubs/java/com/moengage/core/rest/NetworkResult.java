// Stand-in for the MoEngage SDK's network result: status code, body of a success, error body otherwise.
package com.moengage.core.rest;

public class NetworkResult {
    public final int statusCode;
    public final String body;
    public final String errorMessage;

    public NetworkResult(int statusCode, String body, String errorMessage) {
        this.statusCode = statusCode;
        this.body = body;
        this.errorMessage = errorMessage;
    }
}
