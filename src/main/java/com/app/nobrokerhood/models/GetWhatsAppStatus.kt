/*
 * Extends Response with a consent payload held in a mutable data field.
 */
package com.app.nobrokerhood.models

class GetWhatsAppStatus(var data: WhatsAppConsent) : Response() {
}
