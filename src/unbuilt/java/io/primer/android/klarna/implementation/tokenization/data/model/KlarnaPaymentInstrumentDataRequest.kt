/*
 * Sealed base type for the two Klarna instrument bodies. Its static serializer simply calls
 * toJson. toJson then hands off to the concrete subtype's own serializer, so code that holds only
 * the interface type still produces the correct checkout or vault JSON.
 */
package io.primer.android.klarna.implementation.tokenization.data.model

import io.primer.android.core.data.serialization.json.JSONObjectSerializer
import io.primer.android.payments.core.tokenization.data.model.BasePaymentInstrumentDataRequest
import org.json.JSONObject

internal sealed interface KlarnaPaymentInstrumentDataRequest : BasePaymentInstrumentDataRequest {
    companion object {
        // Read reflectively as a static field by JSONSerializationUtils.getJsonObjectSerializer.
        @JvmField
        val serializer = JSONObjectSerializer<KlarnaPaymentInstrumentDataRequest> { request -> request.toJson() }
    }

    /**
     * Kotlin can check this when for exhaustiveness only because the interface is sealed. A new
     * subtype would need its own branch here before the code compiles.
     */
    private fun serializeRequest() = when (this) {
        is KlarnaCheckoutPaymentInstrumentDataRequest -> KlarnaCheckoutPaymentInstrumentDataRequest.serializer.serialize(
            this
        )

        is KlarnaVaultPaymentInstrumentDataRequest -> KlarnaVaultPaymentInstrumentDataRequest.serializer.serialize(
            this
        )
    }

    fun toJson(): JSONObject = serializeRequest()
}
