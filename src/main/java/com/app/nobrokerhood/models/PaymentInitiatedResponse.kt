/*
 * A Response whose payment request fields sit in a nested Data object.
 */
package com.app.nobrokerhood.models

class PaymentInitiatedResponse : Response() {
    /**
     * Because this is lateinit, reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: Data

    /**
     * The property names are upper-case keys, and each defaults to an empty string rather than
     * null.
     */
    class Data {
        var CALLBACK_URL: String =""
        var CHANNEL_ID: String =""
        var CHECKSUMHASH: String =""
        var CUST_ID: String =""
        var EMAIL: String =""
        var INDUSTRY_TYPE_ID: String =""
        var MID: String =""
        var MOBILE_NO: String =""
        var ORDER_ID: String =""
        var TXN_AMOUNT: String =""
        var WEBSITE: String =""
    }
}
