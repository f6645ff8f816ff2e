/*
 * Describes a poll to create, with every field held as a string, including counts and yes/no
 * flags; the defaults allow two to six options, one vote each and all recipients.
 */
package com.app.nobrokerhood.models

class PostPollRequest {
    var apartment_id: String = ""
    var applicable_to: String = "All"
    var description: String = ""    // poll description
    var expire_date: String = ""    // Poll expiry date
    var max_option: String = "6"
    var min_option: String = "2"
    var multiple_vote: String = "No"
    var nb_society_id: String = ""
    /**
     * Starts as an empty read-only list; the constructor stores the caller's list reference
     * itself.
     */
    var option = listOf<PollsOption>()
    var poll_result: String = ""
    var question: String = ""
    var poll_id: String = ""

    /**
     * Every parameter is required, so each field default above is always overwritten when an
     * object is built.
     */
    constructor(
        apartment_id: String,
        applicable_to: String,
        description: String,
        expire_date: String,
        max_option: String,
        min_option: String,
        multiple_vote: String,
        nb_society_id: String,
        option: List<PollsOption>,
        poll_result: String,
        question: String,
        poll_id: String
    ) {
        this.apartment_id = apartment_id
        this.applicable_to = applicable_to
        this.description = description
        this.expire_date = expire_date
        this.max_option = max_option
        this.min_option = min_option
        this.multiple_vote = multiple_vote
        this.nb_society_id = nb_society_id
        this.option = option
        this.poll_result = poll_result
        this.question = question
        this.poll_id = poll_id
    }
}
