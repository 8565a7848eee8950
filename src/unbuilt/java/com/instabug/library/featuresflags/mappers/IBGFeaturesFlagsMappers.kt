/*
 * Converts feature flags between model, JSON and cursor forms. Each flag becomes a JSON object
 * with "key" and "value". Arrays of these objects are turned into display strings or merged into a
 * single key-to-value object. Cursor rows yield a map from session serial to that session's parsed
 * flag array.
 */
package com.instabug.library.featuresflags.mappers

import com.instabug.library.featuresflags.model.IBGFeatureFlag
import com.instabug.library.internal.storage.cache.dbv2.IBGCursor
import com.instabug.library.util.extenstions.getLong
import com.instabug.library.util.extenstions.getString
import org.json.JSONArray
import org.json.JSONObject

internal fun IBGFeatureFlag.asJsonObject(): JSONObject {
    return JSONObject().apply {
        put("key", key)
        put("value", value)
    }
}

internal fun featuresFlagsAsExperiments(ffArray: JSONArray): List<String> {
    val experimentsList = mutableListOf<String>()
    for (i in 0 until ffArray.length()) {
        val jsonFF = ffArray.optJSONObject(i)
        val key = jsonFF.optString("key")
        val value = jsonFF.optString("value")
        // An empty value drops the arrow, so key "a" with value "" gives "a", while key "b" with
        // value "1" gives "b -> 1".
        val separator = if(value.isEmpty()) "" else " -> "
        experimentsList.add("$key$separator${jsonFF.optString("value")}")
    }
    return experimentsList
}

internal fun featuresFlagsAsJson(ffArray: JSONArray): JSONObject {
    val flagsJson = JSONObject()
    for (i in 0 until ffArray.length()) {
        val jsonFF = ffArray.optJSONObject(i)
        // A repeated key overwrites the earlier entry, so the last value in the array wins.
        flagsJson.put(jsonFF.optString("key"), jsonFF.optString("value"))
    }
    return flagsJson
}

internal fun JSONArray.toExperimentsJsonString(): String {
    return JSONObject().apply {
        put("expl", this@toExperimentsJsonString)
    }.toString()
}

/**
 * Reads the cursor to its end and then closes it. A repeated session serial keeps only the last
 * row's array.
 */
internal fun IBGCursor.toSessionsFeaturesFlags(): Map<Long, JSONArray> {
    return HashMap<Long, JSONArray>().apply {
        while (moveToNext()) {
            val sessionSerial = getLong("session_serial")
            val sessionFeaturesFlags =
                JSONArray(getString("features_flags_array"))
            put(sessionSerial, sessionFeaturesFlags)
        }
        close()
    }
}
