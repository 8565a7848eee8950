/*
 * Maps each StepType to a newly constructed payment step, with UNKNOWN falling back to
 * FallbackStep. The when has no else branch, so adding a StepType constant without a matching
 * branch here stops the code from compiling.
 */
package app.checkout.core

internal class StepFactoryImpl: StepFactory {
    override fun createStep(type: StepType): PaymentStep = when(type){
        StepType.ADJUST -> AdjustStep()
        StepType.CHECK -> CheckStep()
        StepType.COLLECT -> CollectStep()
        StepType.COMPLETE -> CompleteStep()
        StepType.INITIALIZE -> InitializeStep()
        StepType.ORCHESTRATE -> OrchestrateStep()
        StepType.PREPARE -> PrepareStep()
        StepType.RESPOND -> RespondStep()
        StepType.TERMINATE -> TerminateStep()
        StepType.UNKNOWN -> FallbackStep()
        StepType.UPDATE -> UpdateStep()
        StepType.TEST -> PaymentStep()
    }

}
