/*
 * Emits into the given collector a one-element list holding the token mapped from the repository's
 * configuration for this payment method type; the configuration is read on each call.
 */
package app.checkout.core

import kotlinx.coroutines.flow.FlowCollector
import payment.PaymentMethodType

internal class PaymentMethodsFlowCollector(
    private val state: PaymentMethodsRepository,
    private val paymentMethodType: PaymentMethodType,
) {

    suspend operator fun invoke(collector: FlowCollector<List<PaymentMethodToken>>) {
        collector.emit(
            listOf(
                PaymentMethodMapper(state.configuration)
                    .getPaymentMethod(paymentMethodType.type)
            )
        )
    }
}
