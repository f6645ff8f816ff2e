/*
 * Holds an icon URL, an action string and a title together as one mutable value.
 */
package com.app.nobrokerhood.models

class QuestionType (
    var iconUrl: String,
    var action:String,
    var title: String
)
