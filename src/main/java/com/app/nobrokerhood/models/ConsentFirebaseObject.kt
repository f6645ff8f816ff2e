/*
 * All five String fields default to empty, so construction needs no arguments.
 */
package com.app.nobrokerhood.models

class ConsentFirebaseObject(
    var terms_condition_url: String = "",
    var iconUrl: String = "",
    var description: String = "",
    var app_name: String = "",
    var consent_icon_url: String = ""
)
