/*
 * Holds one menu entry with its text, icon, link, action string, and admin and disabled flags.
 */
package com.app.nobrokerhood.models

class MoreItem(
    var title: String,
    var iconUrl: String,
    var url: String,
    val action: String,
    var isAdminRequired: Boolean,
    var isDisabled: Boolean
) {
    /**
     * The action field is a plain String, and nothing shown links it to these enum constants.
     */
    enum class Action { SUPPORT, FEEDBACK, ADMIN, SHARE, P2P_CALLING, HOW_IT_WORKS, SETTINGS, LOGOUT, VERSION, WHATS_NEW, FOOTER }
}
