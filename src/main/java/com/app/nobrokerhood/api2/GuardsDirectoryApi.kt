/*
 * Fetches two guard directory lists for a society, each as an RxJava Single. Each public method
 * builds the society's URL, wraps it in a subscriber and hands that to Single.create, so nothing
 * is sent until the Single is subscribed. Each subscription then starts its own GET through
 * ApiRequest. A nested callback passes the ResponseCallback result on to the Single's emitter. The
 * inside and outside paths share no state and differ only in URL constant and response type.
 */
package com.app.nobrokerhood.api2

import com.android.volley.VolleyError
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.maintenance.api.BaseApiClient
import com.app.nobrokerhood.models.InsideGuardsDirectoryResponse
import com.app.nobrokerhood.models.OutsideGuardsDirectoryResponse
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Constants
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.Locale

class GuardsDirectoryApi : BaseApiClient() {

    fun getInsideGuardsDirectory(societyId: String): Single<InsideGuardsDirectoryResponse> {
        // A fixed locale keeps the formatted URL the same whatever the device's language settings
        // are.
        val url = String.format(Locale.ENGLISH, Constants.URL_INSIDE_GUARDS_LIST, societyId)
        val urlWithParams = AppUtils.buildUrl(url, LinkedHashMap())
        val requestType = BaseApiClient.RequestType.GetRequestType
        // The parameter map is null because the society id is already in the URL, so the GET
        // carries no extra fields.
        return Single.create(InsideGuardsSubscriber(urlWithParams, null, requestType))
    }

    private class InsideGuardsSubscriber(
        private val url: String,
        private val params: Map<String, String>?,
        private val requestType: BaseApiClient.RequestType
    ) : SingleOnSubscribe<InsideGuardsDirectoryResponse> {

        /**
         * This runs once per subscriber, so resubscribing or retrying the Single sends a new
         * network request.
         */
        override fun subscribe(emitter: SingleEmitter<InsideGuardsDirectoryResponse>) {
            ApiRequest(
                url,
                params,
                requestType.method,
                InsideGuardsCallback(emitter),
                InsideGuardsDirectoryResponse::class.java
            ).execute()
        }

        private class InsideGuardsCallback(
            private val emitter: SingleEmitter<InsideGuardsDirectoryResponse>
        ) : ResponseCallback<InsideGuardsDirectoryResponse> {

            override fun onError(error: VolleyError?) {
                // The dispose check drops a late failure once the subscriber has gone; in RxJava 2
                // an error sent to a disposed emitter would reach the global error handler
                // instead.
                if (error != null && !emitter.isDisposed) {
                    emitter.onError(error)
                }
            }

            override fun onSuccess(o: InsideGuardsDirectoryResponse?) {
                // A result is passed on only while the subscriber is still attached.
                if (!emitter.isDisposed) {
                    emitter.onSuccess(o as InsideGuardsDirectoryResponse)
                }
            }
        }
    }

    /**
     * Works like getInsideGuardsDirectory, but with the outside list URL and response type.
     */
    fun getOutsideGuardsDirectory(societyId: String): Single<OutsideGuardsDirectoryResponse> {
        val url = String.format(Locale.ENGLISH, Constants.URL_OUTSIDE_GUARDS_LIST, societyId)
        val urlWithParams = AppUtils.buildUrl(url, LinkedHashMap())
        val requestType = BaseApiClient.RequestType.GetRequestType
        return Single.create(OutsideGuardsSubscriber(urlWithParams, null, requestType))
    }

    private class OutsideGuardsSubscriber(
        private val url: String,
        private val params: Map<String, String>?,
        private val requestType: BaseApiClient.RequestType
    ) : SingleOnSubscribe<OutsideGuardsDirectoryResponse> {

        /**
         * Each subscription issues its own GET request, as on the inside path.
         */
        override fun subscribe(emitter: SingleEmitter<OutsideGuardsDirectoryResponse>) {
            ApiRequest(
                url,
                params,
                requestType.method,
                OutsideGuardsCallback(emitter),
                OutsideGuardsDirectoryResponse::class.java
            ).execute()
        }

        private class OutsideGuardsCallback(
            private val emitter: SingleEmitter<OutsideGuardsDirectoryResponse>
        ) : ResponseCallback<OutsideGuardsDirectoryResponse> {

            override fun onError(error: VolleyError?) {
                // A null error or a disposed subscriber leaves the emitter untouched.
                if (error != null && !emitter.isDisposed) {
                    emitter.onError(error)
                }
            }

            override fun onSuccess(o: OutsideGuardsDirectoryResponse?) {
                if (!emitter.isDisposed) {
                    emitter.onSuccess(o as OutsideGuardsDirectoryResponse)
                }
            }
        }
    }
}
