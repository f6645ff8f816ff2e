/*
 * Alert prompt settings with defaults; the default message carries a %s format placeholder.
 */
package com.app.nobrokerhood.models

class WhatsAppAlertConfig(
    var title: String = "Get Alerts on WhatsApp",
    var message: String = "Get instant updates and dues reminder on %s",
    var button_text: String = "Turn on Alerts",
    var frequency: Int = 5,
    var imageUrl: String = ""
)
