/*
 * Mutable pet-management settings that default to a fixed web address, with the feature off.
 */
package com.app.nobrokerhood.models

class PetManagementFirebaseConfig(
    var url: String = "https://www.communityportal.example/webview-pet-management",
    var enable: Boolean = false
)
