/*
 * PayPal payment source carrying a billing agreement id, payer info and an optional payer session.
 */
package app.checkout.core

internal class PayPalBillingAgreementMethod(
    val paypalBillingAgreementId: String,
    val externalPayerInfo: ExternalPayerInfo,
    val payerSession: PayerSession?
) :
    PaymentMethodSource(type = PaymentMethodType.PAYPAL.name)
