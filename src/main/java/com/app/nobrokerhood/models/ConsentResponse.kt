/*
 * Extends Response, adding a mutable ConsentData payload passed to the constructor.
 */
package com.app.nobrokerhood.models

class ConsentResponse(var data: ConsentData) : Response() {}
