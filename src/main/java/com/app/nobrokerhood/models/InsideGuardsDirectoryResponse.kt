/*
 * Reply carrying a status code, an optional message and an optional list of guard details.
 */
package com.app.nobrokerhood.models

data class InsideGuardsDirectoryResponse(
    val sts: Int,
    val msg: String?,
    val data: List<GateGuardsDetails>?
)
