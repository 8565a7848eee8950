/*
 * Serializes payment request data into a JSON object with five snake_case keys.
 */
package app.checkout.core

import org.json.JSONException
import org.json.JSONObject

class PaymentRequestJsonMapper : JsonSerializer<PaymentRequestData> {
    /**
     * JSONObject.put throws JSONException for a value it rejects and drops any key whose value is
     * null.
     */
    @Throws(JSONException::class)
    override fun serialize(model: PaymentRequestData): JSONObject =
        JSONObject().apply {
            put("merchant_account_id", model.merchantAccountId())
            put("language", model.language())
            put("currency_code", model.currencyCode())
            put("phone_number", model.phoneNumber())
            put("reference", model.reference())
        }
}
