/*
 * Builds a StackTrace from a JSON object's stacktrace array, which org.json requires to be present
 * and to be an array.
 */
package app.checkout.core

import org.json.JSONObject

class StackTraceDeserializer() : JsonDeserializer<JsonDeserializable> {
    override fun deserialize(t: JSONObject): JsonDeserializable {
        val stacktrace = t.getJSONArray(
                "stacktrace"
        )
        return StackTrace(
                stackTraceMap = stacktrace.map().toList()
        )
    }
}
