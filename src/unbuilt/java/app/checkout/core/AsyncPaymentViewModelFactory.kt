/*
 * Builds an AsyncPaymentViewModel for the lifecycle ViewModel provider, pulling its five
 * collaborators out of the registered dependency containers. Each collaborator is looked up under
 * its own class name, and any that no container yields stops creation with an
 * IllegalStateException. The lookup walks the containers returned for the shared SDK container and
 * keeps the first registration that resolves.
 */
package app.checkout.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

internal class AsyncPaymentViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST", "RestrictedApi")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Dependencies resolve in declaration order, so a missing config interactor throws before
        // the later lookups run.
        val configInteractor: AsyncPaymentMethodConfigInteractor = run {

            getInstanceOrNull<AsyncPaymentMethodConfigInteractor>(key = AsyncPaymentMethodConfigInteractor::class.java.name)
                ?: throw IllegalStateException("Unregistered type ${AsyncPaymentMethodConfigInteractor::class}")
        }
        val deeplinkInteractor: AsyncPaymentMethodDeeplinkInteractor = run {
            getInstanceOrNull<AsyncPaymentMethodDeeplinkInteractor>(key = AsyncPaymentMethodDeeplinkInteractor::class.java.name)
                ?: throw IllegalStateException("Unregistered type ${AsyncPaymentMethodDeeplinkInteractor::class}")
        }
        val tokenizationInteractor: TokenizationInteractor = run {

            getInstanceOrNull<TokenizationInteractor>(key = TokenizationInteractor::class.java.name)
                ?: throw IllegalStateException("Unregistered type ${TokenizationInteractor::class}")
        }
        val asyncInteractor: AsyncPaymentMethodInteractor = run {

            getInstanceOrNull<AsyncPaymentMethodInteractor>(key = AsyncPaymentMethodInteractor::class.java.name)
                ?: throw IllegalStateException("Unregistered type ${AsyncPaymentMethodInteractor::class}")
        }
        val errorResolver: BaseErrorEventResolver = run {

            getInstanceOrNull<BaseErrorEventResolver>(key = BaseErrorEventResolver::class.java.name)
                ?: throw IllegalStateException("Unregistered type ${BaseErrorEventResolver::class}")
        }
        // The saved state handle is built from the creation extras, which must carry the owners
        // the lifecycle library needs for it.
        return AsyncPaymentViewModel(
                configInteractor,
                deeplinkInteractor,
                tokenizationInteractor,
                asyncInteractor,
                errorResolver,
                extras.createSavedStateHandle()
        ) as T
    }

    // Looks the type up in every registered container and returns the first one that provides it.
    private inline fun <reified T : Any> getInstanceOrNull(key: String): T? {
        val sdkContainer = AsyncPaymentViewModel.getSdkContainer()
        val iterator = containerIterator(key, "T::class.java.name", sdkContainer)
        while (iterator.hasNext()) {
            val container = iterator.next() as DependencyContainer
            // Any exception in this block is swallowed so the next container gets its turn,
            // including the one thrown for an unknown registration shape.
            try {
                val registration = container.registrations()[InstanceKey(key, T::class)]
                // A registration stored as a function is called on every lookup, while a Lazy one
                // hands back its single cached value.
                return when (registration) {
                    is Function0<*> -> registration.invoke() as T
                    is Lazy<*> -> registration.value as T
                    else -> throw IllegalStateException("Unregistered type ${T::class}")
                }
            } catch (e: Exception) {
                // not resolvable from this container, try the next one
            }
        }
        // Reached only when no container resolved the key; each caller above turns this null into
        // an IllegalStateException.
        return null
    }
}
