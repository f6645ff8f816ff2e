@file:JvmName("StringDefaults")

package com.app.nobrokerhood.common

// An extension on String?; Java calls it as StringDefaults.orDefault(value, default).
fun String?.orDefault(default: String = ""): String = this ?: default
