/*
 * Has the same fields as GuardOutside, but as a plain class it gets no generated equals, copy or
 * toString.
 */
package com.app.nobrokerhood.models

class GuardPerson(
    val id: String?,
    val status: Boolean?,
    val name: String?,
    val code: String?,
    val phone: String?,
    val photo: String?,
    var areaName: String? = null,
    var areaId: String? = null,
)
