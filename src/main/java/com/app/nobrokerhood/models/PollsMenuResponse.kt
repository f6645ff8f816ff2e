/*
 * A Response subclass that carries a list of key-value visibility options.
 */
package com.app.nobrokerhood.models

import java.util.ArrayList

class PollsMenuResponse: Response {

    var data = arrayListOf<PollVisibilityOptions>()

    constructor(data: ArrayList<PollVisibilityOptions>) : super() {
        this.data = data
    }
}
