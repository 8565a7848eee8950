package app.checkout.core

/**
 * Configuration for a given timer, identified by [id].
 *
 * @property id an id associated with a given timer
 * @property timerType identifies the type of the timer
 * @property analyticsContext timer properties useful for triggering analytics events
 * @constructor
 */
data class TimerProperties @JvmOverloads constructor(
    val id: TimerId,
    val timerType: TimerType,
    val analyticsContext: AnalyticsContext? = null
) : BaseProperties() {

    /**
     * Exposed as static fields through JvmField so Java callers can reach them without Companion.
     */
    companion object {
        @JvmField
        val serializer: JSONObjectSerializer<TimerProperties> = TimerPropertiesSerializer()

        @JvmField
        val deserializer: JSONObjectDeserializer<TimerProperties> = TimerPropertiesDeserializer()
    }
}
