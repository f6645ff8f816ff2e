/*
 * Holds a call's type, its duration text and a numeric timestamp.
 */
package com.app.nobrokerhood.models

class CallDetails(var callType: String, var callDuration:String, var dateTime: Long )
