package com.app.nobrokerhood.utilities

/** Endpoint addresses that the Kotlin clients use; they hang off the same base URL as ApiUrls. */
object Constants {
    /**
     * Each value is built once, when Constants first loads, from whatever ApiUrls.baseUrl holds at
     * that moment.
     */
    @JvmField val URL_COURIER = ApiUrls.baseUrl + "api/v1/secured/courier"
    /**
     * The %s is the society id, filled in by String.format before the request is sent.
     */
    @JvmField val URL_INSIDE_GUARDS_LIST = ApiUrls.baseUrl + "api/v1/secured/guards/inside?societyId=%s"
    @JvmField val URL_OUTSIDE_GUARDS_LIST = ApiUrls.baseUrl + "api/v1/secured/guards/outside?societyId=%s"
    @JvmField val URL_LEDGER_HISTORY = ApiUrls.baseUrl + "api/v1/secured/ledger"
    @JvmField val GET_FEEDBACK_CATEGORIES = ApiUrls.baseUrl + "api/v1/secured/app-feedback/categories"
    @JvmField val GET_LATEST_FEEDBACK = ApiUrls.baseUrl + "api/v1/secured/app-feedback/latest"
    @JvmField val SUBMIT_FEEDBACK = ApiUrls.baseUrl + "api/v1/secured/app-feedback"
}
