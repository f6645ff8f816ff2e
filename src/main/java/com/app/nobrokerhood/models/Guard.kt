/*
 * Pairs a GuardPerson with a loggedIn flag that is nullable, so an unknown state stays distinct
 * from false.
 */
package com.app.nobrokerhood.models

data class Guard(
    var person: GuardPerson,
    var loggedIn: Boolean?,
)
