/*
 * Holds hybrid defaults named by the constant KEY; timeoutForFetchingLocation is an Int that
 * defaults to 5000.
 */
package com.app.nobrokerhood.models

class HybridConfig {
    companion object {
        const val KEY = "hybridConfig"
    }

    val enableHybridTokenGeneration: Boolean = true
    val timeoutForFetchingLocation: Int = 5000
    val handleHybridErrorNaively: Boolean = true
}
