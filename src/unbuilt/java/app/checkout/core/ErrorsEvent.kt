/*
 * Event carrying a list of checkout errors, built on SdkEvent.
 */
package app.checkout.core

import errors.CheckoutError

internal class ErrorsEvent(val errors: List<CheckoutError>) : SdkEvent(29)
