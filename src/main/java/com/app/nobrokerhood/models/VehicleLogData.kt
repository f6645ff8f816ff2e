/*
 * Immutable pair of in and out times stored as Long values.
 */
package com.app.nobrokerhood.models

class VehicleLogData(val inDateTime: Long, val outDateTime: Long)
