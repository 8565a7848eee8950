/*
 * Open base for payment method session params, with a static serializer exposed to Java callers.
 */
package app.checkout.core

open class PaymentMethodSessionParams(
    open val paymentMethodType: String,
    open val paymentMethodConfigId: String,
    open val sessionInfo: SessionInfo,
    open val type: ParamsType,
) : BaseParams() {
    companion object {
        @JvmField
        val serializer = PaymentMethodSessionParamsSerializer()
    }
}
