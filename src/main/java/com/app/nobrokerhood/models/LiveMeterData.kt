/*
 * Holds reading, balance, recharge and consumption values as strings. Most of them are nullable.
 * showCurrentBalance and showLastRecharge are nullable Int values.
 */
package com.app.nobrokerhood.models

data class LiveMeterData(
    val gridReading: String?,
    val dgReading: String?,
    val showCurrentBalance: Int?,
    val currentBalance: String?,
    val showLastRecharge: Int?,
    val lastRecharge: String?,
    val readingType: String?,
    val dailyConsumptionStat: String,
    val dailyConsumption: String,
    val dateTime: String?,
    val headingTitle: String,
    val infoMsg: String?,
    val lastRecharge_dateTime: String?,
)
