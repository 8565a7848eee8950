/*
 * Serializable pair of optional language and locale codes, both null by default.
 */
package com.quavovel.datamodels

import kotlinx.serialization.Serializable

@Serializable
internal data class LocaleSettingsRN(
    val languageCode: String? = null,
    val localeCode: String? = null
)
