package io.primer.android.components.ui.assets

import android.graphics.drawable.Drawable
import io.primer.android.configuration.data.model.CardNetwork

/**
 * Card assets used for displaying card network icons.
 */
data class PrimerCardNetworkAsset(
    val cardNetwork: CardNetwork.Type,
    val displayName: String,
    val cardImage: Drawable?
)
