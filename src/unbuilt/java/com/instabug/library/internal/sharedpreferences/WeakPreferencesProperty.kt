/*
 * Caches a preference value behind a WeakReference and persists writes through a
 * ReadWriteStrategy, reading storage again when the cache is empty or collected. valueAbsentState
 * records a known null, so later reads skip storage until a set or clear.
 */
package com.instabug.library.internal.sharedpreferences

import android.content.SharedPreferences
import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal abstract class WeakPreferencesProperty<T>(
        protected val key: String,
        private val propertyAccessStrategy: ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<T?>
) : ReadWriteProperty<Any?, T?> {

    /**
     * Becomes true when a read finds nothing stored or when null is set, and then getValue returns
     * null at once.
     */
    @Volatile
    var valueAbsentState = false

    @Volatile
    var value: WeakReference<T>? = null

    abstract val preference: SharedPreferences?

    /**
     * Clears saved preferences and cached value
     */
    open fun clear() {
        value = null

        clearPersistedValue()

        valueAbsentState = false
    }

    protected fun clearPersistedValue() {
        preference?.edit()?.remove(key)?.apply()
    }

    protected fun persistValue(value: T?) {
        with(propertyAccessStrategy) { preference?.edit()?.put(key, value)?.apply() }
    }

    /**
     * Example: if the cache was collected and storage holds v, v is returned and cached again; if
     * storage is empty, null is returned and the flag is set.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = synchronized(this) {
        if (valueAbsentState) null
        else value?.get() ?: with(propertyAccessStrategy) { preference?.get(key, null) }.also {
            if (it == null) {
                valueAbsentState = true
            }
        }.also {
            value = WeakReference(it)
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        synchronized(this) {
            this.value = WeakReference(value)
            valueAbsentState = value == null
        }

        persistValue(value)
    }
}
