/*
 * On each call, builds an input formatter from the current SDK configuration.
 */
package app.checkout.core

internal class LazyCreator(private val repository: SdkConfig): () -> InputFormatter {
    override fun invoke(): InputFormatter {
        return createInputFormatter(repository.configuration())
    }
}
