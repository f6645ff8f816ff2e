/*
 * Groups one RFID tag record with its vehicle, apartment, society and gate fields as a mutable
 * data class, so equality, hashCode and copy cover all fifteen properties.
 */
package com.app.nobrokerhood.models

data class RfidListModel(
    var id: String,
    var status: Boolean,
    var createdOn: Long,
    var tagId: String,
    var vehicleId: String,
    var vehicleType: String,
    var vehicleNumber: String,
    var apartmentId: String,
    var apartmentName: String,
    var timestamp: Long,
    var opened: Boolean,
    var rfidNumber: String,
    var societyId: String,
    var gateName: String,
    var action: String
)
