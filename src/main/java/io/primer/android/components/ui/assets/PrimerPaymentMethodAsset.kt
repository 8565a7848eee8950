package io.primer.android.components.ui.assets

/**
 * Helper class for common assets as image and labels.
 */
data class PrimerPaymentMethodAsset internal constructor(
    private val paymentMethodType: String,
    private val paymentMethodName: String,
    private val paymentMethodLogo: PrimerAsset,
    private val paymentMethodBackgroundColor: PrimerPaymentMethodBackgroundColor
) : PrimerPaymentMethodResource {

    /**
     * Payment method type.
     */
    override val type: String
        get() = paymentMethodType

    /**
     * Payment method readable name.
     */
    override val name: String
        get() = paymentMethodName

    /**
     *  Payment method Logo. See [PrimerAsset] for details.
     */
    val logo: PrimerAsset
        get() = paymentMethodLogo

    /**
     * Payment method [PrimerPaymentMethodBackgroundColor] for colored, light and dark background.
     */
    val backgroundColor: PrimerPaymentMethodBackgroundColor
        get() = paymentMethodBackgroundColor
}
