/*
 * Holds the request body for a Klarna checkout, made of an optional authorization token and the
 * session data. A static serializer writes both fields into a JSONObject, and the sealed
 * interface's toJson dispatch reaches it.
 */
package io.primer.android.klarna.implementation.tokenization.data.model

import io.primer.android.core.data.serialization.json.JSONObjectSerializer
import io.primer.android.core.data.serialization.json.JSONSerializationUtils
import io.primer.android.klarna.implementation.session.data.models.KlarnaSessionData
import org.json.JSONObject

internal data class KlarnaCheckoutPaymentInstrumentDataRequest(
    private val klarnaAuthorizationToken: String?,
    private val sessionData: KlarnaSessionData
) : KlarnaPaymentInstrumentDataRequest {
    companion object {

        @JvmField
        val serializer = JSONObjectSerializer<KlarnaCheckoutPaymentInstrumentDataRequest> { t ->
            val jsonObject = JSONObject()
            // With putOpt, a null token leaves the key out of the JSON entirely instead of writing
            // a null value.
            jsonObject.putOpt("klarnaAuthorizationToken", t.klarnaAuthorizationToken)
            // The session data is nested as a JSON object, built by the serializer that is
            // registered for KlarnaSessionData.
            jsonObject.put(
                "sessionData",
                JSONSerializationUtils.getJsonObjectSerializer<KlarnaSessionData>().serialize(t.sessionData)
            )
            jsonObject
        }
    }
}
