package com.app.nobrokerhood.payment.listeners

import java.io.File

interface ReceiptListener {
    fun onLoading()
    fun onLoaded()
    fun onDismiss()
    fun onError(msg: String?)
    fun onRetry()

    fun onShowDialog(msg: String?, status: String?, isDownloadable: Boolean)

    fun showReceipt(
        isWallet: Boolean, isCredit: Boolean, orderId: String?, paymentId: String?,
        amount: String?, date: String?, status: String?, isDownloadable: Boolean
    )

    fun onReceiptDownloaded(file: File?)
}
