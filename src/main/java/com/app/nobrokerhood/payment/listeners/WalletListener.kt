/*
 * Declares the wallet callbacks: initialisation, balance updates, recharge and pay requests,
 * transaction saving, status changes, and wallet success or error. It also binds a
 * PaymentFlowListener.
 */
package com.app.nobrokerhood.payment.listeners

interface WalletListener {
    fun onWalletInit()
    fun onBalanceUpdated(orderId: String, societyId: String)
    /**
     * onRechargeRequested, onWalletError and onWalletSuccess take the same five string parameters
     * in the same order.
     */
    fun onRechargeRequested(apartmentId: String, societyId: String, identifier: String, rechargeAmount: String, utilityServiceProvider: String)

    /**
     * Every argument here may be null, unlike the other request callbacks.
     */
    fun onPayRequested(orderId: String?, transactionId: String?, societyId: String?, identifier: String?)

    fun onTransactionSaved(rechargeAmount: String, apartmentId: String, societyId: String, abCode: String, identifier: String?, billType: String, comKey: String)

    /**
     * multiple and maxAmount may be null, while amount and societyId are required.
     */
    fun onStatusChanged(amount: String, multiple: String?, maxAmount: String?, isAbCodeFlow: Boolean, societyId: String)

    fun setPaymentFlowListener(view: PaymentFlowListener)
    fun onWalletError(apartmentId: String, societyId: String, identifier: String, rechargeAmount: String, utilityServiceProvider: String)

    fun onWalletSuccess(apartmentId: String, societyId: String, identifier: String, rechargeAmount: String, utilityServiceProvider: String)
}
