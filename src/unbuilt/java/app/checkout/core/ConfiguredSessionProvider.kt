/*
 * Session for a payment method offered only in headless mode. It takes raw data input and routes
 * RawData to a handler built from the shared validator, the options and the config's settings.
 */
package app.checkout.core

import app.checkout.config.LocalConfig
import app.checkout.integration.PaymentInputType
import app.checkout.rawdata.RawData

class ConfiguredSessionProvider(
    options: PaymentMethodOptions,
    localConfig: LocalConfig,
    config: PaymentMethodConfigData,
) : SessionBase(options, localConfig, config) {

    /**
     * Built once on first access, under a lock, and reused by every engine built afterwards.
     */
    private val validator: DataValidator by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        ValidatorFactory(this),
    )

    override val version: Int = 1

    override val dispatcherSupportedCheckoutScreens: List<PresentationMode>
        get() = listOf(PresentationMode.HEADLESS)

    override val engine: ModuleSetup
        get() =
            ModuleSetup(
                listOf(PaymentInputType.RAW_DATA),
                HandlerRegistration(
                    RawData::class,
                    RawDataHandler(validator, options(), config().settings()),
                ),
            )
}
