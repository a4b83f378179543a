/*
 * Holds the weather for one moment as a set of parts (temperature, sky, wind, water, humidity,
 * pressure, visibility, UV index and update time), plus provider, station, source and error data.
 * It can fill these from JSON, copy them from another instance or write them back out. Feels-like
 * temperature and dew point are built on the same temperature, humidity and wind instances, and
 * visibility is linked to the sky, so these derived parts follow whatever is written into their
 * inputs. Mutators only mark the object invalid, and callers then call apply(), which revalidates
 * the derived parts and fires onChange once. The companion object is a JSON-only kotlinx
 * serializer that rebuilds those links after decoding.
 */
package yo.lib.model.weather.model

import kotlin.math.roundToInt

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import rs.lib.mp.event.Signal
import lib.core.json.JsonHelper

import org.json.JSONObject

import engine.core.Log2
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonUtils
import rs.lib.util.StringUtil

import yo.lib.model.weather.model.part.DewPoint
import yo.lib.model.weather.model.part.FeelsLikeTemperature
import yo.lib.model.weather.model.part.Pressure
import yo.lib.model.weather.model.part.SmartVisibility
import yo.lib.model.weather.model.part.Water
import yo.lib.model.weather.model.part.WeatherLink
import yo.lib.model.weather.model.part.WeatherSky
import yo.lib.model.weather.model.part.Wind
import yo.lib.model.yodata.YoDataEntity
import yo.lib.model.yodata.YoDate
import yo.lib.model.yodata.YoInt
import yo.lib.model.yodata.YoNumber
import yo.lib.model.yodata.YoValue

class MomentWeather: Cloneable {
    /**
     * Dispatched with a null payload by apply() after a batch of changes; clone() does not copy
     * it, so a copy starts with its own empty signal and no listeners.
     */
    @JvmField
    var onChange = Signal<Any?>()
    @JvmField
    var temperature = YoNumber()
    @JvmField
    var sky = WeatherSky()
    @JvmField
    var wind = Wind()
    @JvmField
    var water = Water()
    @JvmField
    var humidity = YoNumber()
    /**
     * Wraps the temperature, humidity and wind instances created just above, so replacing any of
     * those fields without rebuilding this one leaves it reading the old objects; deserialize
     * rebuilds it for that reason.
     */
    @JvmField
    var feelsLikeTemperature = FeelsLikeTemperature(temperature, humidity, wind)
    /**
     * Follows the same sharing rule as feelsLikeTemperature, over temperature and humidity.
     */
    var dewPoint = DewPoint(temperature, humidity)
    @JvmField
    var pressure: Pressure = Pressure()
    @JvmField
    var visibility = SmartVisibility()
    @JvmField
    var ultraVioletIndex = YoInt()
    @JvmField
    var updateTime = YoDate()
    /**
     * A non-null source on this object is what makes isSubstituted true.
     */
    @JvmField
    var originalWeather = MomentWeatherOriginal()
    private var error: RsError? = null
    /**
     * Tells whether any weather content is present; readJson, setContent and clone set it, and
     * clear resets it to false.
     */
    @JvmField
    var have = false
    private var isExpired = false
    private var isLimited = false
    @JvmField
    var link: WeatherLink? = null
    @JvmField
    var providerId: String? = null
    private var source: String? = null
    var stationId: String? = null
    /**
     * Starts true; the mutators set it to false, and apply() sets it back to true after
     * revalidating.
     */
    private var myIsValid = true

    init {
        // Visibility is derived with the sky, so it must point at this instance's sky; deserialize
        // repeats this link after replacing both parts.
        visibility.sky = sky
    }

    private fun validate() {
        // The flag is set before the parts are validated, so the object counts as valid from this
        // point on.
        myIsValid = true
        feelsLikeTemperature.validate()
        visibility.validate()
        dewPoint.validate()
    }

    fun apply() {
        // Several changes between two calls lead to a single validate and a single dispatch; when
        // nothing was invalidated, no event is sent.
        if (myIsValid) return
        validate()
        onChange.dispatch(null)
    }

