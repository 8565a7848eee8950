/*
 * Loads payment methods for the checkout intent into a caller's flow collector.
 */
package app.checkout.core

import app.checkout.sdk.SessionIntent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class CheckoutFlowTransformer(
    private val service: PaymentMethodService,
) {
    /**
     * Wraps the source with SessionIntent.CHECKOUT, then emitAll suspends until the interactor's
     * flow completes.
     */
    suspend fun transform(collector: FlowCollector<Any?>, input: PaymentMethodSource) {
        val flow =
            service.paymentMethodsInteractor.execute(
                PaymentMethodParams(
                    input,
                    SessionIntent.CHECKOUT,
                ),
            )
        collector.emitAll(flow)
    }
}
