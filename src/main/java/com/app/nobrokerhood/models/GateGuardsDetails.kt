/*
 * Pairs an optional Area with an optional list of Guard entries.
 */
package com.app.nobrokerhood.models

data class GateGuardsDetails(
    val area: Area?,
    val guards: List<Guard>?,
)
