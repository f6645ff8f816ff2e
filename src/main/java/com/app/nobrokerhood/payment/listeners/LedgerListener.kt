/*
 * Declares the callbacks a ledger screen receives: loaded and empty states, paging and footer,
 * export, filter, sort and selection changes, scroll end, errors and detachment.
 */
package com.app.nobrokerhood.payment.listeners

import com.app.nobrokerhood.models.LedgerDetails

interface LedgerListener {
    fun onLedgerLoaded()
    fun onLedgerEmpty()
    /**
     * Passes the rows together with start, end and sort values, all as plain strings.
     */
    fun showLedger(
        load: Boolean,
        data: List<LedgerDetails>,
        start: String,
        end: String,
        sort: String
    )

    fun onFilterCleared()

    fun onExportStarted()
    fun onPageStarted()
    fun onPageFinished()
    fun onLedgerError(msg: String)
    fun onScrollEnd()
    fun onHideFooter()
    fun onClearSelection()
    fun onExportFinished()
    fun onSortChanged()
    fun onRefreshRequested()
    fun onDetached()
    fun onLoadMore()
}
