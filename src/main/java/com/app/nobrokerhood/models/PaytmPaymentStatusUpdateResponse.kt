/*
 * Wraps a numeric status, an optional message and a non-null update payload.
 */
package com.app.nobrokerhood.models

data class PaytmPaymentStatusUpdateResponse(val sts: Int, val msg:String?, val data: PaytmPaymentStatusUpdateData)
