/*
 * Four module kinds, defined by name only, with no values attached.
 */
package com.app.nobrokerhood.utilities;

public enum ModuleType {
    PRODUCTION,
    CLUB,
    COMMERCIAL,
    OPERATIONS
}
