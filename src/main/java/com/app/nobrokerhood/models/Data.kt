/*
 * Payment result grouping a status, transaction, invoices and receipt.
 */
package com.app.nobrokerhood.models

class Data(
    var paymentStatus: String,
    var transaction: Transaction,
    var invoices: List<Invoice>,
    var receipt: Receipt
)
