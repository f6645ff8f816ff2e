/*
 * Drives a ledger view from paged ledger fetches: a LedgerListener attached through
 * bindLedgerListener receives progress, data and error callbacks for each page that
 * onRechargeResult requests from the ledger API client. The request is subscribed on the IO
 * scheduler and its results are observed on the main-thread scheduler, both taken from the
 * injected SchedulerProvider. The view reference is the only mutable state shared between the
 * binding methods and the result callbacks. Every call on it is null-safe, so once onRechargeStart
 * clears it, responses that arrive later update nothing. The isRefresh flag selects which view
 * callbacks fire before the fetch and after it.
 */
package com.app.nobrokerhood.abcode.bill

import com.app.nobrokerhood.payment.listeners.LedgerListener
import com.app.nobrokerhood.payment.listeners.RechargeListener
import com.app.nobrokerhood.common.SchedulerProvider
import com.app.nobrokerhood.maintenance.api.LedgerApiClient
import com.app.nobrokerhood.models.ErpLedgerResponse
import com.app.nobrokerhood.models.LedgerDetails
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Presenter implementation for ledger screen
 */
class LedgerPresenter internal constructor(
    private val ledgerApiClient: LedgerApiClient,
    private val rxScheduler: SchedulerProvider
) : RechargeListener {


    /**
     * Null until bindLedgerListener runs, and null again after onRechargeStart, so callbacks made
     * in either of those windows do nothing.
     */
    private var view: LedgerListener? = null
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun bindLedgerListener(listener: LedgerListener) {
        this.view = listener
    }


    override fun onRechargeStart() {
        view = null
    }

    override fun onRechargeResult(
        isRefresh: Boolean,
        apartmentId: String,
        startDate: String,
        endDate: String,
        page: Int,
        pageSize: Int
    ) {
        // A refresh resets the footer, paging, sort and filter state before the request is made; a
        // next-page load only signals onScrollEnd.
        if (isRefresh) {
            view?.onHideFooter()
            view?.onPageStarted()
            view?.onSortChanged()
            view?.onPageFinished()
            view?.onFilterCleared()
        } else {
            view?.onScrollEnd()
        }

        var call: Single<ErpLedgerResponse> =
            ledgerApiClient.fetchLedger(apartmentId, startDate, endDate, page, pageSize)

        call = call.observeOn(rxScheduler.mainThreadScheduler())
        call = call.subscribeOn(rxScheduler.ioScheduler())

        call.doOnSubscribe(Consumer { disposable: Disposable? ->
            disposables.add(disposable!!)
        })
        call.subscribe(
            Consumer(fun(response: ErpLedgerResponse?) {
                view?.onClearSelection()

                // Only an sts of 1 counts as success; any other value takes the error branch,
                // which shows msg when it is non-empty and calls onDetached otherwise.
                if (response!!.sts == 1) {
                    if (isRefresh) {
                        view?.onExportStarted()
                        view?.onExportFinished()
                        view?.onLedgerEmpty()
                    } else {
                        view?.onRefreshRequested()
                        view?.onLedgerEmpty()
                    }

                    val data: List<LedgerDetails> = response.data.ledger_data

                    view?.showLedger(
                        isRefresh,
                        data,
                        response.data.opening_balance,
                        response.data.closing_balance,
                        response.data.voucher_count
                    )
                    // An empty page is still passed to showLedger first; for example, a
                    // ledger_data of size 0 then also triggers onLoadMore, onSortChanged and
                    // onFilterCleared.
                    if (data.isEmpty()) {
                        view?.onLoadMore()
                        view?.onSortChanged()
                        view?.onFilterCleared()
                    }
                } else {
                    if (response.msg.isNullOrEmpty()) {
                        view?.onDetached()
                    } else {
                        view?.onLedgerError(response.msg!!)
                    }

                    if (isRefresh) {
                        view?.onLedgerLoaded()
                    }
                }
            }), Consumer<Throwable?>(fun(throwable: Throwable?) {
                // A failed fetch calls onDetached on both paths, after onExportStarted and
                // onLedgerLoaded for a refresh, or before onRefreshRequested for a next-page load.
                view?.onClearSelection()
                if (isRefresh) {
                    view?.onExportStarted()
                    view?.onLedgerLoaded()
                    view?.onDetached()
                } else {
                    view?.onDetached()
                    view?.onRefreshRequested()
                }
            })
        )
    }
}
