/*
 * Holds a card's title, its link and whether the card is enabled.
 */
package com.app.nobrokerhood.models

class AdminCardUrl(
        var title: String,
        var url: String,
        var isEnable: Boolean
)
