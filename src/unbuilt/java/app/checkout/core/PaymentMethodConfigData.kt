/*
 * Payment method configuration record, deserializable from JSON through its static deserializer.
 */
package app.checkout.core

data class PaymentMethodConfigData(
    val id: String?,
    val name: String?,
    val implementationType: PaymentMethodImplementationType,
    val type: String,
    val options: PaymentMethodOptions?,
    val displayMetadata: PaymentMethodDisplayMetadata?,
) : JSONDeserializable {

    /**
     * Keeps only the type; every other field is left out of the SDK config.
     */
    fun toSdkConfig(): SdkPaymentMethodConfig {
        return SdkPaymentMethodConfig(
            type = type,
        )
    }

    companion object {
        @JvmField
        val deserializer: JSONObjectDeserializer<PaymentMethodConfigData> =
            PaymentMethodConfigDataDeserializer()
    }
}
