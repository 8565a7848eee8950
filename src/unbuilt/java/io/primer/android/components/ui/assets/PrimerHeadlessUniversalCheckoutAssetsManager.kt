package io.primer.android.components.ui.assets

import android.content.Context
import io.primer.android.components.assets.DefaultAssetsHeadlessDelegate
import io.primer.android.configuration.data.model.CardNetwork
import io.primer.android.core.di.DISdkComponent
import io.primer.android.core.di.DependencyContainer
import io.primer.android.displayMetadata.domain.model.ImageColor
import kotlin.jvm.functions.Function0

/**
 * Helper class that implements a singleton Assets Manager for all the resource assets needed for
 * the checkout.
 *
 */
class PrimerHeadlessUniversalCheckoutAssetsManager private constructor() : DISdkComponent {

    /**
     * Every static entry point forwards to one shared instance, so Java callers need no instance
     * of their own.
     */
    companion object {

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
         * manager.
         */
        private val lazyInstance: Lazy<PrimerHeadlessUniversalCheckoutAssetsManager> =
            lazy { PrimerHeadlessUniversalCheckoutAssetsManager() }

        private val instance: PrimerHeadlessUniversalCheckoutAssetsManager
            get() = lazyInstance.value

        /**
         * Get a [PrimerCardNetworkAsset] with the display name and image of the card network.
         *
         * @return a [PrimerCardNetworkAsset]
         * @param context The context.
         * @param cardNetwork card network type
         */
        @JvmStatic
        fun getCardNetworkAsset(
            context: Context,
            cardNetwork: CardNetwork.Type
        ): PrimerCardNetworkAsset = instance.getCardNetworkAsset(context, cardNetwork)

        /**
         * Get the image resource id of the card network.
         *
         * @return the image resource id
         * @param cardNetwork card network type
         */
        @JvmStatic
        fun getCardNetworkResId(
            cardNetwork: CardNetwork.Type
        ): Int = instance.getCardNetworkResId(cardNetwork)

        /**
         * Get a [PrimerPaymentMethodAsset] that provides, below colored and light and dark versions of
         * the payment logos and background colors.
         *
         * @return a [PrimerPaymentMethodAsset]
         * @param context The context.
         * @param paymentMethodType the payment method type.
         */
        @JvmStatic
        fun getPaymentMethodAsset(
            context: Context,
            paymentMethodType: String

        ): PrimerPaymentMethodAsset = instance.getPaymentMethodAsset(context, paymentMethodType)

        /**
         * Get a [PrimerPaymentMethodAsset] that provides, below colored and light and dark versions of
         * the payment logos and background colors.
         *
         * @return a list of [PrimerPaymentMethodAsset]
         * @param context The context.
         */
        @JvmStatic
        fun getPaymentMethodAssets(
            context: Context
        ): List<PrimerPaymentMethodAsset> = instance.getPaymentMethodAssets(context)

        /**
         * Get a [PrimerPaymentMethodResource] that is either a [PrimerPaymentMethodNativeView], when the
         * payment method provides a native view, or a [PrimerPaymentMethodAsset].
         *
         * @return a [PrimerPaymentMethodResource]
         * @param context The context.
         * @param paymentMethodType Id of the payment method to get the drawables and colors.
         */
        @JvmStatic
        fun getPaymentMethodResource(
            context: Context,
            paymentMethodType: String
        ): PrimerPaymentMethodResource = instance.getPaymentMethodResource(context, paymentMethodType)

        /**
         * Get a [PrimerPaymentMethodResource] for each available payment method.
         *
         * @return a list of [PrimerPaymentMethodResource]
         * @param context The context.
         */
        @JvmStatic
        fun getPaymentMethodResources(
            context: Context
        ): List<PrimerPaymentMethodResource> = instance.getPaymentMethodResources(context)
    }

