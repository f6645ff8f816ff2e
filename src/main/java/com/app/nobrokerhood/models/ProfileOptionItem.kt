/*
 * Holds one mutable profile menu entry; action is a plain String, which the nested Action enum's
 * names do not constrain here.
 */
package com.app.nobrokerhood.models

class ProfileOptionItem(
    var action: String,
    var title: String,
    var iconUrl: String,
    var url: String,
    var count: String,
    var isDisabled: Boolean
) {
    enum class Action {
        BEACON,
        MY_FLATS,
        MY_VEHICLE,
        MY_FAMILY,
        PET_MANAGEMENT,
        MY_DETAILS,
        DOCUMENTS,
        MOBILE_INTERCOM,
        SETTINGS,
        MY_ORDER,
        PAY_RENT,
        MY_ATTENDANCE
    }
}
