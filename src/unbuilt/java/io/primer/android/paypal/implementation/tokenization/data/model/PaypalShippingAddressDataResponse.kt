/*
 * Holds a PayPal shipping address as eight nullable strings and converts it to and from an
 * org.json JSONObject. The companion exposes a serializer wrapping toJson and a deserializer
 * wrapping fromJson, and both use the same key for each property as its name, so the two
 * directions read and write matching fields.
 */
package io.primer.android.paypal.implementation.tokenization.data.model

import io.primer.android.core.data.serialization.json.JSONDeserializable
import io.primer.android.core.data.serialization.json.JSONObjectDeserializer
import io.primer.android.core.data.serialization.json.JSONObjectSerializable
import io.primer.android.core.data.serialization.json.JSONObjectSerializer
import io.primer.android.core.data.serialization.json.extensions.optNullableString

import org.json.JSONObject

internal data class PaypalShippingAddressDataResponse(
    val firstName: String?,
    val lastName: String?,
    val addressLine1: String?,
    val addressLine2: String?,
    val city: String?,
    val state: String?,
    val countryCode: String?,
    val postalCode: String?
) : JSONObjectSerializable, JSONDeserializable {

    companion object {
        /**
         * JvmField makes serializer a plain static field on the class, so Java callers read it
         * without a getter.
         */
        @JvmField
        val serializer = JSONObjectSerializer(PaypalShippingAddressDataResponse::toJson)

        @JvmField
        val deserializer = JSONObjectDeserializer(PaypalShippingAddressDataResponse::fromJson)

        /**
         * Each property is read with optNullableString under the key spelled like the property.
         */
        private fun fromJson(jsonObject: JSONObject) = PaypalShippingAddressDataResponse(
            firstName = jsonObject.optNullableString("firstName"),
            lastName = jsonObject.optNullableString("lastName"),
            addressLine1 = jsonObject.optNullableString("addressLine1"),
            addressLine2 = jsonObject.optNullableString("addressLine2"),
            city = jsonObject.optNullableString("city"),
            state = jsonObject.optNullableString("state"),
            countryCode = jsonObject.optNullableString("countryCode"),
            postalCode = jsonObject.optNullableString("postalCode")
        )

        /**
         * putOpt skips a pair whose value is null, so null properties are left out rather than
         * written as JSON null: an address with only city "Paris" yields {"city":"Paris"}.
         */
        private fun toJson(t: PaypalShippingAddressDataResponse) = JSONObject().apply {
            putOpt("firstName", t.firstName)
            putOpt("lastName", t.lastName)
            putOpt("addressLine1", t.addressLine1)
            putOpt("addressLine2", t.addressLine2)
            putOpt("city", t.city)
            putOpt("state", t.state)
            putOpt("countryCode", t.countryCode)
            putOpt("postalCode", t.postalCode)
        }
    }
}
