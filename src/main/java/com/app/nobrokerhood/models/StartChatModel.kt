/*
 * Plain holder for one chat entry's text, icon, id, url and new flag; lateinit fields throw if
 * read before set.
 */
package com.app.nobrokerhood.models

class StartChatModel {
    lateinit var title: String
    lateinit var subTitle: String
    lateinit var iconUrl: String
    lateinit var id: String
    lateinit var url: String
    var new = false
}
