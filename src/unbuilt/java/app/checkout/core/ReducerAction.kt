/*
 * Adapts a reducer to a builder-and-event function by calling its transition with fixed next-state
 * and effect arguments.
 */
package app.checkout.core

internal class ReducerAction(val reducer: Reducer): (TransitionBuilder, StateEvent) -> Any {
    override fun invoke(builder: TransitionBuilder, event: StateEvent) =
        reducer.transition(builder, NextState, TransitionEffect)
}
