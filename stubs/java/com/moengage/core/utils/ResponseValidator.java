// Stand-in for the MoEngage SDK's response check: a call succeeded when it got HTTP 200.
package com.moengage.core.utils;

import com.moengage.core.rest.NetworkResult;

public final class ResponseValidator {
    private ResponseValidator() {
    }

    public static boolean isSuccess(NetworkResult result) {
        return result != null && result.statusCode == 200;
    }
}
