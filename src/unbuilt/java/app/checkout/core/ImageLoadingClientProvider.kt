/*
 * Creates an ImageLoader around the OkHttpClient registered under the IMAGE_LOADING_CLIENT name in
 * the SDK dependency module.
 */
package app.checkout.core

import okhttp3.OkHttpClient

class ImageLoadingClientProvider(private val registry: SdkDependencyModule) : () -> ImageLoader {

    override fun invoke(): ImageLoader {
        val registration = registry.registrations()[InstanceKey(
                "IMAGE_LOADING_CLIENT",
                OkHttpClient::class
        )]
        // A function registration is called on each invoke; a missing or other entry throws.
        val okClient = when (registration) {
            is Function0<*> -> registration.invoke() as OkHttpClient
            is Lazy<*> -> registration.value as OkHttpClient
            else -> throw IllegalStateException("Unregistered type ${OkHttpClient::class}")
        }
        return ImageLoader(okClient)
    }
}
