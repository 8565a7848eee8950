/*
 * Connectivity error report whose cause links back to it through its own random UUID.
 */
package app.checkout.core

import app.checkout.error.CheckoutError
import java.util.UUID

class ConnectivityErrorReport(
    override val message: String,
) : CheckoutError() {
    override val channel: String = "connectivity-errors"
    /**
     * Must stay declared before cause: properties initialise in order, so moving it below would
     * hand UnderlyingError a null.
     */
    override val uuid: String = UUID.randomUUID().toString()
    override val cause: CheckoutError = UnderlyingError(uuid)
    override val description: String = "Please check underlying errors to investigate further."
}
