/*
 * Tells drop-in to present Klarna as a form-type method with no preliminary behaviours and no
 * loading state. Selecting it opens the Klarna payment category selection fragment.
 */
package io.primer.android.paymentMethods.klarna.descriptors

import io.primer.android.payment.NewFragmentBehaviour
import io.primer.android.paymentMethods.LoadingState
import io.primer.android.paymentMethods.PaymentMethodBehaviour
import io.primer.android.paymentMethods.PaymentMethodUiType
import io.primer.android.paymentMethods.core.ui.descriptors.PaymentMethodDropInDescriptor
import io.primer.android.paymentMethods.core.ui.descriptors.UiOptions
import io.primer.android.ui.fragments.klarna.KlarnaPaymentCategorySelectionFragment

data class KlarnaDropInDescriptor(
    override val paymentMethodType: String,
    override val uiOptions: UiOptions
) : PaymentMethodDropInDescriptor {

    override val uiType: PaymentMethodUiType
        get() = PaymentMethodUiType.FORM

    override val behaviours: List<PaymentMethodBehaviour>
        get() = emptyList()

    override val loadingState: LoadingState?
        get() = null

    /**
     * A new behaviour is built on each read. The flag passed after the factory is the negation of
     * isStandalonePaymentMethod, so it is false for a standalone method and true otherwise.
     */
    override val selectedBehaviour: PaymentMethodBehaviour
        get() = NewFragmentBehaviour(
            KlarnaPaymentCategorySelectionFragment.Companion::newInstance,
            !uiOptions.isStandalonePaymentMethod
        )
}
