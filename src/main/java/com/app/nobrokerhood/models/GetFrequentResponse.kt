/*
 * Describes one visitor entry: a Visitor, the days and timeSlot strings, Long start and end dates
 * and times, an id, and the status and frequentVisit flags.
 */
package com.app.nobrokerhood.models

class GetFrequentResponse(
    var visitor: com.app.nobrokerhood.models.Visitor,
    var timeSlot: String,
    var startDate: Long,
    var endDate: Long,
    var days: String,
    var id: String,
    var status: Boolean,
    var frequentVisit: Boolean,
    var startTime: Long,
    var endTime: Long
) {
}
