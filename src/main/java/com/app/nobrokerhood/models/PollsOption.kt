/*
 * Open base for poll options in which every field, counts included, is a string with a default.
 */
package com.app.nobrokerhood.models

open class PollsOption(
    var count: String = "0",
    var option_id: String = "0",
    var optionType: String = "",
    var poll_id: String = "0",
    var totalAns: String = ""
)
