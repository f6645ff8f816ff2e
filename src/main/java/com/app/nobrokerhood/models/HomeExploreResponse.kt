/*
 * Extends Response with a list of explore cards, each holding a url, title, description, icon and
 * optional button text.
 */
package com.app.nobrokerhood.models

class HomeExploreResponse : Response() {
    lateinit var data: java.util.ArrayList<Data>

    class Data {
        lateinit var url: String
        lateinit var description: String
        // This is the only card field that may be absent; reading a lateinit field before it is
        // set throws.
        var buttonText: String? = null
        lateinit var title: String
        lateinit var icon: String
    }
}
