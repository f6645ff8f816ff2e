/*
 * Groups a list of GetFrequentResponse entries with a pendingTotal that is kept as a String rather
 * than a number.
 */
package com.app.nobrokerhood.models

class GetFrequentData(
    var pendingTotal: String,
    var pending: List<GetFrequentResponse>,
)
