package com.app.nobrokerhood.common

/**
 * A simple "one-shot" value holder.
 *
 * - First call to [take] returns the stored [value]
 * - Subsequent calls return null
 */
open class OneShotValue<T>(private val value: T) {
    private var consumed = false

    /**
     * @return The wrapped value only the first time this is called, otherwise null.
     */
    fun take(): T? {
        // A null value also yields null on the first call, so callers cannot tell it from an
        // already taken value.
        if (consumed) return null
        consumed = true
        return value
    }
}
