/*
 * Factory that returns a new ProvidedInstance on every call.
 */
package app.checkout.core

object NewInstanceFactory : () -> ProvidedInstance {
    override fun invoke(): ProvidedInstance = ProvidedInstance()
}
