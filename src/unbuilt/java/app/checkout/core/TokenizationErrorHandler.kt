/*
 * Passes any thrown error to the interactor's error resolver using the default mapper type.
 */
package app.checkout.core

internal class TokenizationErrorHandler(
    private val interactor: TokenizationInteractor,
) : (Throwable) -> Unit {

    override operator fun invoke(err: Throwable) {
        interactor.errorResolver.resolve(err, ErrorMapperType.DEFAULT)
    }
}
