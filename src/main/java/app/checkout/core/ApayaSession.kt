package app.checkout.core

/**
 * This data class represents the Apaya session and contains the webview title, redirect url and token data.
 */
internal data class ApayaSession(
    val webViewTitle: String?,
    val redirectUrl: String,
    val token: String,
)
