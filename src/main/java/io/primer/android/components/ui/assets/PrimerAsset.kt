package io.primer.android.components.ui.assets

import android.graphics.drawable.Drawable

/**
 * A drawable resource for an image.
 */
interface PrimerAsset {

    /**
     * Colored logo drawable for the payment method.
     */
    val coloredLogo: Drawable?

    /**
     * Light logo drawable for the payment method.
     */
    val lightLogo: Drawable?

    /**
     * Dark logo drawable for the payment method.
     */
    val darkLogo: Drawable?
}
