/*
 * Declares the callbacks for a payment flow: loading and loaded states, dismissal and back
 * navigation, Razorpay order data, a UPI result, amount changes, transaction details, errors,
 * failure and cancellation.
 */
package com.app.nobrokerhood.payment.listeners

import com.app.nobrokerhood.models.RazorPayInitiateResponse
import com.app.nobrokerhood.models.Receipt
import com.app.nobrokerhood.models.RechargeDetails
import com.app.nobrokerhood.models.Transaction

interface PaymentFlowListener {
    fun onLoading()
    fun onAbCodeVerificationRequired()
    fun onLoaded()
    fun onDismiss()
    fun onBack()
    /**
     * The order and its extra fields are both nullable, so implementations must handle their
     * absence.
     */
    fun onRazorpayOrder(
        razorpayOrder: RazorPayInitiateResponse.RazorPayOrder?,
        data: RazorPayInitiateResponse.ExtraFields?,
        rechargeInProgress: Boolean
    )

    /**
     * Status, order id and payment id may each be null.
     */
    fun onUpiResult(status: String?, orderId: String?, paymentId: String?)
    fun onError(msg: String?)
    fun onComplete()
    /**
     * Amounts arrive as Float values, unlike the string amounts elsewhere.
     */
    fun onAmountChanged(amount: Float, minAmount: Float, rechargeInProgress: Boolean, index: Int)
    fun onTransactionDetails(txn: Transaction?, owner: RechargeDetails?, rcpt: Receipt?)
    fun onOrderFailed(amount: String)
    fun onOrderCancelled()
}
