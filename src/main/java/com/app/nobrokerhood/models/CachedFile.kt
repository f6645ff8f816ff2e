/*
 * Lists cached file names with one content type, mapped to Firebase's "content_type" field.
 */
package com.app.nobrokerhood.models

import com.google.firebase.database.PropertyName

class CachedFile {
    var files: List<String> = ArrayList()

    @get:PropertyName("content_type")
    @set:PropertyName("content_type")
    var contentType: String = ""

}
