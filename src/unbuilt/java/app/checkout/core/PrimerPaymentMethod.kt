/*
 * Payment method holding one string that also serves as its own action parameters.
 */
package app.checkout.core

import app.checkout.action.ActionParams

internal class PrimerPaymentMethod(val primerPaymentMethod: String) : PaymentMethodBase(0) {
    override fun params(): ActionParams = this

}