    /**
     * Containers are tried in iteration order, and the first one that yields the delegate wins. A
     * Function0 registration builds a new delegate on each call, while a Lazy one returns its
     * shared value. A missing key, a failing factory or a wrong cast only moves on to the next
     * container.
     */
    private fun resolveDelegate(): DefaultAssetsHeadlessDelegate {
        val name = DefaultAssetsHeadlessDelegate::class.java.name
        // Error messages of the containers that could not provide the delegate
        val dependencyChain = LinkedHashSet<String?>()
        for (container in getSdkContainer().containers.values) {
            try {
                return when (
                    val dependency = container.registeredTypes[
                        DependencyContainer.Key(name, DefaultAssetsHeadlessDelegate::class)
                    ]
                ) {
                    is Function0<*> -> dependency.invoke() as DefaultAssetsHeadlessDelegate
                    is Lazy<*> -> dependency.value as DefaultAssetsHeadlessDelegate
                    else -> error(
                        "Unregistered type ${DefaultAssetsHeadlessDelegate::class} for a key $name"
                    )
                }
            } catch (e: Exception) {
                // The set drops repeated messages but keeps the order in which they were first
                // seen.
                dependencyChain.add(e.message)
            }
        }
        // This is reached only when no container succeeded, including when there are no
        // containers. Messages are joined in reverse try order, for example containers A then B
        // give "B message -> A message".
        error(
            "Unable to resolve type ${DefaultAssetsHeadlessDelegate::class.java.name} with dependency chain: " +
                dependencyChain.reversed().joinToString(" -> ")
        )
    }

    fun getCardNetworkAsset(
        context: Context,
        cardNetwork: CardNetwork.Type
    ): PrimerCardNetworkAsset {
        // The delegate is resolved again on every call, so a factory registration is not reused
        // across calls.
        with(resolveDelegate()) {
            return loadCardNetworkAsset(context, cardNetwork)
        }
    }

    fun getCardNetworkResId(
        cardNetwork: CardNetwork.Type
    ): Int {
        with(resolveDelegate()) {
            return getCardNetworkImageResId(cardNetwork)
        }
    }

    fun getPaymentMethodAsset(
        context: Context,
        paymentMethodType: String
    ): PrimerPaymentMethodAsset {
        // Each of the three themes is looked up separately, so any single logo or color may be
        // null while the others are present.
        with(resolveDelegate()) {
            return PrimerPaymentMethodAsset(
                paymentMethodType = paymentMethodType,
                paymentMethodName = getPaymentMethodName(paymentMethodType),
                paymentMethodLogo = PrimerPaymentMethodLogo(
                    colored = getPaymentMethodLogo(context, paymentMethodType, ImageColor.COLORED),
                    light = getPaymentMethodLogo(context, paymentMethodType, ImageColor.LIGHT),
                    dark = getPaymentMethodLogo(context, paymentMethodType, ImageColor.DARK)
                ),
                paymentMethodBackgroundColor = PrimerPaymentMethodBackgroundColor(
                    colored = getPaymentMethodBackgroundColor(paymentMethodType, ImageColor.COLORED),
                    light = getPaymentMethodBackgroundColor(paymentMethodType, ImageColor.LIGHT),
                    dark = getPaymentMethodBackgroundColor(paymentMethodType, ImageColor.DARK)
                )
            )
        }
    }

    fun getPaymentMethodAssets(
        context: Context
    ): List<PrimerPaymentMethodAsset> {
        // The result keeps the order of getPaymentMethodTypes and is empty when there are none.
        with(resolveDelegate()) {
            return getPaymentMethodTypes()
                .map { getPaymentMethodAsset(context, it) }
        }
    }

    fun getPaymentMethodResource(
        context: Context,
        paymentMethodType: String
    ): PrimerPaymentMethodResource {
        with(resolveDelegate()) {
            val nativeView = getPaymentMethodNativeView(
                context,
                paymentMethodType
            )
            // A native view takes priority, and the asset is built only when the delegate returns
            // none.
            return nativeView?.let {
                PrimerPaymentMethodNativeView(
                    paymentMethodType = paymentMethodType,
                    paymentMethodName = getPaymentMethodName(paymentMethodType),
                    createView = nativeView
                )
            } ?: getPaymentMethodAsset(context, paymentMethodType)
        }
    }

    /**
     * This gives one resource per type, mixing native views and assets in the order of
     * getPaymentMethodTypes.
     */
    fun getPaymentMethodResources(
        context: Context
    ): List<PrimerPaymentMethodResource> {
        with(resolveDelegate()) {
            return getPaymentMethodTypes()
                .map { getPaymentMethodResource(context, it) }
        }
    }
}