    fun clear() {
        // Only the raw visibility value is cleared here. dewPoint is not cleared and is
        // revalidated on the next apply().
        invalidate()
        temperature.clear()
        feelsLikeTemperature.clear()
        sky.clear()
        wind.clear()
        water.clear()
        humidity.clear()
        pressure.clear()
        visibility.raw.clear()
        ultraVioletIndex.clear()
        source = null
        updateTime.clear()
        have = false
        originalWeather.clear()
    }

    public override fun clone(): Any {
        // parts are shared with the copy, only originalWeather is cloned
        val w = MomentWeather()
        w.temperature = temperature
        w.feelsLikeTemperature = feelsLikeTemperature
        w.sky = sky
        w.wind = wind
        w.water = water
        w.humidity = humidity
        w.pressure = pressure
        w.dewPoint = dewPoint
        w.visibility = visibility
        w.ultraVioletIndex = ultraVioletIndex
        w.source = source
        w.updateTime = updateTime
        w.error = error
        w.providerId = providerId
        w.stationId = stationId
        w.link = link
        w.have = have
        w.isExpired = isExpired
        w.isLimited = isLimited
        // The copy keeps the validity flag, so a copy taken while changes are pending also needs
        // apply(). Because the parts are shared, applying either object revalidates the same
        // derived parts.
        w.myIsValid = myIsValid
        w.originalWeather = originalWeather.clone() as MomentWeatherOriginal
        return w
    }

    fun dispose() {
    }

    fun getError(): RsError? {
        return error
    }

    fun getSource(): String? {
        return source
    }

    fun invalidate() {
        myIsValid = false
    }

    fun isExpired(): Boolean {
        return isExpired
    }

    val isSubstituted: Boolean
        get() = originalWeather.source != null

    fun readJson(json: JsonObject?) {
        // Invalidates first, so even a null input, which clears everything, leaves the object
        // needing apply(); readJson itself never dispatches onChange.
        invalidate()
        if (json == null) {
            clear()
            return
        }
        temperature.reflectJson(JsonUtils.getObjectByPath(json, "temperature"))
        // Only the custom feels-like value is read from JSON; the computed value is derived from
        // temperature, humidity and wind during validation.
        feelsLikeTemperature.customValue.reflectJson(JsonUtils.getObjectByPath(json, "feelsLike"))
        sky.reflectJson(JsonUtils.getObjectByPath(json, "sky"))
        wind.reflectJson(JsonUtils.getObjectByPath(json, "wind"))
        water.reflectJson(JsonUtils.getObjectByPath(json, "water"))
        humidity.reflectJson(JsonUtils.getObjectByPath(json, "humidity"))
        pressure.reflectJson(JsonUtils.getObjectByPath(json, "pressure"))
        visibility.raw.reflectJson(JsonUtils.getObjectByPath(json, "visibility"))
        ultraVioletIndex.reflectJson(JsonUtils.getObjectByPath(json, "ultraVioletIndex"))
        updateTime.reflectJson(JsonUtils.getObjectByPath(json, "updateTime"))
        // The provider and station ids are read from the id key inside nested provider and station
        // objects, which matches the key that writeJson passes to YoValue.
        providerId = JsonUtils.getString(JsonUtils.getObjectByPath(json, "provider"), "id")
        stationId = JsonUtils.getString(JsonUtils.getObjectByPath(json, "station"), "id")
        have = JsonUtils.hasContent(json)
        //	weather has error if it contains error object
        val errorObject = json["error"]
        var hasError = errorObject != null
        // Cleared first, so an error from an earlier read does not survive a later read that has
        // none.
        error = null
        if (hasError) {
            //have weather if JSON has at least 1 content element besides error
            have = json.entries.size > 1
            val errorJson = JsonUtils.getObjectByPath(json, "error")
            val id = JsonUtils.getString(errorJson, "id")
            // An error object without an id throws after all parts have already been read, leaving
            // the object partly updated and still invalid.
            if (id == null) {
                throw NullPointerException("id is null")
            } else {
                val message = JsonUtils.getString(errorJson, "message")
                error = RsError(id, message)
            }
        }
    }

