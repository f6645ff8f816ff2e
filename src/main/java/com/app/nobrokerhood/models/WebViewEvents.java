/*
 * Pairs each event constant with a string name, which getEvent returns. Every constant keeps its
 * constructor name except ON_ACTIVITY_RESULT, which starts as a bare prefix and is renamed in
 * place by onActivityResult, so its name always reflects the most recent call.
 */
package com.app.nobrokerhood.models;

public enum WebViewEvents {
    BACK("back"),
    ON_START("onStart"),
    ON_RESTART("onRestart"),
    ON_RESUME("onResume"),
    ON_PAUSE("onPause"),
    ON_STOP("onStop"),
    ON_DESTROY("onDestroy"),
    ON_ACTIVITY_RESULT("onActivityResult-"),
    USER_DATA("userData"),
    DEVICE_DETAILS("deviceDetails"),
    PAYTM_SDK_TRANSACTION_SUCCESS("paytmSdkTransactionSuccess"),
    PAYTM_SDK_TRANSACTION_FAIL("paytmSdkTransactionFail"),
    PAYTM_SDK_NETWORK_NOT_AVAILABLE("paytmSdkNetworkNotAvailable"),
    PAYTM_SDK_CLIENT_AUTHENTICATION_FAILED("paytmSdkClientAuthenticationFailed"),
    PAYTM_SDK_SOME_UI_ERROR("paytmSdkSomeUIErrorOccurred"),
    PAYTM_SDK_ON_ERROR_LOADING("paytmSdkOnErrorLoadingWebPage"),
    PAYTM_SDK_ON_BACK_PRESSED_CANCEL("paytmSdkOnBackPressedCancelTransaction"),
    PAYTM_SDK_ON_TRANSACTION_CANCEL("paytmSdkOnTransactionCancel"),
    UPI_PAYMENT_SUCCESS("upiPaymentSuccess"),
    UPI_APP_NOT_AVAILABLE("upiAppNotAvailable"),
    UPI_PAYMENT_FAILED("upiPaymentFailed"),
    UPI_PAYMENT_SUBMITTED("upiPaymentSubmitted"),
    UPI_PAYMENT_STATUS_UNAVAILABLE("upiPaymentStatusUnavailable"),
    RAZOR_PAYMENT_SUCCESS("razorPaymentSuccess"),
    RAZOR_PAYMENT_FAIL("razorPaymentFail"),
    VOLUME_LEVEL("volumeLevel"),
    BATTERY_OPTIMIZATION_ENABLED("batteryOptimizationEnabled"),
    LOCATION("location"),
    FETCH_LOCATION_FAILED("fetchLocationFailed"),
    LOCATION_DENIED("locationDenied"),
    LOCK_CALLBACK("lockCallback"),
    REFRESH_TOKEN("refreshToken");

    /**
     * Not final, because onActivityResult reassigns it on ON_ACTIVITY_RESULT.
     */
    private String event;

    WebViewEvents(String event) {
        this.event = event;
    }

    // Rewrites the shared ON_ACTIVITY_RESULT event name to carry the request and result codes.
    public static WebViewEvents onActivityResult(int requestCode, int resultCode) {
        // The codes are appended with hyphens, so requestCode 101 and resultCode -1 give
        // "onActivityResult-101--1"; the same constant is returned, so any holder sees the new
        // name.
        ON_ACTIVITY_RESULT.event = "onActivityResult-" + requestCode + "-" + resultCode;
        return ON_ACTIVITY_RESULT;
    }

    /**
     * For ON_ACTIVITY_RESULT this is "onActivityResult-" until onActivityResult first runs, then
     * the last codes written.
     */
    public String getEvent() {
        return event;
    }
}
