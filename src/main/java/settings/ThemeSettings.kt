package settings

import android.content.res.Configuration

/**
 * The theme the host shows, from its night mode.
 */
class ThemeSettings(private val configuration: Configuration) {

    /**
     * True in night mode, false in day mode, null when the configuration sets neither.
     */
    fun isDarkMode(): Boolean? = when (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
        Configuration.UI_MODE_NIGHT_YES -> true
        Configuration.UI_MODE_NIGHT_NO -> false
        else -> null
    }
}
