/*
 * Copies an RsError's id, message and details to and from JSON, both into an org.json object and
 * into a kotlinx map of JsonElements.
 */
package lib.core

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import lib.core.json.JsonHelper
import org.json.JSONObject
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonUtils

/** An RsError as JSON: {"id", "message", "details"}. */
object RsErrorJson {
    @JvmStatic
    fun writeJson(error: RsError, json: JSONObject) {
        // Through JsonHelper.put, a null field removes its key rather than writing null.
        JsonHelper.putString(json, "id", error.id)
        JsonHelper.putString(json, "message", error.message)
        JsonHelper.putString(json, "details", error.details)
    }

    @JvmStatic
    fun writeMpJson(error: RsError, map: MutableMap<String, JsonElement>) {
        JsonUtils.putString(map, "id", error.id)
        JsonUtils.putString(map, "message", error.message)
        JsonUtils.putString(map, "details", error.details)
    }

    @JvmStatic
    fun readJson(json: JsonObject): RsError {
        // A missing id becomes "error", while a missing message or details stays null.
        return RsError(JsonUtils.getString(json, "id") ?: "error", JsonUtils.getString(json, "message"), JsonUtils.getString(json, "details"))
    }
}
