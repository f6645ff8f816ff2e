/*
 * Pairs a token string with its expiry time, both having defaults.
 */
package com.app.nobrokerhood.models

class TokenData(var token: String = "", var expTime: Long = 0)
