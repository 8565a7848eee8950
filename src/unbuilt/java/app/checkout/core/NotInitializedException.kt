/*
 * Headless error for an uninitialized checkout, with a default message.
 */
package app.checkout.core

internal class NotInitializedException(
    val message: String = "PrimerHeadlessUniversalCheckout is not initialized properly."
) : HeadlessError()