    fun setContent(w: MomentWeather) {
        // Values are copied into this object's own part instances rather than taking w's objects,
        // so the links from feelsLikeTemperature, dewPoint and visibility to those instances stay
        // intact.
        invalidate()
        temperature.setNumber(w.temperature)
        feelsLikeTemperature.setContent(w.feelsLikeTemperature)
        sky.setContent(w.sky)
        wind.setContent(w.wind)
        water.setContent(w.water)
        humidity.setNumber(w.humidity)
        pressure.setContent(w.pressure)
        // Visibility is cleared, given w's raw value and validated at once, unlike the other
        // derived parts, which wait for apply().
        visibility.clear()
        visibility.raw.set(w.visibility.raw)
        visibility.validate()
        ultraVioletIndex.setNumber(w.ultraVioletIndex)
        source = w.getSource()
        stationId = w.stationId
        updateTime.setDate(w.updateTime)
        have = w.have
        // A non-null error is passed through the RsError constructor, so this object holds its own
        // RsError instance rather than w's.
        error = if (w.error != null) RsError(w.error!!) else null
    }

    fun setError(error: RsError) {
        // Stores a new RsError built from the argument rather than the argument itself.
        this.error = RsError(error)
        invalidate()
    }

    fun setExpired(isExpired: Boolean) {
        this.isExpired = isExpired
        invalidate()
    }

    fun setSource(source: String?) {
        this.source = source
        invalidate()
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // Only parts whose isProvided is true are listed, one per line, with sky and wind indented
        // under their own headings, and the text ends with an extra blank line. A "no weather"
        // line comes first when have is false.
        if (!have) {
            builder.append("no weather")
            builder.append("\n")
        }
        if (temperature.isProvided) {
            if (temperature.value.isNaN()) {
                Log2.error("nan")
            }
            builder.append("temperature: " + temperature.value.roundToInt())
            builder.append("\n")
        }
        if (feelsLikeTemperature.isProvided) {
            builder.append("feels like: " + feelsLikeTemperature.value.roundToInt())
            builder.append("\n")
        }
        // These local vals, typed as YoDataEntity, shadow the fields of the same names for the
        // rest of the method; the visibility one is the raw value, not the derived visibility.
        val sky: YoDataEntity = sky
        if (sky.isProvided) {
            builder.append("sky:\n" + StringUtil.indent("" + sky.toString()))
            builder.append("\n")
        }
        val wind: YoDataEntity = wind
        if (wind.isProvided) {
            builder.append("wind:\n" + StringUtil.indent("" + wind.toString()))
            builder.append("\n")
        }
        val water: YoDataEntity = water
        if (water.isProvided) {
            builder.append("water: $water")
            builder.append("\n")
        }
        val humidity: YoDataEntity = humidity
        if (humidity.isProvided) {
            builder.append("humidity: $humidity")
            builder.append("\n")
        }
        val pressure: YoDataEntity = pressure
        if (pressure.isProvided) {
            builder.append("pressure: $pressure")
            builder.append("\n")
        }
        val dewPoint: YoDataEntity = dewPoint
        if (dewPoint.isProvided) {
            builder.append("dew point: $dewPoint")
            builder.append("\n")
        }
        val visibility: YoDataEntity = visibility.raw
        if (visibility.isProvided) {
            builder.append("visibility: $visibility")
            builder.append("\n")
        }
        val ultraVioletIndex: YoDataEntity = ultraVioletIndex
        if (ultraVioletIndex.isProvided) {
            builder.append("uv:$ultraVioletIndex")
            builder.append("\n")
        }
        if (error != null) {
            builder.append("error: " + error.toString())
            builder.append("\n")
        }
        if (source != null) {
            builder.append("source: " + source.toString())
            builder.append("\n")
        }
        val updateTime: YoDataEntity = updateTime
        if (updateTime.isProvided) {
            builder.append("update time:$updateTime")
            builder.append("\n")
        }
        builder.append("\n")
        return builder.toString()
    }

