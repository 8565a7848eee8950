/*
 * Exposes the checkout's SDK session id, reread on every access.
 */
package app.checkout.core

object SdkSessionIdProvider {

    val sdkSessionId: String get() = checkout.sdkSessionId
}
