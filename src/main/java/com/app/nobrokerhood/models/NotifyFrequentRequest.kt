/*
 * A mutable request body for a frequent-visitor notification; every field has a default, so it can
 * be built empty and filled in later.
 */
package com.app.nobrokerhood.models

/**
 * Dates, days and time slot are plain strings, and no format is checked here.
 */
class NotifyFrequentRequest(
        var apartmentId: String = "",
        var days: String = "",
        var endDate: String = "",
        var personId: String = "",
        var societyId: String = "",
        var startDate: String = "",
        var timeSlot: String = "",
        var visitorInfo: VisitorInfoNotify = VisitorInfoNotify(),
        var visitorType: String = ""
)
