/*
 * Holds a poll's editable settings. setEditEnum fills editEnum with seven keys every time and adds
 * five more, covering title, description and options, only when is_editable_all equals "0".
 */
package com.app.nobrokerhood.models

class EditPollresponse(
    var q_title: String,
    var endDate: String,
    var expire_date: String,
    var applicable_to: String,
    var show_results: String,
    var min_option: String,
    var max_option: String,
    var multiple_vote: String,
    var description: String,
    var option_data: List<PollsOption>,
    var q_id: String,
    var editEnum: ArrayList<String>,
    var is_editable_all : String
) {

    /**
     * Assigns a fresh list first, so repeated calls never duplicate keys.
     */
    fun setEditEnum() {
        editEnum = ArrayList()
        editEnum.add("ADD_MORE");
        editEnum.add("MIN_ANSWER");
        editEnum.add("MAX_ANSWER");
        editEnum.add("QUESTION_TYPE");
        editEnum.add("POLL_RESULT");
        editEnum.add("VISIBLE_TO");
        editEnum.add("RESPONSE");
        // "0" yields twelve keys; any other value, including "1", yields seven.
        if(is_editable_all == "0"){
            editEnum.add("TITLE");
            editEnum.add("DESCRIPTION");
            editEnum.add("OPTION_ONE");
            editEnum.add("OPTION_TWO");
            editEnum.add("OPTION");

        }
    }
}
