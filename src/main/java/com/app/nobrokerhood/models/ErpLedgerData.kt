/*
 * Ledger summary: balances and voucher count as strings, plus ledger rows.
 */
package com.app.nobrokerhood.models

data class ErpLedgerData(
    val opening_balance: String,
    val closing_balance: String,
    val voucher_count : String,
    val ledger_data : List<LedgerDetails>
)
