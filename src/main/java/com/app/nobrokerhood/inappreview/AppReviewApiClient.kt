/*
 * Wraps three review endpoints as RxJava Singles. Fetching categories and the latest review are
 * GET calls whose parameters are put into the URL with AppUtils.buildUrl. Saving a review is a
 * POST call that passes a parameter map. Each Single starts its ApiRequest only when it is
 * subscribed to. Its callback passes the outcome to the emitter unless the subscriber has already
 * disposed. The category call then turns the response's JSON object into a sorted list of
 * FeedbackCategory.
 */
package com.app.nobrokerhood.inappreview

import com.android.volley.VolleyError
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.maintenance.api.BaseApiClient
import com.app.nobrokerhood.models.FeedbackCategory
import com.app.nobrokerhood.models.InAppReviewSubmitResponse
import com.app.nobrokerhood.models.LatestInAppReviewResponse
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Constants

import io.reactivex.Single

class AppReviewApiClient : BaseApiClient() {

    fun getFeedbackCategories(): Single<List<FeedbackCategory>> {
        val url = Constants.GET_FEEDBACK_CATEGORIES
        val params = mutableMapOf<String, String>()
        val fullUrl = AppUtils.buildUrl(url, params)
        val requestType = RequestType.GetRequestType

        // The type argument is stated here because the lambda alone gives no type to infer, and
        // the map below needs the response type.
        return Single.create<FeedbackCategoriesResponse> { emitter ->
            ApiRequest(
                fullUrl,
                null,
                requestType.method,
                object : ResponseCallback<FeedbackCategoriesResponse> {
                    override fun onError(error: VolleyError?) {
                        // A null error is passed to nothing, so no error reaches the emitter in
                        // that case.
                        error?.let { if (!emitter.isDisposed) emitter.onError(it) }
                    }

                    override fun onSuccess(result: FeedbackCategoriesResponse?) {
                        // The cast needs a non-null result: a null value throws at this line and
                        // does not reach the emitter.
                        if (!emitter.isDisposed) emitter.onSuccess(result as FeedbackCategoriesResponse)
                    }
                },
                FeedbackCategoriesResponse::class.java
            ).initiateCall()
        }.map {
            val response = it as FeedbackCategoriesResponse
            val categories = ArrayList<FeedbackCategory>()
            // If the data object is missing, the result is an empty list, whatever the status is.
            if (response.data == null) return@map categories
            // Each entry of the response object is a category key mapped to its display text
            if (response.sts == 1) {
                response.data?.entrySet()?.forEach { (key, value) ->
                    categories.add(
                        FeedbackCategory(key, value.asString)
                    )
                }
            }
            // sortedBy returns a new sorted list, and that list, not the ArrayList built above, is
            // the value the lambda returns.
            categories.sortedBy { category -> category.value }
        }
    }

    fun getLatestReview(societyId: String, apartmentId: String, personId: String): Single<LatestInAppReviewResponse> {
        val url = Constants.GET_LATEST_FEEDBACK
        // All three ids are required and are always passed to buildUrl with the base URL.
        val params = mutableMapOf("societyId" to societyId, "apartmentId" to apartmentId, "personId" to personId)
        val fullUrl = AppUtils.buildUrl(url, params)
        val requestType = RequestType.GetRequestType

        return Single.create { emitter ->
            ApiRequest(
                fullUrl,
                null,
                requestType.method,
                object : ResponseCallback<LatestInAppReviewResponse> {
                    override fun onError(error: VolleyError?) {
                        error?.let { if (!emitter.isDisposed) emitter.onError(it) }
                    }

                    override fun onSuccess(result: LatestInAppReviewResponse?) {
                        if (!emitter.isDisposed) emitter.onSuccess(result as LatestInAppReviewResponse)
                    }
                },
                LatestInAppReviewResponse::class.java
            ).initiateCall()
        }
    }

    fun saveAppReview(
        societyId: String,
        apartmentId: String,
        personId: String,
        ratingStars: String? = null,
        ratingCategory: String? = null,
        ratingDescription: String? = null,
        canceled: Boolean = false
    ): Single<InAppReviewSubmitResponse> {
        val url = Constants.SUBMIT_FEEDBACK
        val params = mutableMapOf(
            "apartmentId" to apartmentId,
            "personId" to personId,
            "societyId" to societyId
        ).apply {
            // An optional rating field is added only when it is non-null, so an omitted field
            // leaves its key out of the request.
            ratingStars?.let { this["ratingStars"] = it }
            ratingCategory?.let { this["ratingCategory"] = it }
            ratingDescription?.let { this["ratingDescription"] = it }
            // canceled is always sent, as the string "true" or "false".
            this["canceled"] = if (canceled) "true" else "false"
        }
        val requestType = RequestType.PostRequestType

        return Single.create { emitter ->
            ApiRequest(
                url,
                params,
                requestType.method,
                object : ResponseCallback<InAppReviewSubmitResponse> {
                    override fun onError(error: VolleyError?) {
                        error?.let { if (!emitter.isDisposed) emitter.onError(it) }
                    }

                    override fun onSuccess(result: InAppReviewSubmitResponse?) {
                        if (!emitter.isDisposed) emitter.onSuccess(result as InAppReviewSubmitResponse)
                    }
                },
                InAppReviewSubmitResponse::class.java
            ).initiateCall()
        }
    }
}
