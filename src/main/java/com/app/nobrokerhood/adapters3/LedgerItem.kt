package com.app.nobrokerhood.adapters3

import com.app.nobrokerhood.models.LedgerDetails

/**
 * A ledger list row: a loading marker, one entry, or the opening balance.
 */
sealed class LedgerItem {
        object Loading : LedgerItem()

        class LedgerEntry(val ledgerDetails: LedgerDetails) : LedgerItem()
        class OpeningBalance(val openingBalance: String) : LedgerItem()
    }
