/*
 * Lets a preference delegate hand its reads and writes to a pluggable ReadWriteStrategy, so the
 * storage format of a type lives in the strategy rather than in a subclass.
 */
package com.instabug.library.internal.sharedpreferences

import android.content.SharedPreferences

internal abstract class ReadWriteStrategyPreferenceProperty<T>(
        key: String,
        default: T,
        private val propertyAccessStrategy: ReadWriteStrategy<T>
) : PreferencesProperty<T>(key, default) {

    interface ReadWriteStrategy<T> {
        fun SharedPreferences.get(key: String, default: T): T

        fun SharedPreferences.Editor.put(key: String, value: T): SharedPreferences.Editor
    }

    /**
     * The inherited key and defaultValue are passed into the strategy's extension functions.
     */
    override fun SharedPreferences.get(): T =
            with(propertyAccessStrategy) { get(key, defaultValue) }

    override fun SharedPreferences.Editor.put(value: T): SharedPreferences.Editor =
            with(propertyAccessStrategy) { put(key, value) }
}
