/*
 * Extends a poll option with edit and delete flags and an optional text watcher from the adapter,
 * so one object serves both the poll data and its list row.
 */
package com.app.nobrokerhood.models

import com.app.nobrokerhood.adapters.PollOptionsAdapter

class PollOptionsItem: PollsOption {
    var isEditable = false
    var isDelete = false
    var editTextChangeListener: PollOptionsAdapter.OptionTextWatcher? = null

    /**
     * Passes the five base values to PollsOption first, then copies the three row-state values.
     */
    constructor(
        count: String,
        option_id: String,
        optionType: String,
        poll_id: String,
        totalAns: String,
        isEditable: Boolean,
        isDelete: Boolean,
        editTextChangeListener: PollOptionsAdapter.OptionTextWatcher?
    ) : super (count, option_id, optionType, poll_id, totalAns) {
        this.isEditable = isEditable
        this.isDelete = isDelete
        this.editTextChangeListener = editTextChangeListener
    }
}
