package app.checkout.core

/**
 * What the loading screen shows for the payment method being loaded. A state whose content() is
 * null has nothing to show, and the screen stays as it was.
 */
class LoadingViewState(private val config: Config, private val content: Content?) {

    fun content(): Content? = content

    fun config(): Config = config

    /** The payment method being loaded. */
    class Config(private val type: String) {
        fun type() = type
    }

    /**
     * An icon resource (0 for the type's image), and a description string resource (null for the
     * progress bar alone) with the argument of its template.
     */
    class Content(private val icon: Int = 0, private val descriptionId: Int? = null, val templateString: String? = null) {
        fun icon() = icon

        fun descriptionId() = descriptionId
    }
}
