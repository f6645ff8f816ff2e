/*
 * Declares the callbacks for a receipt screen: loading, dismissal, errors and retry, a dialog,
 * receipt details and the downloaded PDF file.
 */
package com.app.nobrokerhood.payment.listeners

import java.io.File

interface ReceiptListener {
    fun onLoading()
    fun onLoaded()
    fun onDismiss()
    fun onError(msg: String?)
    fun onRetry()

    fun onShowDialog(message: String, latestAbCodeMessage: String, dualSource: Boolean)

    /**
     * Every receipt detail except the three Boolean flags may be null.
     */
    fun showReceipt(
        isWallet: Boolean, isCredit: Boolean, orderId: String?, paymentId: String?,
        amount: String?, date: String?, status: String?, isDownloadable: Boolean
    )

    fun onReceiptDownloaded(pdfFile: File)
}
