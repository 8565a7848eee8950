/*
 * Checks, through the host's screen string, how the loading fragment renders a LoadingViewState as
 * image, text and progress bar, and that it logs one view event for each state it shows. Each test
 * gets a fresh host from the property initializer, so the view model and its event list start
 * empty.
 */
package app.checkout.core

import com.telmevex.us_fantasy.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PaymentMethodLoadingFragmentTest {
    private val host = LoadingScreenHost()

    @Test
    fun showsTheSelectedMethodsLoadingStateAndLogsAView() {
        // A description with a template shows the text with the template filled in and hides the
        // progress bar.
        host.show("PAYPAL", descriptionId = R.string.payment_method_loading_continue_in, template = "PayPal")
        assertEquals(
            "image=payment_method_paypal_light, text=shown \"Continue in PayPal to complete your payment\", progress=gone",
            host.screen()
        )
        // One state shown gives exactly one LOADER view event, with object id 0 and the state's
        // type.
        assertEquals(
            listOf(
                UIAnalyticsEvent(AnalyticsAction.VIEW, ObjectType.LOADER, Place.PAYMENT_METHOD_LOADING, 0, PaymentMethodContextParams("PAYPAL"))
            ),
            host.checkout.analyticsEvents()
        )
    }

    @Test
    fun descriptionWithoutTemplateOrNoneLeavesTheProgressBar() {
        host.show("PAYPAL", descriptionId = R.string.payment_method_loading_wait)
        assertEquals(
            "image=payment_method_paypal_light, text=shown \"Please wait while we load your payment method\", progress=gone",
            host.screen()
        )
        // With no description, the text is hidden but keeps its previous string, which screen()
        // still prints, and the progress bar returns.
        host.show("PAYPAL")
        assertEquals(
            "image=payment_method_paypal_light, text=gone \"Please wait while we load your payment method\", progress=shown",
            host.screen()
        )
    }

    @Test
    fun iconResourceWinsAndOtherTypesGetTheDefaultImage() {
        // The icon wins over the type's image; the text stays empty because no description was
        // ever set on this host.
        host.show("KLARNA", icon = R.drawable.ic_payment_loading)
        assertEquals("image=ic_payment_loading, text=gone \"\", progress=shown", host.screen())
        host.show("KLARNA")
        // A type with no images of its own falls back to the default light image.
        assertEquals("image=payment_method_default_light, text=gone \"\", progress=shown", host.screen())
    }

    @Test
    @Config(qualifiers = "night")
    fun nightModeTakesTheDarkImage() {
        // Under the night qualifier, the same type gets its dark image.
        host.show("PAYPAL")
        assertEquals("image=payment_method_paypal_dark, text=gone \"\", progress=shown", host.screen())
    }

    @Test
    fun stateWithNothingToShowLeavesTheScreenAsItWasAndLogsNothing() {
        host.show("PAYPAL", descriptionId = R.string.payment_method_loading_wait)
        val shown = host.screen()
        // Null content changes nothing on screen and adds no event, so the count stays at the one
        // from the first state.
        host.checkout.setViewState(LoadingViewState(LoadingViewState.Config("KLARNA"), null))
        assertEquals(shown, host.screen())
        assertEquals(1, host.checkout.analyticsEvents().size)
    }
}
