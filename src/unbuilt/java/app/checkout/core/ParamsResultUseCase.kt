/*
 * Base use case; calling it as a function runs execute.
 */
package app.checkout.core

internal abstract class ParamsResultUseCase {

    abstract fun execute(params: ResultParams): Any?

    operator fun invoke(params: ResultParams) = execute(params)
}
