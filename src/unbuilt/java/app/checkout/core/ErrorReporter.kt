/*
 * Function object that forwards any thrown error to the result handler.
 */
package app.checkout.core

internal class ErrorReporter(
    private val handler: ResultHandler,
) : (Throwable) -> Unit {
    override operator fun invoke(err: Throwable) {
        handler.handleError(err)
    }
}
