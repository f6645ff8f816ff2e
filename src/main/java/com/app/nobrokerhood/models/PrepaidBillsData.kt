/*
 * Pairs one prepaid bill configuration with a LiveMeterCheck that may be null.
 */
package com.app.nobrokerhood.models

data class PrepaidBillsData(
    val data: PrepaidBillConfig,
    val liveMeterCheck: LiveMeterCheck?
)
