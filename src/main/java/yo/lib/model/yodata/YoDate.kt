/*
 * Holds one date as a parsed Long in value together with its text form in dateString, and reads
 * and writes it under the "value" key beside the base entity fields. It has three JSON paths: the
 * companion KSerializer for kotlinx Json, reflectJson and fillMap for kotlinx JsonObject maps, and
 * reflectJson and toJson for org.json objects. Each read path parses the text with TimeUtil.parse.
 * toJson and fillMap write the stored dateString, while serialize formats value again and caches
 * that text in dateString.
 */
package yo.lib.model.yodata

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonEncoder
import org.json.JSONObject

import rs.lib.mp.json.JsonUtils
import rs.lib.mp.time.TimeUtil
import lib.core.json.JsonHelper

class YoDate: YoDataEntity() {
	/**
	 * The parsed date, where 0L stands for no date. Assigning it directly leaves dateString
	 * unchanged.
	 */
	@JvmField
	var value: Long = 0L
	/**
	 * The text last read, copied or produced by serialize. toJson and fillMap write this text, so
	 * it can lag behind value after a direct assignment.
	 */
	private var dateString: String? = null
	/**
	 * dateString is cleared here as well, so toJson and fillMap write no previous string.
	 */
	override fun clear() {
		super.clear()
		value = 0L
		dateString = null
	}

	override fun deserialize(decoder: JsonDecoder, node: JsonObject) {
		super.deserialize(decoder, node)
		val valueNode = (node["value"] as? JsonPrimitive)
		// A "value" that is absent or not a primitive leaves both value and dateString untouched.
		if (valueNode != null) {
			val dateString = decoder.json.decodeFromJsonElement(String.serializer(), valueNode)
			this.dateString = dateString
			value = TimeUtil.parse(dateString)
		}
	}

	override fun fillMap(map: MutableMap<String, JsonElement>) {
		super.fillMap(map)
		JsonUtils.putString(map, "value", dateString)
	}

	override fun reflectJson(obj: JSONObject) {
		super.reflectJson(obj)
		val s = JsonHelper.getString(obj, "value")
		dateString = s
		// A missing "value" key resets the date to 0L instead of keeping the previous one.
		value = s?.let { TimeUtil.parse(it) } ?: 0L
	}

	/**
	 * Copies value, error, source and dateString, so toJson and fillMap write the copied date's
	 * string.
	 */
	fun setDate(p: YoDate) {
		value = p.value
		dateString = p.dateString
		error = p.error
		source = p.source
	}

	override fun toJson(): JSONObject {
		val jo = super.toJson()
		JsonHelper.putString(jo, "value", dateString)
		return jo
	}

	override fun toString(): String {
		return TimeUtil.formatForLog(value) + ""
	}

	override fun reflectJson(node: JsonObject?) {
		super.reflectJson(node)
		val s = JsonUtils.getString(node, "value")
		dateString = s
		// Same reset rule as the org.json overload: null text gives value 0L and clears
		// dateString.
		value = s?.let { TimeUtil.parse(it) } ?: 0L
	}

	companion object : KSerializer<YoDate> {
		override val descriptor: SerialDescriptor = buildClassSerialDescriptor("yo.lib.model.yodata.YoDate") {
			element<JsonElement>("error", isOptional = true)
			element<JsonElement>("source", isOptional = true)
			element<JsonElement>("value", isOptional = true)
			element<JsonElement>("dateString", isOptional = true)
		}

		override fun deserialize(decoder: Decoder): YoDate {
			// Only the Json format works, because the entity is read from a JsonObject tree.
			val decoder = decoder as? JsonDecoder ?: throw SerializationException("This class can be loaded only by Json")
			val jsonObj = decoder.decodeJsonElement() as? JsonObject
				?: throw SerializationException("Expected JsonObject")
            return YoDate().also { it.deserialize(decoder, jsonObj) }
		}

		override fun serialize(encoder: Encoder, value: YoDate) {
			val encoder = encoder as? JsonEncoder ?: throw SerializationException("This class can be saved only by Json")
			val map = mutableMapOf<String, JsonElement>()
			// An unset value writes no "value" key. Otherwise the formatted text is also cached in
			// dateString, so later toJson and fillMap calls output the same string.
			if (!TimeUtil.isUnset(value.value)) {
				val dateString = TimeUtil.format(value.value) as String
				value.dateString = dateString
				map.put("value", encoder.json.encodeToJsonElement(String.serializer(), dateString))
			}
			// The base fields are encoded with YoDataEntity's serializer and merged into the same
			// object. Because they are added afterwards, any key of the same name replaces the one
			// set above.
			val defMap = encoder.json.encodeToJsonElement(YoDataEntity.serializer(), value).jsonObject
			defMap.forEach { (key, value) -> map.put(key, value) }
			val json = JsonObject(map)
			encoder.encodeJsonElement(json)
		}

		fun serializer(): KSerializer<YoDate> = YoDate
	}
}
