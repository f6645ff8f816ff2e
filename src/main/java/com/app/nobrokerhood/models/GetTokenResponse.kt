/*
 * Extends Response with a TokenData payload that is passed to the constructor and can be replaced
 * later.
 */
package com.app.nobrokerhood.models

class GetTokenResponse(var data: TokenData) : Response() {
}
