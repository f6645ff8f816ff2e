/*
 * Pairs each call kind with a display label and an icon drawable. fromLabel finds a constant by
 * its label text, while CallTypeLookup finds one by its constant name.
 */
package com.app.nobrokerhood.adapters

import androidx.annotation.DrawableRes
import com.app.nobrokerhood.R

enum class CallType(val label: String, @DrawableRes val iconRes: Int) {

        outgoing_call("Outgoing Call", R.drawable.ic_call_made_black_24dp),
        incoming_call("Incoming Call", R.drawable.ic_call_recieved_yellow),
        missed_call("Missed Call", R.drawable.ic_call_missed_black_24dp);

        companion object {
            /**
             * Throws NoSuchElementException when no label equals status, since first() runs on an
             * empty list.
             */
            fun fromLabel(status: String): CallType? {
                val filtered =
                    values().filter { (it.label == status) }
                return filtered.first()
            }
        }

        /** Server call-type values are the constant names; an unknown one gives null. */
        object CallTypeLookup {
            fun fromCallType(callType: String?): CallType? = values().firstOrNull { it.name == callType }
        }

}
