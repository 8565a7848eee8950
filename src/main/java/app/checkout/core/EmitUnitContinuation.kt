/*
 * Lets a Unit flow collector signal progress by emitting its single value.
 */
package app.checkout.core

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Unit>.emitUnitContinuation() = emit(Unit)
