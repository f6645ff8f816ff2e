/*
 * Data class pairing an integer status with a nullable message.
 */
package com.app.nobrokerhood.models

data class VerifyLatestAbCodeResponse(
    val sts: Int,
    val msg: String?
)