    /**
     * Writes into an org.json object. link is added only when set, source and error are not
     * written, and provider and station go through YoValue with the key id.
     */
    fun writeJson(jo: JSONObject?) {
        if (link != null) {
            JsonHelper.put(jo, "link", link!!.toJson())
        }
        JsonHelper.put(jo, "sky", sky.toJson())
        JsonHelper.put(jo, "temperature", temperature.toJson())
        JsonHelper.put(jo, "wind", wind.toJson())
        JsonHelper.put(jo, "water", water.toJson())
        JsonHelper.put(jo, "humidity", humidity.toJson())
        JsonHelper.put(jo, "pressure", pressure.toJson())
        JsonHelper.put(jo, "visibility", visibility.raw.toJson())
        JsonHelper.put(jo, "ultraVioletIndex", ultraVioletIndex.toJson())
        JsonHelper.put(jo, "updateTime", updateTime.toJson())
        JsonHelper.put(jo, "provider", YoValue(providerId, "id").toJson())
        JsonHelper.put(jo, "station", YoValue(stationId, "id").toJson())
    }

    /**
     * Uses the same keys and layout as the JSONObject overload, built as a map of kotlinx
     * JsonElements.
     */
    fun writeJson(map: MutableMap<String, JsonElement>) {
        if (link != null) {
            map["link"] = link!!.toJsonObject()
        }
        JsonUtils.putObject(map, "sky", sky.toJsonObject())
        JsonUtils.putObject(map, "temperature", temperature.toJsonObject())
        JsonUtils.putObject(map, "wind", wind.toJsonObject())
        JsonUtils.putObject(map, "water", water.toJsonObject())
        JsonUtils.putObject(map, "humidity", humidity.toJsonObject())
        JsonUtils.putObject(map, "pressure", pressure.toJsonObject())
        JsonUtils.putObject(map, "visibility", visibility.raw.toJsonObject())
        JsonUtils.putObject(map, "ultraVioletIndex", ultraVioletIndex.toJsonObject())
        JsonUtils.putObject(map, "updateTime", updateTime.toJsonObject())
        JsonUtils.putObject(map, "provider", YoValue(providerId, "id").toJsonObject())
        JsonUtils.putObject(map, "station", YoValue(stationId, "id").toJsonObject())
    }

