/*
 * Keeps one optional string under a key name fixed at construction. fillMap and toJson write it
 * next to the base entity fields, and reflectJson reads it back. A null value writes no key, and a
 * missing key reads back as null.
 */
package yo.lib.model.yodata

import org.json.JSONObject

import rs.lib.mp.json.JsonUtils
import lib.core.json.JsonHelper

class YoValue(var value: String?, private val keyName: String): YoDataEntity() {
	override fun fillMap(map: kotlin.collections.MutableMap<String, kotlinx.serialization.json.JsonElement>) {
		super.fillMap(map)
		value?.let {
			when(it) {
				is String -> JsonUtils.putString(map, keyName, it)
				else -> throw IllegalArgumentException("NOT implemented: ${value}")
			}
		}
	}

	override fun reflectJson(obj: JSONObject) {
		super.reflectJson(obj)
		// The cast fails on a non-string value; a missing key, where getValue returns null,
		// restores null.
		value = JsonHelper.getValue(obj, keyName) as String?
	}

	override fun toJson(): JSONObject {
		val jo = super.toJson()
		value?.let {
			when(it) {
				is String -> JsonHelper.putString(jo, keyName, it)
				else -> throw IllegalArgumentException("NOT implemented: ${value}")
			}
		}
		return jo
	}
}
