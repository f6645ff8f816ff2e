package com.app.nobrokerhood.adapters

import android.content.Context
import android.net.Uri
import java.util.Locale

/**
 * Decides from the ContentResolver MIME type alone, so an http Uri with no resolvable type counts
 * as not a PDF.
 */
fun isPdfUri(context: Context, uri: Uri): Boolean {
    val contentResolver = context.contentResolver
    val mimeType = contentResolver.getType(uri)
    // MIME types look like "application/pdf"; an unknown type is not a PDF
    return mimeType?.lowercase(Locale.getDefault())?.contains("pdf") ?: false
}
