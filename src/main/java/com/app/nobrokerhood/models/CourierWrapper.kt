/*
 * Response envelope holding a message, status code and courier records.
 */
package com.app.nobrokerhood.models

class CourierWrapper {
    var msg: String? = null
    var sts = -1
    var data = ArrayList<CourierData>()
}
