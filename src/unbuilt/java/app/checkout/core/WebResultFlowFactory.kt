package app.checkout.core

import kotlinx.coroutines.flow.flow

/**
 * Builds the flow of web result emissions.
 */
internal object WebResultFlowFactory {

    /**
     * The flow is cold, so emitWebResults runs only on collection and runs again for each
     * collector.
     */
    fun webResultFlow(
        webResultParams: WebResultParams,
    ) = flow { emitWebResults(webResultParams) }
}
