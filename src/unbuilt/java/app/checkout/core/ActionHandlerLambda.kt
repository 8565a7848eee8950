/*
 * Transition handler that, given a state and an event, uses the builder's transitionTo to move to
 * TargetState applying TransitionEffect.
 */
package app.checkout.core

class ActionHandlerLambda(
    private val builder: StateBuilder,
) : (MachineState, MachineEvent) -> Transition {
    override fun invoke(state: MachineState, addAction: MachineEvent): Transition =
        with(builder) {
            state.transitionTo(
                TargetState,
                TransitionEffect,
            )
        }
}
