/*
 * Tells drop-in to show a method as a simple button and to hand it to a native-UI payment method
 * manager, which gets the type and session intent, when the method is selected. Cancellation uses
 * a new NativeUiPaymentMethodManagerCancellationBehaviour. A loading fragment is shown first
 * unless the init screen is disabled and the method is standalone.
 */
package io.primer.android.paymentMethods.nativeUi.descriptors

import io.primer.android.PrimerSessionIntent
import io.primer.android.assets.ui.registry.BrandRegistry
import io.primer.android.payment.NativeUiPaymentMethodManagerCancellationBehaviour
import io.primer.android.payment.NativeUiSelectedPaymentMethodManagerBehaviour
import io.primer.android.payment.NewFragmentBehaviour
import io.primer.android.paymentMethods.LoadingState
import io.primer.android.paymentMethods.PaymentMethodBehaviour
import io.primer.android.paymentMethods.PaymentMethodUiType
import io.primer.android.paymentMethods.core.ui.descriptors.PaymentMethodDropInDescriptor
import io.primer.android.paymentMethods.core.ui.descriptors.UiOptions
import io.primer.android.ui.fragments.PaymentMethodLoadingFragment

internal data class NativeUiDropInDescriptor(
    override val paymentMethodType: String,
    override val uiOptions: UiOptions,
    private val primerSessionIntent: PrimerSessionIntent,
    private val brandRegistry: BrandRegistry
) : PaymentMethodDropInDescriptor {

    override val uiType: PaymentMethodUiType
        get() = PaymentMethodUiType.SIMPLE_BUTTON

    // No loading screen for a standalone method without an init screen.
    override val behaviours: List<PaymentMethodBehaviour>
        get() = if (!uiOptions.isInitScreenEnabled && uiOptions.isStandalonePaymentMethod) emptyList()
        else listOf(
            NewFragmentBehaviour({
                PaymentMethodLoadingFragment.createInstance(true)
            })
        )

    /**
     * As a getter, this queries the brand registry on every read and always uses iconResId,
     * whatever the theme.
     */
    override val loadingState: LoadingState
        get() = LoadingState(
            brandRegistry.getBrand(paymentMethodType).iconResId
        )

    override val cancellationBehaviour: NativeUiPaymentMethodManagerCancellationBehaviour
        get() = NativeUiPaymentMethodManagerCancellationBehaviour()

    override val selectedBehaviour: PaymentMethodBehaviour
        get() = NativeUiSelectedPaymentMethodManagerBehaviour(
            paymentMethodType,
            primerSessionIntent
        )
}
