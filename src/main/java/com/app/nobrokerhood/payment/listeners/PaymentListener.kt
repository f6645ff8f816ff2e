/*
 * Declares the callbacks around a payment: start, success, error, order creation, wallet recharge
 * and transfer completion. It also attaches a ReceiptListener and shows a message.
 */
package com.app.nobrokerhood.payment.listeners

interface PaymentListener {
    fun onPaymentStart()
    /**
     * Amount and currency are passed as strings here and in each later callback that takes them,
     * so any numeric parsing falls to the implementation.
     */
    fun onPaymentSuccess(
        orderId: String,
        paymentId: String,
        rechargeInProgress: Boolean,
        amount: String,
        currency: String,
    )

    /**
     * The error message may be null, while every success and order field below is non-null.
     */
    fun onPaymentError(msg: String?)
    fun onOrderCreated(
        orderId: String,
        payment_id: String,
        isWallet: Boolean,
        amount: String,
        currency: String,
        name: String,
        email: String,
        contact: String,
        secret_key: String,
        signature: String
    )

    fun onWalletRecharged(
        orderid: String,
        paymentId: String,
        status: String,
        amount: String,
        currency: String,
        name: String,
        email: String,
        contact: String
    )

    fun onTransferComplete(
        from_id: String,
        to_id: String,
        isWallet: Boolean,
        status: String,
        currency: String,
        amount: String,
        orderid: String,
        paymentid: String
    )

    /**
     * The receipt listener argument may be null.
     */
    fun attachReceiptListener(receiptListener: ReceiptListener?)
    fun showMessage(latestAbCodeMessage: String)
}
