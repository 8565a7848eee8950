/*
 * Supplies property delegates that read and write entries in the core shared-preferences file,
 * which is obtained from CoreServiceLocator using the application context. Each delegate built
 * here reaches corePreferences through its pref getter when accessed, rather than holding the
 * preferences itself. corePercentagePref and corePrefFactory route values through a
 * ReadWriteStrategy, pairing PercentageFeature with PercentageFeatureStrategy, while corePref
 * builds a plain PreferencesProperty.
 */
package com.instabug.library.internal.sharedpreferences

import android.content.SharedPreferences
import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.percentagefeatures.PercentageFeature
import com.instabug.library.percentagefeatures.PercentageFeatureStrategy
import com.instabug.library.util.nullRetryLazy
import kotlin.properties.ReadWriteProperty

internal const val IBG_CORE_PREF_FILE = "instabug"

/**
 * When Instabug has no application context yet, the initializer returns null instead of
 * preferences, so reads at that point see a null pref.
 */
internal val corePreferences: SharedPreferences? by nullRetryLazy {
    val context = Instabug.getApplicationContext() ?: return@nullRetryLazy null

    CoreServiceLocator.getInstabugSharedPreferences(
            context,
            IBG_CORE_PREF_FILE
    )
}

internal fun corePercentagePref(
        key: String,
        defaultValue: PercentageFeature = PercentageFeature()
): ReadWriteProperty<Any?, PercentageFeature> =
        coreReadWriteStrategyPreferencesProperty(key, defaultValue, PercentageFeatureStrategy())

internal fun <T> corePref(keyValue: Pair<String, T>): ReadWriteProperty<Any?, T> {
    val (key, default) = keyValue

    return corePref(key, default)
}

internal fun <T> corePref(
        key: String,
        default: T
): ReadWriteProperty<Any?, T> = object : PreferencesProperty<T>(key, default) {
    // Read on every access instead of being captured when the delegate is constructed.
    override val pref: SharedPreferences?
        get() = corePreferences
}

@Suppress("UNCHECKED_CAST")
internal fun corePrefFactory(): PreferencesPropertyFactory = object : PreferencesPropertyFactory {
    // The is PercentageFeature? check also matches a null defaultValue, so create(key, null) takes
    // the PercentageFeatureStrategy branch, while any other default gets DefaultReadWriteStrategy.
    override fun <T> create(key: String, defaultValue: T): PreferencesProperty<T> = when (defaultValue) {
        is PercentageFeature? -> coreReadWriteStrategyPreferencesProperty(
                key,
                defaultValue,
                PercentageFeatureStrategy()
        ) as PreferencesProperty<T>
        else -> coreReadWriteStrategyPreferencesProperty(
                key,
                defaultValue
        )
    }
}

private fun <T> coreReadWriteStrategyPreferencesProperty(
        key: String,
        default: T,
        readWriteStrategy: ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<T> = DefaultReadWriteStrategy()
): PreferencesProperty<T> = object : ReadWriteStrategyPreferenceProperty<T>(key, default, readWriteStrategy) {
    override val pref: SharedPreferences?
        get() = corePreferences
}
