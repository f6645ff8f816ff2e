/*
 * An immutable offer card; the background colour, terms link and content may be null.
 */
package com.app.nobrokerhood.models

data class Offer(val action: String, val actionType: String, val backgroundColor: String?, val isEnabled: Boolean, val leftIconUrl: String, val title: String, val rightIconUrl: String, val tncUrl: String?, val content: String?)
