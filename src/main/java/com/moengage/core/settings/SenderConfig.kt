/*
 * Immutable pair of a sender id and a registration flag, with a readable toString.
 */
package com.moengage.core.settings

class SenderConfig internal constructor(
        val isRegistrationEnabled: Boolean,
        val senderId: String?
) {

    override fun toString(): String {
        return "(senderId=$senderId, isRegistrationEnabled=$isRegistrationEnabled)"
    }
}
