/*
 * Shows a payment method's loading screen. onCreateView inflates and stores the view binding, and
 * onViewCreated then observes the checkout view model's view state for the view's lifetime, so the
 * binding is set before the observer writes to it. For each state that has content, the observer
 * logs a loader view analytics event, sets the icon, and shows either a description text or a
 * progress bar.
 */
package app.checkout.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import images.PaymentMethodImages
import settings.ThemeSettings

/**
 * A fragment for showing loading information for a given payment method.
 */
class PaymentMethodLoadingFragment : Fragment(), SdkComponent {

    /**
     * Set in onCreateView and read by the observer.
     */
    private var binding: FragmentPaymentMethodLoadingBinding by autoCleared()

    /**
     * Built on first access; SYNCHRONIZED gives concurrent first reads the same instance.
     */
    private val paymentViewModel: CheckoutViewModel by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        CheckoutViewModelFactory(this, this)
    )

    private val themeViewModel: ThemeSettings by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        ThemeSettingsFactory(this)
    )

    /**
     * Null states and states whose content() is null are skipped, so the view is left as it was
     * for those emissions.
     */
    private val viewStateObserver = Observer<LoadingViewState> { state ->
        state?.let { viewState ->
            viewState.content()?.let { content ->
                val paymentMethodType = viewState.config().type()
                paymentViewModel.addAnalyticsEvent(
                    UIAnalyticsEvent(
                        AnalyticsAction.VIEW,
                        ObjectType.LOADER,
                        Place.PAYMENT_METHOD_LOADING,
                        0,
                        PaymentMethodContextParams(paymentMethodType),
                    )
                )
                binding.run {
                    // Icon ids of zero or below fall back to the image generated for the payment
                    // method type.
                    if (content.icon() > 0) {
                        picture.setImageResource(content.icon())
                    } else {
                        picture.setImageDrawable(
                            PaymentMethodImages.create(requireContext(), viewState.config().type())
                                .images()
                                .primaryImage(
                                    when (themeViewModel.isDarkMode() == true) {
                                        true -> ImageColor.DARK
                                        false -> ImageColor.LIGHT
                                    }
                                )
                        )
                    }

                    // With a description id, the text replaces the spinner; with none, the spinner
                    // shows and the text hides.
                    content.descriptionId()?.let { id ->
                        selectedPaymentLoadingText.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                        // A template string fills the resource's format argument; otherwise the
                        // resource is used as is.
                        selectedPaymentLoadingText.text = content.templateString?.let { templateString ->
                            getString(id, templateString)
                        } ?: getString(id)
                    } ?: run {
                        selectedPaymentLoadingText.visibility = View.GONE
                        progressBar.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentPaymentMethodLoadingBinding.inflate(inflater, container, false).run {
        binding = this
        binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed.
        paymentViewModel.viewState().observe(viewLifecycleOwner, viewStateObserver)
    }

    companion object
}
