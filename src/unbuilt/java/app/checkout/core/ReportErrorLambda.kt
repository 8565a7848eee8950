/*
 * Reports a throwable through the source's error handler in the default handling mode.
 */
package app.checkout.core

class ReportErrorLambda(
    private val source: ErrorReportingSource,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        source.errorHandler.handle(error, ErrorHandlingMode.DEFAULT)
    }
}
