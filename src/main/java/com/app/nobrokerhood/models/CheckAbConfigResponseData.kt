/*
 * Groups latest and old code details, their messages and bill details, with every field nullable.
 */
package com.app.nobrokerhood.models

data class CheckAbConfigResponseData(
    val latestAbCodeDetails: LatestAbCodeDetails?,
    val latestAbCodeMsg: String?,
    val latestDgAbCodeMsg: String?,
    val oldAbCodeDetails: OldAbCodeDetails?,
    val oldAbCodeMsg: String?,
    val oldDgAbCodeMsg: String?,
    val billDetails: BillDetails?
)
