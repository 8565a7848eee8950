package io.primer.android.components.ui.assets

/**
 * The [PrimerPaymentMethodAsset] background colors by theme.
 */
data class PrimerPaymentMethodBackgroundColor(
    /** Colored background color. */
    val colored: Int?,
    /** Light background color. */
    val light: Int?,
    /** Dark background color. */
    val dark: Int?
)
