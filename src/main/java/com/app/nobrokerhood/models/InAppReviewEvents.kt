/*
 * Fixed set of in-app review analytics events, each carrying a category and an event name.
 */
package com.app.nobrokerhood.models

import com.app.nobrokerhood.utilities.AppUtils

sealed class InAppReviewEvents(val category: String, val event: String) {

    /**
     * Passes this event's category and name to the shared AppUtils logger.
     */
    fun sendEvent() {
        AppUtils.getInstance().logEvent(category, event)
    }

    object AppFeedbackOpen : InAppReviewEvents("InAppReview", "AppFeedbackOpen")
    object AppFeedbackClose : InAppReviewEvents("InAppReview", "AppFeedbackClose")
    object AppFeedbackSubmit : InAppReviewEvents("InAppReview", "AppFeedbackSubmit")
}
