package app.checkout.core

/**
 * An analytics event of the checkout's UI: what was done, to what, where, and in which context.
 */
data class UIAnalyticsEvent(
    val action: AnalyticsAction,
    val objectType: ObjectType,
    val place: Place,
    val objectId: Int,
    val context: PaymentMethodContextParams,
)

enum class AnalyticsAction { VIEW }

enum class ObjectType { LOADER }

enum class Place { PAYMENT_METHOD_LOADING }

/** The payment method type an analytics event concerns. */
data class PaymentMethodContextParams(val paymentMethodType: String)
