package com.app.nobrokerhood.payment.listeners

interface WalletListener {
    fun onWalletInit()
    fun onBalanceUpdated(currency: String?, amount: String?)
    fun onRechargeRequested(
        currency: String?,
        amount: String?,
        orderId: String?,
        orderRef: String?,
        orderDate: String?
    )

    fun onPayRequested(
        currency: String?,
        amount: String?,
        fromId: String?,
        toId: String?,
        message: String?
    )

    fun onTransactionSaved(
        paymentId: String?,
        orderRef: String?,
        orderId: String?,
        message: String?,
        status: String?,
        currency: String?,
        amount: String?
    )

    fun onStatusChanged(
        key_order_id: String?,
        key_payment_id: String?,
        key_status: String?,
        allow_close: Boolean,
        statusMsg: String?
    )

    fun setPaymentFlowListener(paymentFlowListener: PaymentFlowListener?)
    fun onWalletError(
        errMsg: String?,
        primaryBtn: String?,
        statusCode: String?,
        actions: String?
    )

    fun onWalletSuccess(
        paymentId: String?,
        balance: String?,
        primaryBtn: String?,
        title: String?,
        msg: String?
    )
}
