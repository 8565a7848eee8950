/*
 * Maps iPay88 exceptions to checkout errors. A failed payment keeps its transaction id, reference
 * number and description, and a connection failure becomes the single connection error. Anything
 * else goes to the base mapper.
 */
package app.checkout.core

import errors.CheckoutError
import io.primer.ipay88.api.exceptions.IPayConnectionErrorException
import io.primer.ipay88.api.exceptions.IPayPaymentFailedException

internal class IPayErrorMapper : ErrorMapper() {

    override fun mapError(throwable: Throwable): CheckoutError = when (throwable) {
        is IPayPaymentFailedException ->
            IPayPaymentFailedError(
                transactionId = throwable.transactionId,
                refNo = throwable.refNo,
                errorDescription = throwable.errorDescription
            )
        is IPayConnectionErrorException ->
            IPayConnectionError
        else -> super.mapError(throwable)
    }
}
