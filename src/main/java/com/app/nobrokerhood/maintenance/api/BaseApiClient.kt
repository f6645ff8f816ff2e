/*
 * Wraps the callback-based ApiRequest in RxJava Singles, so callers get either a typed response or
 * a VolleyError. Each public helper fills a parameter map from a builder lambda or a JSONObject.
 * It then hands off to one of the makeNetworkCall overloads, which start the request inside
 * Single.create and forward the ResponseCallback results to the emitter. GET helpers put the
 * parameters into the URL, while POST helpers pass them to ApiRequest as a params map. Every
 * helper is inline with a reified T, so T::class.java can be passed as the class to parse the
 * response into.
 */
package com.app.nobrokerhood.maintenance.api

import com.android.volley.Request
import com.android.volley.VolleyError
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.AppUtils
import io.reactivex.Single
import org.json.JSONObject

/**
 * Common helper methods for building GET/POST requests with RxJava.
 */
open class BaseApiClient {

    // method holds the Volley request method code (GET = 0, POST = 1)
    sealed class RequestType(val method: Int) {
        object GetRequestType : RequestType(Request.Method.GET)
        object PostRequestType : RequestType(Request.Method.POST)
    }

    /**
     * The block runs on a new empty map to fill query parameters; the default empty block leaves
     * it empty.
     */
    inline fun <reified T : Any> makeGetRequest(
        url: String,
        block: MutableMap<String, String>.() -> Unit = {}
    ): Single<T> {
        val urlParams = mutableMapOf<String, String>().apply(block)
        val finalUrl = AppUtils.buildUrl(url, urlParams)
        // Params are null because AppUtils.buildUrl has already put them into finalUrl.
        return makeNetworkCall(finalUrl, null, RequestType.GetRequestType)
    }

    inline fun <reified T : Any> makePostRequest(
        url: String,
        block: MutableMap<String, String>.() -> Unit
    ): Single<T> {
        val urlParams = mutableMapOf<String, String>().apply(block)
        // Unlike the GET helper, the URL is left as given and the filled map goes to the request
        // as its params.
        return makeNetworkCall(url, urlParams, RequestType.PostRequestType)
    }

    /**
     * Same as the overload above, but it routes to the makeNetworkCall that takes
     * additionalHeaders.
     */
    inline fun <reified T : Any> makePostRequest(
        url: String,
        additionalHeaders: Map<String, String>,
        block: MutableMap<String, String>.() -> Unit
    ): Single<T> {
        val urlParams = mutableMapOf<String, String>().apply(block)
        return makeNetworkCall(url, additionalHeaders, urlParams, RequestType.PostRequestType)
    }

    /**
     * Always sends a POST; the JSONObject overload of makeNetworkCall turns the JSON into string
     * params.
     */
    inline fun <reified T : Any> makeJsonRequest(
        url: String,
        requestJson: JSONObject
    ): Single<T> {
        return makeNetworkCall(url, requestJson, RequestType.PostRequestType)
    }

    inline fun <reified T : Any> makeNetworkCall(
        url: String,
        params: Map<String, String>?,
        requestType: RequestType
    ): Single<T> {
        // Single.create defers the call: nothing is sent until subscription, and each subscription
        // builds and starts its own ApiRequest.
        return Single.create<T> { emitter ->
            ApiRequest(
                url,
                params,
                requestType.method,
                object : ResponseCallback<T> {
                    override fun onSuccess(response: T?) {
                        if (!emitter.isDisposed) {
                            @Suppress("UNCHECKED_CAST")
                            emitter.onSuccess(response as T)
                        }
                    }

                    // A null error emits nothing, so this callback then ends the Single neither
                    // with success nor with error.
                    override fun onError(error: VolleyError?) {
                        error?.let {
                            // The isDisposed check keeps RxJava from sending an error that arrives
                            // after disposal to its global error handler.
                            if (!emitter.isDisposed) {
                                emitter.onError(it)
                            }
                        }
                    }
                },
                T::class.java
            ).initiateCall()
        }
    }

    inline fun <reified T : Any> makeNetworkCall(
        url: String,
        requestJson: JSONObject,
        requestType: RequestType
    ): Single<T> {
        // JSON fields are passed to the request as string parameters
        val params = HashMap<String, String>()
        // Each value becomes its toString text, so {"a":1,"b":{"c":2}} gives a="1" and
        // b="{"c":2}".
        requestJson.keys().forEach { key -> params[key] = requestJson.get(key).toString() }
        // The flattening above runs once, when this method is called, so later changes to
        // requestJson don't reach any subscription.
        return Single.create<T> { emitter ->
            ApiRequest(
                url,
                params,
                requestType.method,
                object : ResponseCallback<T> {
                    override fun onSuccess(response: T?) {
                        if (!emitter.isDisposed) {
                            @Suppress("UNCHECKED_CAST")
                            emitter.onSuccess(response as T)
                        }
                    }

                    override fun onError(error: VolleyError?) {
                        error?.let {
                            if (!emitter.isDisposed) {
                                emitter.onError(it)
                            }
                        }
                    }
                },
                T::class.java
            ).initiateCall()
        }
    }

    /**
     * additionalHeaders are sent with the request.
     */
    inline fun <reified T : Any> makeNetworkCall(
        url: String,
        additionalHeaders: Map<String, String>,
        params: Map<String, String>?,
        requestType: RequestType
    ): Single<T> {
        // The emitter forwarding matches the other overloads, but the request is started with
        // execute(additionalHeaders) instead of initiateCall.
        return Single.create<T> { emitter ->
            ApiRequest(
                url,
                params,
                requestType.method,
                object : ResponseCallback<T> {
                    override fun onSuccess(response: T?) {
                        if (!emitter.isDisposed) {
                            @Suppress("UNCHECKED_CAST")
                            emitter.onSuccess(response as T)
                        }
                    }

                    override fun onError(error: VolleyError?) {
                        error?.let {
                            if (!emitter.isDisposed) {
                                emitter.onError(it)
                            }
                        }
                    }
                },
                T::class.java
            ).execute(additionalHeaders)
        }
    }
}
