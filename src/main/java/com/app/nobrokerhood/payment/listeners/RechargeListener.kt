/*
 * Declares the recharge callbacks. onRechargeResult passes a date range with page and page size,
 * and bindLedgerListener attaches a LedgerListener.
 */
package com.app.nobrokerhood.payment.listeners

interface RechargeListener {
    fun onRechargeStart()
    fun onRechargeResult(
        isRefresh: Boolean,
        apartmentId: String,
        startDate: String,
        endDate: String,
        page: Int,
        pageSize: Int
    )

    fun bindLedgerListener(listener: LedgerListener)
}
