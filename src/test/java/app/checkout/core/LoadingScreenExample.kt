/*
 * Prints what the loading screen shows for three successive states, once under the default
 * configuration and once under the night qualifier, followed by the analytics events collected.
 * Each run builds its own host, so events from one theme do not carry into the other.
 * Name-ascending order runs dark before light.
 */
package app.checkout.core

import com.telmevex.us_fantasy.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** README run: the loading screen in a FragmentActivity, for states that the host sets. */
@RunWith(RobolectricTestRunner::class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
class LoadingScreenExample {

    private fun run(theme: String) {
        val host = LoadingScreenHost()
        println("== $theme theme")
        host.show("PAYPAL", descriptionId = R.string.payment_method_loading_continue_in, template = "PayPal")
        println("PAYPAL, description with template -> ${host.screen()}")
        host.show("PAYPAL")
        println("PAYPAL, no description            -> ${host.screen()}")
        // An icon resource given in the state takes the place of the type's image.
        host.show("KLARNA", icon = R.drawable.ic_payment_loading, descriptionId = R.string.payment_method_loading_wait)
        println("KLARNA, icon resource             -> ${host.screen()}")
        host.checkout.analyticsEvents().forEach { println("    analytics $it") }
    }

    @Test
    fun light() = run("light")

    @Test
    @Config(qualifiers = "night")
    fun dark() = run("dark (night)")
}
