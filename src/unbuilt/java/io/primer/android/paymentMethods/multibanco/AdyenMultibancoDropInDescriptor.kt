/*
 * Tells drop-in how to run the Adyen Multibanco flow for one fixed payment method type. Selecting
 * the method opens a conditions fragment built from the session intent, and the behaviours list
 * shows the generic loading fragment. Once a ShowSuccess status arrives, createSuccessBehaviour
 * opens a payment fragment filled with the voucher's expiry, reference and entity. The loading
 * icon is read from the brand registry when the descriptor is constructed.
 */
package io.primer.android.paymentMethods.multibanco

import io.primer.android.PrimerSessionIntent
import io.primer.android.assets.ui.registry.BrandRegistry
import io.primer.android.payment.NewFragmentBehaviour
import io.primer.android.paymentMethods.LoadingState
import io.primer.android.paymentMethods.PaymentMethodBehaviour
import io.primer.android.paymentMethods.PaymentMethodUiType
import io.primer.android.paymentMethods.core.ui.descriptors.PaymentMethodDropInDescriptor
import io.primer.android.paymentMethods.core.ui.descriptors.UiOptions
import io.primer.android.ui.fragments.PaymentMethodLoadingFragment
import io.primer.android.ui.fragments.multibanko.MultibancoConditionsFragment
import io.primer.android.ui.fragments.multibanko.MultibancoPaymentFragment
import io.primer.android.viewmodel.ViewStatus
import io.primer.android.vouchers.multibanco.MultibancoCheckoutAdditionalInfo

internal class AdyenMultibancoDropInDescriptor(
    override val uiOptions: UiOptions,
    private val brandRegistry: BrandRegistry,
    private val sessionIntent: PrimerSessionIntent
) : PaymentMethodDropInDescriptor {

    /**
     * This fixed type is both the brand registry key and the type handed to the conditions
     * fragment.
     */
    override val paymentMethodType: String = "ADYEN_MULTIBANCO"

    // Resolved once, picking the brand icon that matches the theme.
    override val loadingState: LoadingState = brandRegistry.getBrand(paymentMethodType).let { brand ->
        LoadingState(
            if (uiOptions.isDarkMode == true) {
                // isDarkMode is nullable, and null counts as light, so only an explicit true picks
                // the dark icon.
                brand.iconDarkResId
            } else {
                brand.iconLightResId
            }
        )
    }

    override val uiType: PaymentMethodUiType
        get() = PaymentMethodUiType.FORM

    override val behaviours: List<PaymentMethodBehaviour>
        get() = listOf(
            NewFragmentBehaviour(
                PaymentMethodLoadingFragment.Companion::newInstance
            )
        )

    override val selectedBehaviour: PaymentMethodBehaviour
        get() = NewFragmentBehaviour({
            // The lambda defers building the fragment until the behaviour runs.
            MultibancoConditionsFragment.newInstance(sessionIntent, paymentMethodType)
        }, !uiOptions.isStandalonePaymentMethod)

    override fun createSuccessBehaviour(viewStatus: ViewStatus.ShowSuccess): NewFragmentBehaviour {
        // The flag here is always false, whereas the selection behaviour derives it from
        // standalone mode.
        return NewFragmentBehaviour({
            // This cast expects the success status to carry MultibancoCheckoutAdditionalInfo. Any
            // other value throws when the fragment factory runs, not when the behaviour is
            // created.
            val additionalInfo = (viewStatus.checkoutAdditionalInfo as MultibancoCheckoutAdditionalInfo)
            MultibancoPaymentFragment.newInstance(
                additionalInfo.expiresAt,
                additionalInfo.reference,
                additionalInfo.entity
            )
        }, false)
    }
}
