/*
 * Pairs a com_key and live meter reading with optional detail data.
 */
package com.app.nobrokerhood.models

data class LiveMeterCheck(
    val com_key: String,
    val live_meter_reading: String,
    val bill_type: String?,
    val data: LiveMeterData?,
)
