/*
 * A mutable key-value pair whose only constructor requires both strings.
 */
package com.app.nobrokerhood.models

class PollVisibilityOptions {
    var key: String = ""
    var value: String = ""

    constructor(key: String, value: String) {
        this.key = key
        this.value = value
    }
}
