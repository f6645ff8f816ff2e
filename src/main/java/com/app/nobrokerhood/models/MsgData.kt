/*
 * A status string paired with a message, compared by value as a data class.
 */
package com.app.nobrokerhood.models

data class MsgData(val status: String, val status_msg: String)
