/*
 * Holds one mutable consent string with an empty default.
 */
package com.app.nobrokerhood.models

class WhatsAppConsent(var whatsappConsent: String = "")
