/*
 * Registers a TransitionLambda on the builder for events matched by TriggerEvent's class.
 */
package app.checkout.core

object StateConfiguratorLambda : (StateBuilder) -> Unit {
    override fun invoke(builder: StateBuilder) {
        val transition = TransitionLambda(builder)
        builder.on(EventMatchers.forClass(TriggerEvent::class.java), transition)
    }
}
