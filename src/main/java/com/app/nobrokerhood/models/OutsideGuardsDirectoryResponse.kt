/*
 * An integer status with an optional message and an optional GuardOutside list; the list may be
 * null.
 */
package com.app.nobrokerhood.models

data class OutsideGuardsDirectoryResponse(val sts: Int, val msg: String?, val data: List<GuardOutside>?)
