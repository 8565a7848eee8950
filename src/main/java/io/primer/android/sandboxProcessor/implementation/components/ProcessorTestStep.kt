/*
 * Names the three stages of a processor test payment, in the order listed.
 */
package io.primer.android.sandboxProcessor.implementation.components

sealed interface ProcessorTestStep {

    data object Started : ProcessorTestStep

    data object Tokenized : ProcessorTestStep

    data object Finished : ProcessorTestStep
}
