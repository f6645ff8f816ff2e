/*
 * Holds the optional transaction, recharge and receipt parts of a payment-status update.
 */
package com.app.nobrokerhood.models

data class PaytmPaymentStatusUpdateData(val transaction: Transaction?, val recharge:RechargeDetails?, val receipt: Receipt?)
