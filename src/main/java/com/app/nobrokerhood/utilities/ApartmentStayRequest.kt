/*
 * Holds one stay: apartment, person, and start and end dates as strings.
 */
package com.app.nobrokerhood.utilities

class ApartmentStayRequest(
    val apartmentId: String,
    val endDate: String,
    val startDate: String,
    val personId: String
)
