/*
 * Deserializes a JSON object into a JsonModel through the deserializer held in JsonModel's static
 * field named e, read by reflection, and refuses when that field's declared type is anything but
 * JsonDeserializer exactly.
 */
package app.checkout.core

import org.json.JSONObject

internal object DeserializeJsonFunction : (JSONObject) -> JsonModel {
    override fun invoke(json: JSONObject): JsonModel {
        val field = JsonModel::class.java.getDeclaredField("e")
        val fieldType = field.type

        if (fieldType == JsonDeserializer::class.java) {
            val deserializer = field.get(null) as JsonDeserializer<*>
            return deserializer.deserialize(json) as JsonModel
        } else {
            throw IllegalStateException("Deserializer is not of the type JSONDeserializer")
        }
    }
}
