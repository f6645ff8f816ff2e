/*
 * Describes one menu item: action, title, icon, link, count and disabled flag.
 */
package com.app.nobrokerhood.models

class AdminOptionItem(var action: String, var title: String, var iconUrl: String, var url: String, var count: String, var isDisabled: Boolean)
