/*
 * Runs a sandbox test payment from a decision type picked by the caller. collectData stores that
 * decision type. startPayment emits Started, records the payment method type and intent, then
 * launches tokenize. tokenize asks the tokenization delegate for token data and emits Tokenized.
 * It then asks the payment delegate to create the payment and emits Finished when that succeeds.
 * Failures in the chain go to the payment delegate's handleError, so collectData is meant to run
 * before startPayment.
 */
package io.primer.android.sandboxProcessor.implementation.components

import io.primer.android.PrimerSessionIntent
import io.primer.android.core.di.DISdkComponent
import io.primer.android.paymentmethods.core.composer.InternalNativeUiPaymentMethodComponent
import io.primer.android.paymentmethods.manager.composable.PrimerHeadlessDataCollectable
import io.primer.android.paymentmethods.manager.composable.PrimerHeadlessSteppable
import io.primer.android.sandboxProcessor.SandboxProcessorDecisionType
import io.primer.android.sandboxProcessor.implementation.payment.delegate.SandboxProcessorPaymentDelegate
import io.primer.android.sandboxProcessor.implementation.tokenization.presentation.SandboxProcessorTokenizationDelegate
import io.primer.android.sandboxProcessor.implementation.tokenization.presentation.composable.SandboxProcessorTokenizationInputable

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import kotlin.properties.Delegates

internal class ProcessorTestComponent(
    private val tokenizationDelegate: SandboxProcessorTokenizationDelegate,
    private val paymentDelegate: SandboxProcessorPaymentDelegate
) : InternalNativeUiPaymentMethodComponent(),
    PrimerHeadlessDataCollectable<ProcessorTestCollectableData>,
    PrimerHeadlessSteppable<Any> {

    // One slot of extra buffer so that tryEmit succeeds without a collector being suspended
    private val stepFlow = MutableSharedFlow<Any>(extraBufferCapacity = 1)
    override val steps: Flow<Any> = stepFlow

    /**
     * Delegates.notNull throws IllegalStateException if this is read before collectData assigns
     * it.
     */
    private var decisionType: SandboxProcessorDecisionType by Delegates.notNull()

    private fun tokenize(): Job =
        coroutineScope.launch {
            // Reading inside runCatching turns a missing decision type into a failed Result
            // instead of an exception escaping the coroutine.
            runCatching {
                decisionType
            }.mapSuspendCatching { type ->
                tokenizationDelegate.tokenize(
                    SandboxProcessorTokenizationInputable(
                        clientSessionId = clientSessionId,
                        sessionIntent = sessionIntent,
                        decisionType = type
                    )
                )
            }.onSuccess {
                // Signals that tokenization succeeded before the payment request starts.
                stepFlow.emit(ProcessorTestStep.Tokenized)
            }.mapSuspendCatching { paymentMethodTokenData ->
                paymentDelegate.createPayment(paymentMethodTokenData, sessionIntent)
                    .onSuccess {
                        stepFlow.emit(ProcessorTestStep.Finished)
                    }
            }.onFailure {
                // Failures reaching the end of the chain are passed to the payment delegate.
                paymentDelegate.handleError(it)
            }
        }

    override fun collectData(collectedData: ProcessorTestCollectableData) {
        decisionType = collectedData.decisionType
    }

    override fun startPayment(
        paymentMethodType: String,
        primerSessionIntent: PrimerSessionIntent
    ) {
        // Emitted before the type and intent are set, so a collector reacting to Started cannot
        // yet rely on them.
        stepFlow.tryEmit(ProcessorTestStep.Started)
        setPaymentMethodType(paymentMethodType)
        setSessionIntent(primerSessionIntent)
        // Runs after the setters because the tokenization input reads sessionIntent; the returned
        // Job is not kept.
        tokenize()
    }

    companion object : DISdkComponent {
        /**
         * Both delegates are resolved through DISdkComponent's get.
         */
        fun createComponent() =
            ProcessorTestComponent(
                tokenizationDelegate = get(),
                paymentDelegate = get()
            )
    }
}
