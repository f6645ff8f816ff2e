package com.app.nobrokerhood.payment.listeners

interface RechargeListener {
    fun onRechargeStart()
    fun onRechargeResult(
        success: Boolean,
        order_id: String?,
        message: String?,
        paymentId: String?,
        requestCode: Int,
        resultCode: Int
    )

    fun bindLedgerListener(ledgerListener: LedgerListener?)
}
