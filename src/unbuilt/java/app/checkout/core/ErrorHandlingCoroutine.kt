/*
 * Passes an error to the 3DS interactor's handleError flow, collecting its results into
 * ErrorResultCollector. Upstream failures go to ErrorCatchHandler.
 */
package app.checkout.core

import kotlinx.coroutines.flow.catch

class ErrorHandlingCoroutine(
    private val repository: Repository,
    private val error: Throwable
) {
    suspend operator fun invoke() {
        (repository.interactor as DefaultThreeDsInteractor).handleError(error)
            .catch(ErrorCatchHandler(repository))
            .collect(ErrorResultCollector(repository))
    }
}
