/*
 * Extends Response with a list of History entries; createdOn and amount default to 0, while unset
 * lateinit fields throw when read.
 */
package com.app.nobrokerhood.models

class ClubTransactionHistoryResponse : Response() {
    lateinit var data: List<History>

    class History {
        lateinit var id: String
        lateinit var status: String
        lateinit var paymentStatus: String
        lateinit var  apartment: Transaction
        lateinit var transaction: Transaction
        var createdOn: Long = 0
        var amount: Int = 0
    }
}
