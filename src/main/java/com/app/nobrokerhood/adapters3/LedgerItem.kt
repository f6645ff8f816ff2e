/*
 * Row kinds for a ledger list: a loading marker, one ledger entry, or an opening-balance string.
 */
package com.app.nobrokerhood.adapters3

import com.app.nobrokerhood.models.LedgerDetails

sealed class LedgerItem {
        object Loading : LedgerItem()

        class Entry(val details: LedgerDetails) : LedgerItem()
        class OpeningBalance(val balance: String) : LedgerItem()
    }
