/*
 * Wraps a single tag's human-readable number as a mutable string.
 */
package com.app.nobrokerhood.models

class TagData(var rfidHumanReadbleNumber: String)
