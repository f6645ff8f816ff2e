/*
 * Mutable holder of four String fields, all required by the constructor.
 */
package com.app.nobrokerhood.models

class ConsentData(
    var supplierUserId: String,
    var supplier: String,
    var consent: String,
    var brandName: String
)
