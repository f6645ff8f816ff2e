/*
 * Holds a guard record with nullable fields, where areaName and areaId default to null and can be
 * set after construction.
 */
package com.app.nobrokerhood.models

data class GuardOutside(
    val id: String?,
    val status: Boolean?,
    val name: String?,
    val code: String?,
    val phone: String?,
    val photo: String?,
    var areaName: String? = null,
    var areaId: String? = null,
)
