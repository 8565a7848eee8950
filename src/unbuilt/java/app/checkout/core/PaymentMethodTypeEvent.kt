/*
 * Event carrying a single payment method type string.
 */
package app.checkout.core

internal class PaymentMethodTypeEvent(
    val paymentMethodType: String
) : SdkEvent(26)
