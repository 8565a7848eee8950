package app.checkout.core

import androidx.fragment.app.Fragment
import settings.ThemeSettings

/**
 * Gives a fragment the theme settings of its host's configuration.
 */
class ThemeSettingsFactory(private val fragment: Fragment) : () -> ThemeSettings {
    override fun invoke() = ThemeSettings(fragment.resources.configuration)
}
