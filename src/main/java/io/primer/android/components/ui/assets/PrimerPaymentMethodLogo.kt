package io.primer.android.components.ui.assets

import android.graphics.drawable.Drawable

/**
 * Payment method logo assets
 */
data class PrimerPaymentMethodLogo(
    private val colored: Drawable?,
    private val light: Drawable?,
    private val dark: Drawable?
) : PrimerAsset {

    /**
     * Colored logo drawable for the payment method.
     */
    override val coloredLogo: Drawable?
        get() = colored

    /**
     * Light logo drawable for the payment method.
     */
    override val lightLogo: Drawable?
        get() = light

    /**
     * Dark logo drawable for the payment method.
     */
    override val darkLogo: Drawable?
        get() = dark
}