    companion object: KSerializer<MomentWeather> {
        const val CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS = 0.5f
        const val DEFAULT_CLOUD_TRANSITION_TIME_HOURS = 0.5f

        /**
         * Declares every element as an optional JsonElement, while serialize and deserialize build
         * and read the JsonObject by hand instead of going element by element.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("yo.lib.model.weather.model.MomentWeather") {
            element("temperature", JsonElement.serializer().descriptor, isOptional = true)
            element("sky", JsonElement.serializer().descriptor, isOptional = true)
            element("wind", JsonElement.serializer().descriptor, isOptional = true)
            element("water", JsonElement.serializer().descriptor, isOptional = true)
            element("humidity", JsonElement.serializer().descriptor, isOptional = true)
            element("pressure", JsonElement.serializer().descriptor, isOptional = true)
            element("visibility", JsonElement.serializer().descriptor, isOptional = true)
            element("ultraVioletIndex", JsonElement.serializer().descriptor, isOptional = true)
            element("updateTime", JsonElement.serializer().descriptor, isOptional = true)
            element("stationId", JsonElement.serializer().descriptor, isOptional = true)
        }

        override fun serialize(encoder: Encoder, value: MomentWeather) {
            // Any encoder that is not a JsonEncoder is rejected with a SerializationException.
            val json = encoder as? JsonEncoder ?: throw SerializationException("This class can be saved only by Json")
            // The source, provider and station keys are spread in only when non-null, so they
            // never hold JSON null, while the other nine keys are always present. Unlike
            // writeJson, provider and station are plain strings here, not nested objects.
            json.encodeJsonElement(JsonObject(mutableMapOf<String, JsonElement>(
                "temperature" to json.json.encodeToJsonElement(YoNumber.Companion, value.temperature),
                "sky" to json.json.encodeToJsonElement(WeatherSky.Companion, value.sky),
                "wind" to json.json.encodeToJsonElement(Wind.Companion, value.wind),
                "water" to json.json.encodeToJsonElement(Water.Companion, value.water),
                "humidity" to json.json.encodeToJsonElement(YoNumber.Companion, value.humidity),
                "pressure" to json.json.encodeToJsonElement(Pressure.Companion, value.pressure),
                "visibility" to json.json.encodeToJsonElement(SmartVisibility.Companion, value.visibility),
                "ultraVioletIndex" to json.json.encodeToJsonElement(YoInt.Companion, value.ultraVioletIndex),
                *(if (value.source != null) arrayOf("source" to json.json.encodeToJsonElement(String.serializer(), value.source!!)) else emptyArray()),
                "updateTime" to json.json.encodeToJsonElement(YoDate.Companion, value.updateTime),
                *(if (value.providerId != null) arrayOf("provider" to json.json.encodeToJsonElement(String.serializer(), value.providerId!!)) else emptyArray()),
                *(if (value.stationId != null) arrayOf("station" to json.json.encodeToJsonElement(String.serializer(), value.stationId!!)) else emptyArray())
            )))
        }

        override fun deserialize(decoder: Decoder): MomentWeather {
            val jsonDecoder = decoder as? JsonDecoder ?: throw SerializationException("This class can be loaded only by Json")
            // A top-level value that is not a JSON object fails with a SerializationException.
            val jsonObject = jsonDecoder.decodeJsonElement() as? JsonObject ?: throw SerializationException("Expected JsonObject")
            val weather = MomentWeather()
            val json = jsonDecoder.json
            // getValue throws NoSuchElementException when any of the nine always-written keys is
            // missing. source, provider and station instead fall back to JsonNull and decode to
            // null.
            weather.temperature = json.decodeFromJsonElement(YoNumber.Companion, jsonObject.getValue("temperature"))
            weather.sky = json.decodeFromJsonElement(WeatherSky.Companion, jsonObject.getValue("sky"))
            weather.wind = json.decodeFromJsonElement(Wind.Companion, jsonObject.getValue("wind"))
            weather.water = json.decodeFromJsonElement(Water.Companion, jsonObject.getValue("water"))
            weather.humidity = json.decodeFromJsonElement(YoNumber.Companion, jsonObject.getValue("humidity"))
            weather.pressure = json.decodeFromJsonElement(Pressure.Companion, jsonObject.getValue("pressure"))
            weather.visibility = json.decodeFromJsonElement(SmartVisibility.Companion, jsonObject.getValue("visibility"))
            // The decoded visibility must be linked to the decoded sky, as the init block does for
            // the default parts.
            weather.visibility.sky = weather.sky
            weather.ultraVioletIndex = json.decodeFromJsonElement(YoInt.Companion, jsonObject.getValue("ultraVioletIndex"))
            weather.source = json.decodeFromJsonElement(String.serializer().nullable, jsonObject["source"] ?: JsonNull)
            weather.updateTime = json.decodeFromJsonElement(YoDate.Companion, jsonObject.getValue("updateTime"))
            weather.providerId = json.decodeFromJsonElement(String.serializer().nullable, jsonObject["provider"] ?: JsonNull)
            weather.stationId = json.decodeFromJsonElement(String.serializer().nullable, jsonObject["station"] ?: JsonNull)
            // The constructor built these over the default temperature, humidity and wind that
            // were just replaced, so they are rebuilt here over the decoded instances.
            weather.feelsLikeTemperature = FeelsLikeTemperature(weather.temperature, weather.humidity, weather.wind)
            weather.dewPoint = DewPoint(weather.temperature, weather.humidity)
            // validate is called rather than apply, so the result is marked valid and no onChange
            // event fires during decoding.
            weather.validate()
            return weather
        }

        fun serializer(): KSerializer<MomentWeather> {
            // Returns the companion itself, which acts as the serializer.
            return MomentWeather.Companion
        }
    }
}
