/*
 * Registers factories for the payment state handler and store in a state scope, each keyed by its
 * class; INSTANCE is a shared instance.
 */
package app.checkout.core

internal class PaymentStateConfigurator : (StateScope) -> Unit {
    override fun invoke(context: StateScope) {
        context.register(
            typeKeyOf(PaymentStateHandler::class.java),
            PaymentStateHandlerFactory(context)
        )

        context.register(
            typeKeyOf(PaymentStateStore::class.java),
            PaymentStateStoreFactory(context)
        )
    }

    internal companion object {
        @JvmField
        val INSTANCE = PaymentStateConfigurator()
    }
}
