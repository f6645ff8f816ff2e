/*
 * Extends Response with a Data payload that is passed to the constructor and can be replaced
 * later.
 */
package com.app.nobrokerhood.models

class GetPaymentStatusResponse(var data: Data) : Response() {
}
