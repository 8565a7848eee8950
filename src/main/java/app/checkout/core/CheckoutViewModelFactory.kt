package app.checkout.core

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Gives a fragment the activity's one checkout view model, so all its screens share it. The
 * component is where the view model's dependencies come from; it has none here.
 */
class CheckoutViewModelFactory(
    private val fragment: Fragment,
    @Suppress("UNUSED_PARAMETER") sdkComponent: SdkComponent,
) : () -> CheckoutViewModel {
    override fun invoke(): CheckoutViewModel =
        ViewModelProvider(fragment.requireActivity())[CheckoutViewModel::class.java]
}
