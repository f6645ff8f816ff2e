/*
 * Groups area, apartment, person, society and call details under one call id.
 */
package com.app.nobrokerhood.models

class CallLogData(var area: Area, var apartment: Apartment, var person:Person, var callDetails: CallDetails, var society: Society,var callId:String)
