package io.primer.android.components.ui.assets

/**
 * A payment method resource, either a [PrimerPaymentMethodAsset] or a [PrimerPaymentMethodNativeView].
 */
sealed interface PrimerPaymentMethodResource {
    /**
     * Because it is sealed, a when over both implementations needs no else branch.
     */
    val type: String
    val name: String
}
