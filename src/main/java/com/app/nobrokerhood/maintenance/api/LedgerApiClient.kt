/*
 * Fetches one page of ledger history for an apartment over a date range as a Single of
 * ErpLedgerResponse. fetchLedger puts every filter into the query string and wraps a
 * LedgerSubscriber in Single.create. On each subscription, LedgerSubscriber starts an ApiRequest
 * whose LedgerResponseListener forwards success or error to that subscription's emitter. It does
 * not call the inherited helpers; its own classes repeat the makeNetworkCall flow for this one
 * response type.
 */
package com.app.nobrokerhood.maintenance.api

import com.android.volley.VolleyError
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.models.ErpLedgerResponse
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Constants
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class LedgerApiClient : BaseApiClient() {

    /**
     * Dates are sent as given, and page and size are sent as their decimal text, so page 2 and
     * size 20 become "2" and "20".
     */
    fun fetchLedger(
        apartmentId: String,
        startDate: String,
        endDate: String,
        page: Int,
        size: Int
    ): Single<ErpLedgerResponse> {
        var baseUrl = Constants.URL_LEDGER_HISTORY
        val params = mutableMapOf<String, String>().apply {
            put("apartmentId", apartmentId)
            put("startDate", startDate)
            put("endDate", endDate)
            put("page", page.toString())
            put("size", size.toString())
        }

        // Use AppUtils.buildUrl to build the URL with query parameters
        val url = AppUtils.buildUrl(baseUrl, params)

        // The request is sent only when the Single is subscribed, and again on each new
        // subscription.
        return Single.create(
            LedgerSubscriber(
                url = url,
                params = null, // Params are already in the URL
                requestType = RequestType.GetRequestType
            )
        )
    }

    private class LedgerSubscriber(
        private val url: String,
        private val params: Map<String, String>?,
        private val requestType: RequestType
    ) : SingleOnSubscribe<ErpLedgerResponse> {
        override fun subscribe(emitter: SingleEmitter<ErpLedgerResponse>) {
            ApiRequest(
                url,
                params,
                requestType.method,
                LedgerResponseListener(emitter),
                ErpLedgerResponse::class.java
            ).initiateCall()
        }

        /**
         * Holds the emitter of a single subscription, so results from one request reach only that
         * subscriber.
         */
        private class LedgerResponseListener(
            private val emitter: SingleEmitter<ErpLedgerResponse>
        ) : ResponseCallback<ErpLedgerResponse> {
            override fun onSuccess(response: ErpLedgerResponse?) {
                if (!emitter.isDisposed) {
                    @Suppress("UNCHECKED_CAST")
                    emitter.onSuccess(response as ErpLedgerResponse)
                }
            }

            /**
             * A null error is dropped, so the Single gets no terminal event from this call.
             */
            override fun onError(error: VolleyError?) {
                error?.let {
                    if (!emitter.isDisposed) {
                        emitter.onError(it)
                    }
                }
            }
        }
    }
}
