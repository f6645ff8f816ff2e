/*
 * One directory entry with title, icon, link, action name and disabled flag.
 */
package com.app.nobrokerhood.models

class DirectoryItem(
    var title: String,
    var iconUrl: String,
    var url: String,
    val action: String,
    var isDisabled: Boolean
) {
    /**
     * The action property is a plain String, not typed by this enum.
     */
    enum class Action {
        RESIDENT_DIRECTORY, SERVICE_DIRECTORY, SOCIETY_COMMITTEE, EMERGENCY_DIRECTORY, GUARDS_DIRECTORY
    }

}
