/*
 * Contextual error carrying the valid SDK version string.
 */
package app.checkout.core

internal class SdkVersionConfig(
    val validSdkVersion: String,
    override val context: ErrorContextParams,
) : ContextualError()
