/*
 * Sends any throwable to the source's error handler using the default mode.
 */
package app.checkout.core

class LogErrorLambda(
    private val source: ErrorLoggingSource,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        source.errorHandler.handle(error, ErrorHandlingMode.DEFAULT)
    }
}
