/*
 * Three settings keys, defined by name only, with no values attached.
 */
package com.app.nobrokerhood.utilities;

public enum SettingsKey {
    voip,
    chatConfig,
    configureKey
}
