/*
 * Holds an immutable snapshot of what a prepaid bills screen displays: visibility flags for its
 * loading, reading, error, content, balance, recharge and download views, together with the text
 * those views show and the bill identifiers and URL. Every field defaults to false or an empty
 * string, so a default instance shows nothing, and the data class copy function produces changed
 * states.
 */
package com.app.nobrokerhood.abcode.bill

data class PrepaidBillsState(
    val showCard: Boolean = false,
    val shimmerLoading: Boolean = false,
    val showGridReading: Boolean = false,
    val showDgReading: Boolean = false,
    val dgReadingValue: String = "",
    val gridReadingValue: String = "",
    val showErrorView: Boolean = false,
    val showContentView: Boolean = false,
    val isLoading: Boolean = false,
    val showBalanceView: Boolean = false,
    val balanceAmount: String = "",
    val showLastRecharge: Boolean = false,
    val lastRechargeAmount: String = "",
    val lastRechargeDate: String = "",
    val meterTitle: String = "",
    val generateBill: Boolean = false,
    val showDownloadBill: Boolean = false,
    val downloadButtonLabel: String = "",
    val rechargeDisabled: Boolean = false,
    val rechargeDisabledMsg: String = "",
    val infoMessage: String = "",
    val bill_config_id: String = "",
    val bill_type: String = "",
    val billUrl: String = ""
)
