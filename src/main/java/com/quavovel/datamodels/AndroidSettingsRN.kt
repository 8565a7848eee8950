/*
 * Serializable holder for an optional Android redirect scheme, null by default.
 */
package com.quavovel.datamodels

import kotlinx.serialization.Serializable

@Serializable
internal data class AndroidSettingsRN(val redirectScheme: String? = null)
