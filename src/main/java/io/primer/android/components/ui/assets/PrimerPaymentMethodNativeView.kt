package io.primer.android.components.ui.assets

import kotlin.jvm.functions.Function1

/**
 * Payment method resource whose view is built natively through [createView].
 */
data class PrimerPaymentMethodNativeView(
    private val paymentMethodType: String,
    private val paymentMethodName: String,
    val createView: Function1<*, *>
) : PrimerPaymentMethodResource {

    /**
     * Type and name are passed through unchanged, as in PrimerPaymentMethodAsset.
     */
    override val type: String
        get() = paymentMethodType

    override val name: String
        get() = paymentMethodName
}
