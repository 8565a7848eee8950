/*
 * Writes card session params into a JSONObject, nesting the session info through the serializer
 * that SessionInfo holds in a static field.
 */
package app.checkout.core

import org.json.JSONObject

/**
 * Serializes [CardPaymentMethodSessionParams] to JSON.
 */
internal class PaymentMethodJsonSerializer : JSONObjectSerializer<CardPaymentMethodSessionParams> {

    override fun serialize(t: CardPaymentMethodSessionParams): JSONObject = JSONObject().apply {
        put("type", t.type.name)
        put("paymentMethodType", t.paymentMethodType)
        put("paymentMethodConfigId", t.paymentMethodConfigId)
        // The session info serializer is read from its static field
        val serializerField = SessionInfo::class.java.getDeclaredField("a")
        // check throws IllegalStateException when the field's declared type is not exactly
        // JSONObjectSerializer, before the unchecked cast below runs.
        check(serializerField.type == JSONObjectSerializer::class.java) {
            "Serializer is not of the type JSONObjectSerializable"
        }
        @Suppress("UNCHECKED_CAST")
        val sessionInfoSerializer = serializerField.get(null) as JSONObjectSerializer<SessionInfo>
        put("sessionInfo", sessionInfoSerializer.serialize(t.sessionInfo))
        put("number", t.number)
        put("expirationMonth", t.expirationMonth)
        put("expirationYear", t.expirationYear)
        put("cardholderName", t.cardholderName)
    }
}
