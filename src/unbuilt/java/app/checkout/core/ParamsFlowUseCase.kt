/*
 * Base use case whose invoke operator only delegates to execute, returning a flow.
 */
package app.checkout.core

import kotlinx.coroutines.flow.Flow

internal abstract class ParamsFlowUseCase {

    abstract fun execute(params: FlowParams): Flow<*>

    operator fun invoke(params: FlowParams): Flow<*> = execute(params)
}
