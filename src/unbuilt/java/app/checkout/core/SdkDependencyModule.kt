/*
 * Registers the SDK's HTTP cache, image-loading HTTP client and image loader in this module's
 * definitions.
 */
package app.checkout.core

import okhttp3.Cache
import okhttp3.OkHttpClient

class SdkDependencyModule(
    val sdk: SdkContainer,
) : DependencyModule() {
    fun registerDependencies() {
        val cacheFactory = CacheProvider(this)
        // Wrapped in lazy, so it is built on the first lookup and the same instance is returned
        // afterwards.
        definitions()[InstanceKey(
            Cache::class.java.name,
            Cache::class,
        )] = lazy(cacheFactory)

        val imageLoadingClientFactory = ImageLoadingClientProvider(this)
        // Keyed by a fixed name instead of the class name, so it stays apart from other
        // OkHttpClient entries.
        definitions()[InstanceKey(
            "IMAGE_LOADING_CLIENT",
            OkHttpClient::class,
        )] = lazy(imageLoadingClientFactory)

        val imageLoaderFactory = ImageLoaderProvider(this)
        // Stored as given, not wrapped in lazy like the two entries above.
        definitions()[InstanceKey(
            ImageLoader::class.java.name,
            ImageLoader::class,
        )] = imageLoaderFactory
    }
}
