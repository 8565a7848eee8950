/*
 * Holds the request body for a Klarna vault flow, made of an optional customer token and the
 * session data. It mirrors the checkout body, and its static serializer is reached through the
 * sealed interface's toJson dispatch.
 */
package io.primer.android.klarna.implementation.tokenization.data.model

import io.primer.android.core.data.serialization.json.JSONObjectSerializer
import io.primer.android.core.data.serialization.json.JSONSerializationUtils
import io.primer.android.klarna.implementation.session.data.models.KlarnaSessionData
import org.json.JSONObject

internal data class KlarnaVaultPaymentInstrumentDataRequest(
    private val klarnaCustomerToken: String?,
    private val sessionData: KlarnaSessionData
) : KlarnaPaymentInstrumentDataRequest {
    companion object {
        @JvmField
        val serializer = JSONObjectSerializer<KlarnaVaultPaymentInstrumentDataRequest> { t ->
            val jsonObject = JSONObject()
            // When the customer token is null, putOpt omits the key from the JSON rather than
            // writing null.
            jsonObject.putOpt("klarnaCustomerToken", t.klarnaCustomerToken)
            jsonObject.put(
                "sessionData",
                JSONSerializationUtils.getJsonObjectSerializer<KlarnaSessionData>().serialize(t.sessionData)
            )
            jsonObject
        }
    }
}
