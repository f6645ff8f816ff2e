@file:JvmName("StringDefaults")

package com.app.nobrokerhood.common

fun orDefault(value: String?, default: String = ""): String = value ?: default
