/*
 * Holds one location's data as received from the server: name, path, coordinates, time zone,
 * season map, station, provider ids and the landscapes offered for it. readJson or readServerNode
 * fills the fields from a JSON object, writeJson writes them back under keys that reading accepts,
 * and copy or setContent duplicate another instance. The getters and most methods first pass
 * through assertThread, which defers to an optional ThreadController until seal() is called.
 * setStationInfo, setProviderId and discardDigest raise the isInvalid flag when they change
 * something, and apply() lowers it again.
 */
package yo.lib.model.location

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import org.json.JSONException

import rs.lib.mp.DebugUtil
import rs.lib.mp.ErrorReporter
import rs.lib.mp.json.JsonUtils
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.thread.ThreadUtil
import rs.lib.mp.twilight.EarthPosition
import rs.lib.mp.time.TimeUtil

import yo.lib.model.location.climate.SeasonMap
import yo.lib.model.server.LandscapeServer

/**
 * Passing a JsonObject runs only readServerNode, so provider ids and station stay null until
 * readJson; without one, the lateinit fields stay unset until a read, setContent or copy fills
 * them.
 */
class ServerLocationInfo constructor(jo: JsonObject? = null) : Cloneable {
    private var myId: String? = null

    private lateinit var myName: String
    private lateinit var myPath: String
    private var myCityId: String? = null
    private var myCityDigest: String? = null

    private lateinit var myEarthPosition: EarthPosition

    /**
     * Starts at 0 and keeps its previous value whenever the parsed time zone is NaN.
     */
    private var myTimeZone: Float = 0.toFloat()

    private var myIcao: String? = null
    private var myDigest: String? = null
    private var myStationInfo: StationInfo? = null
    private var myFeatureCode: String? = null
    private var myCountryCode: String? = null
    private var myCurrentProviderId: String? = null
    private var myForecastProviderId: String? = null

    private var mySeasonMap: SeasonMap? = null
    private var myLandscapeId: String? = null
    private var myYrnoPath: String? = null
    private var myLandscapeItems: Array<LandscapeItem>? = null
    private var myThreadController: ThreadController? = null
    /**
     * Once true, assertThread stops checking threads; no method sets it back to false.
     */
    private var myIsSealed: Boolean = false
    /**
     * Raised by setStationInfo, setProviderId and discardDigest, cleared only by apply(); reads
     * and setContent leave it untouched. Marked transient so Java serialization skips it.
     */
    @Transient
    private var myIsInvalid: Boolean = false

    init {
        if (jo != null) {
            readServerNode(jo)
        }
    }

    val name: String
        get() {
            assertThread()
            return myName
        }

    val path: String
        get() {
            assertThread()
            return myPath
        }

    val earthPosition: EarthPosition
        get() {
            assertThread()
            return myEarthPosition
        }

    val timeZone: Float
        get() {
            assertThread()
            return myTimeZone
        }

    val seasonMap: SeasonMap?
        get() {
            assertThread()
            return mySeasonMap
        }

    /**
     * The ID of the landscape chosen for the location by default.
     */
    val landscapeId: String?
        get() {
            assertThread()
            return myLandscapeId
        }

    /**
     * Landscapes available for the location.
     */
    val landscapeItems: Array<LandscapeItem>?
        get() {
            assertThread()
            return myLandscapeItems
        }

    /**
     * Returns whether object was modified
     */
    val isInvalid: Boolean
        get() {
            assertThread()
            return myIsInvalid
        }

    val id: String?
        get() {
            assertThread()
            return myId
        }

    /**
     * City is district of the region if it is not empty
     */
    val cityId: String?
        get() {
            assertThread()
            return myCityId
        }

    val cityDigest: String?
        get() {
            assertThread()
            return myCityDigest
        }

    /**
     * readServerNode clears the city id when it equals the location id, so a location is never
     * reported as a district of itself.
     */
    val isDistrict: Boolean
        get() {
            assertThread()
            return myCityId != null
        }

    /**
     * ICAO station code
     */
    val icao: String?
        get() {
            assertThread()
            return myIcao
        }

    val digest: String?
        get() {
            assertThread()
            return myDigest
        }

    val stationInfo: StationInfo?
        get() {
            assertThread()
            return myStationInfo
        }

    val featureCode: String?
        get() {
            assertThread()
            return myFeatureCode
        }

    /** The geonames country code (ISO 3166 alpha-2), when the server gives it. */
    val countryCode: String?
        get() {
            assertThread()
            return myCountryCode
        }

    fun setTimeZone(timeZone: Float) {
        assertThread()
        this.myTimeZone = timeZone
    }

    fun setStationInfo(value: StationInfo?) {
        assertThread()
        // Same instance or same station id returns without invalidating, so a new object with an
        // equal id is not stored; setting null over an existing station clears it and invalidates.
        if (myStationInfo === value) return
        if (value != null && myStationInfo != null && myStationInfo!!.id == value.id) return
        myStationInfo = value
        myIsInvalid = true
    }

    fun setThreadController(threadController: ThreadController) {
        myThreadController = threadController
    }

    /**
     * Checks are skipped when sealed, when ThreadUtil reports no current thread, or when no
     * controller was set; otherwise the controller's checkThread decides.
     */
    private fun assertThread() {
        if (myIsSealed) return
        if (ThreadUtil.current() == null) return
        if (myThreadController == null) return
        myThreadController!!.checkThread()
    }

    fun seal() {
        myIsSealed = true
    }

    fun getProviderId(requestId: String): String? {
        assertThread()
        // "nowcasting" always yields a fixed provider and is not stored; unknown ids are reported
        // with their value and then throw.
        when (requestId) {
            "nowcasting" -> return "foreca-nowcasting"
            "forecast" -> return myForecastProviderId
            "current" -> return myCurrentProviderId
            else -> {
                ErrorReporter.setValue("requestId", requestId)
                throw IllegalArgumentException("requestId unexpected")
            }
        }
    }

    fun setProviderId(requestId: String, value: String?) {
        assertThread()
        // Calls getProviderId first, so an unknown id throws there; "nowcasting" returns silently
        // only when value equals its fixed provider, otherwise it reaches the else branch and
        // throws.
        if (getProviderId(requestId) == value) return
        when (requestId) {
            "forecast" -> {
                myForecastProviderId = value
                myIsInvalid = true
            }
            "current" -> {
                myCurrentProviderId = value
                myIsInvalid = true
            }
            else -> {
                ErrorReporter.setValue("requestId", requestId)
                throw IllegalArgumentException("requestId unexpected")
            }
        }
    }

    private fun getDefaultSeasonMapText(): String {
        assertThread()
        var text: String
        // Latitude 0 counts as northern; reads through the earthPosition getter, so the position
        // must already be assigned, as readServerNode does before calling this.
        text = if (earthPosition.latitude >= 0) {
            "03.10 spring/06.01 summer/10.01 autumn/11.05 winter"
        } else {
            "03.10 autumn/06.01 winter/08.01 spring/11.05 summer"
        }
        return text
    }

    /**
     * Reads all data from [jo]
     */
    fun readJson(jo: JsonObject): Boolean {
       assertThread()
        // Provider ids and station are replaced even when readServerNode returned false for
        // missing coordinates.
        val done: Boolean = readServerNode(jo)
        myCurrentProviderId = JsonUtils.getString(jo, "currentProviderId")
        myForecastProviderId = JsonUtils.getString(jo, "forecastProviderId")
        val stationObject: JsonObject? = JsonUtils.getObjectByPath(jo, "station")
        myStationInfo = StationInfo.fromJson(stationObject)
        return done
    }

    fun readServerNode(jo: JsonObject): Boolean {
        assertThread()
        myId = LocationUtil.normalizeId(JsonUtils.getString(jo, "id"))
        // A missing name or path throws here, after the id was already replaced.
        myName = JsonUtils.getString(jo, "name") ?: throw IllegalStateException("name is null")
        myPath = JsonUtils.getString(jo, "path") ?: throw IllegalStateException("path is null")
        myCityId = JsonUtils.getString(jo, "city")
        // Both sides are normalized for the comparison, e.g. id "123" with city "123" is reported
        // and the city dropped; a differing city id is kept as read.
        if (LocationUtil.normalizeId(myId) == LocationUtil.normalizeId(myCityId)) {
            ErrorReporter.setValue("cityId", myCityId)
            ErrorReporter.report(IllegalStateException("cityId matches regionId"))
            myCityId = null
        }
        myCityDigest = JsonUtils.getString(jo, "e_city_digest")
        val latitude: Float = JsonUtils.getFloat(jo, "latitude")
        val longitude: Float = JsonUtils.getFloat(jo, "longitude")
        val loaded: Boolean = !(java.lang.Float.isNaN(latitude) || java.lang.Float.isNaN(longitude))
        // Returning here leaves position, time zone, season map, icao, digests, codes and
        // landscapes at their earlier values.
        if (!loaded) return false
        myEarthPosition = EarthPosition(latitude, longitude)
        val tz: Float = TimeUtil.parseTimeZone(JsonUtils.getString(jo, "e_time_zone"))
        if (!java.lang.Float.isNaN(tz)) {
            myTimeZone = tz
        }
        // A missing season_map falls back to the hemisphere default chosen from the latitude just
        // stored.
        val seasonMapText = JsonUtils.getString(jo, "season_map") ?: getDefaultSeasonMapText()
        mySeasonMap = SeasonMap(seasonMapText)
        myIcao = JsonUtils.getString(jo, "icao_id")
        // "icao_id" wins; "icao" is read only when the first key is absent.
        if (myIcao == null) {
            myIcao = JsonUtils.getString(jo, "icao")
        }
        myYrnoPath = JsonUtils.getString(jo, "yrno_path")
        myDigest = JsonUtils.getString(jo, "e_digest")
        myFeatureCode = JsonUtils.getString(jo, "feature_code")
        myCountryCode = JsonUtils.getString(jo, "country_code")
        myLandscapeItems = readJsonLandscapes(JsonUtils.getObjectByPath(jo, "landscapes"))
        // The default landscape is the first item whose normalized geoname id equals this
        // location's id; with no match or no items, the earlier landscapeId stays.
        if (myLandscapeItems != null) {
            for (item in myLandscapeItems!!) {
                if (myId == item.geonameId) {
                    myLandscapeId = item.shortId
                    break
                }
            }
        }
        return true
    }

    private fun readJsonLandscapes(jo: JsonObject?): Array<LandscapeItem>? {
        assertThread()
        // A missing "l" node is reported and yields null, which clears landscapeItems.
        val landscapesElement: JsonElement? = JsonUtils.getElement(jo, "l")
        if (landscapesElement == null) {
            ErrorReporter.report(IllegalArgumentException("\"l\" node missing"))
            return null
        }
        var itemArray: JsonArray?
        if (landscapesElement is JsonArray) {
            itemArray = landscapesElement
        } else {
            // A single landscape object is wrapped into an array
            val jElements: MutableList<JsonElement> = ArrayList<JsonElement>()
            // A single object under "l" is wrapped so the loop below treats it as a one-item
            // array.
            jElements.add(landscapesElement as JsonObject)
            itemArray = JsonArray(jElements)
        }
        val landscapeItems: MutableList<LandscapeItem> = ArrayList<LandscapeItem>()
        val n: Int = itemArray!!.size
        for (i in 0 until n) {
            try {
                val itemObject: JsonObject = itemArray.get(i).jsonObject
                val item: LandscapeItem = LandscapeItem()
                item.shortId = JsonUtils.getString(itemObject, "id")
                item.name = JsonUtils.getString(itemObject, "name")
                item.geonameId = LocationUtil.normalizeId(JsonUtils.getString(itemObject, "geoname_id"))
                // Items without "v" get version 1.
                item.version = JsonUtils.getIntOrDefault(itemObject, "v", 1)
                val viewsArray: JsonArray? = JsonUtils.getArray(itemObject, "views")
                if (viewsArray != null) {
                    val views = arrayOfNulls<String>(viewsArray.size)
                    val nv: Int = viewsArray.size
                    for (j in 0 until nv) {
                        // Each view is taken as the plain string content of its JSON primitive.
                        views[j] = viewsArray.get(j).jsonPrimitive.content
                    }
                    item.views = views
                }
                landscapeItems.add(item)
            } catch (e: JSONException) {
                DebugUtil.logException(e)
                // One failing item abandons the whole list, not just that item.
                return null
            }
        }
        return landscapeItems.toTypedArray()
    }

    fun findLandscapeId(): String? {
        assertThread()
        val landscapeId = myLandscapeId
        // Without a default landscape, only the "AIRP" feature code gets a fallback id; otherwise
        // the stored short id is resolved through LandscapeServer.
        return if (landscapeId == null) {
            if ("AIRP" == myFeatureCode) "com.yowindow.airport" else null
        } else {
            LandscapeServer.resolvePhotoLandscapeUrl(landscapeId)
        }
    }

    /**
     * Copies all data from [ob] into this object.
     */
    fun setContent(ob: ServerLocationInfo) {
        // Copies data fields only: sealing, the invalid flag and the thread controller of this
        // object stay as they were.
        assertThread()
        myId = ob.myId
        myName = ob.myName
        myPath = ob.myPath
        myCityId = ob.myCityId
        myCityDigest = ob.myCityDigest
        myTimeZone = ob.myTimeZone
        myIcao = ob.myIcao
        myYrnoPath = ob.myYrnoPath
        myDigest = ob.myDigest
        myFeatureCode = ob.myFeatureCode
        myCountryCode = ob.myCountryCode
        myCurrentProviderId = ob.myCurrentProviderId
        myForecastProviderId = ob.myForecastProviderId
        myLandscapeId = ob.myLandscapeId
        // Array clone copies the array but shares the LandscapeItem objects with the source.
        myLandscapeItems = if (ob.myLandscapeItems != null) ob.myLandscapeItems!!.clone() else null
        myStationInfo = if (ob.myStationInfo != null) ob.myStationInfo!!.copy() else null
        myEarthPosition = ob.myEarthPosition.copy()
        mySeasonMap = if (ob.mySeasonMap != null) ob.mySeasonMap!!.copy() else null
    }

    private fun writeJsonLandscapes(jo: MutableMap<String, JsonElement>) {
        assertThread()
        // Without landscapes no "landscapes" key is written at all.
        if (myLandscapeItems == null) return
        val joLandscapes: MutableMap<String, JsonElement> = LinkedHashMap<String, JsonElement>()
        jo.put("landscapes", JsonObject(joLandscapes))
        val jlArray: MutableList<JsonElement> = ArrayList<JsonElement>()
        joLandscapes.put("l", JsonArray(jlArray))
        for (item in myLandscapeItems!!) {
            try {
                val jo: MutableMap<String, JsonElement> = LinkedHashMap<String, JsonElement>()
                JsonUtils.putString(jo, "id", item.shortId)
                JsonUtils.putString(jo, "name", item.name)
                JsonUtils.putString(jo, "geoname_id", item.geonameId)
                JsonUtils.putInt(jo, "v", item.version)
                val viewsArray: JsonArray?
                val views = item.views
                if (views != null) {
                    val jView: MutableList<JsonElement> = ArrayList<JsonElement>()
                    for (view in views) {
                        jView.add(JsonPrimitive(view))
                    }
                    viewsArray = JsonArray(jView)
                    JsonUtils.putElement(jo, "views", viewsArray)
                }
                jlArray.add(JsonObject(jo))
            } catch (e: Exception) {
                // A failing item is reported and skipped; the remaining items are still written.
                ErrorReporter.report(e)
            }
        }
    }

    fun writeJson(map: MutableMap<String, JsonElement>) {
        assertThread()
        JsonUtils.putString(map, "id", myId)
        JsonUtils.putString(map, "name", myName)
        JsonUtils.putString(map, "path", myPath)
        JsonUtils.putString(map, "city", myCityId)
        JsonUtils.putString(map, "e_city_digest", myCityDigest)
        // Coordinates are written as decimal strings, not JSON numbers.
        JsonUtils.putString(map, "latitude", java.lang.String.valueOf(myEarthPosition.latitude))
        JsonUtils.putString(map, "longitude", java.lang.String.valueOf(myEarthPosition.longitude))
        // Reads through the getter, so assertThread runs once more here.
        val timeZone: Float = this.timeZone
        JsonUtils.putString(map, "e_time_zone", TimeUtil.formatTimeZone(timeZone))
        if (mySeasonMap == null) DebugUtil.logError("mySeasonMap is null")
        JsonUtils.putString(map, "season_map", mySeasonMap.toString())
        // Written under "icao_id", the key readServerNode tries first.
        JsonUtils.putString(map, "icao_id", myIcao)
        JsonUtils.putString(map, "e_digest", myDigest)
        JsonUtils.putString(map, "feature_code", myFeatureCode)
        JsonUtils.putString(map, "country_code", myCountryCode)

        JsonUtils.putString(map, "currentProviderId", myCurrentProviderId)
        JsonUtils.putString(map, "forecastProviderId", myForecastProviderId)

        val stationInfo: StationInfo? = myStationInfo
        if (stationInfo != null) {
            val stationObject: MutableMap<String, JsonElement> = LinkedHashMap<String, JsonElement>()
            JsonUtils.putObject(map, "station", JsonObject(stationObject))
            stationInfo.writeJson(stationObject)
        }
        writeJsonLandscapes(map)
    }

    /**
     * Call after all data has read
     */
    fun apply() {
        assertThread()
        // Call once a caller has taken in the changes; the next setter change raises the flag
        // again.
        myIsInvalid = false
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone copies fields shallowly, so arrays, station, position and season map are
        // shared with the clone, unlike copy().
        return super.clone()
    }

    fun copy(): ServerLocationInfo {
        assertThread()
        // The new instance is unsealed, has no thread controller and starts with isInvalid false.
        val copy = ServerLocationInfo()
        copy.myId = myId
        copy.myName = myName
        copy.myPath = myPath
        copy.myCityId = myCityId
        copy.myCityDigest = myCityDigest
        copy.myTimeZone = myTimeZone
        copy.myIcao = myIcao
        copy.myYrnoPath = myYrnoPath
        copy.myDigest = myDigest
        copy.myFeatureCode = myFeatureCode
        copy.myCountryCode = myCountryCode

        copy.myCurrentProviderId = myCurrentProviderId
        copy.myForecastProviderId = myForecastProviderId

        copy.myLandscapeId = myLandscapeId
        copy.myLandscapeItems = if (myLandscapeItems != null) myLandscapeItems!!.clone() else null
        copy.myStationInfo = if (myStationInfo != null) myStationInfo!!.copy() else null
        copy.myEarthPosition = myEarthPosition.copy()
        copy.mySeasonMap = if (mySeasonMap != null) mySeasonMap!!.copy() else null
        return copy
    }

    /**
     * Clears the digest and marks the object as modified.
     */
    fun discardDigest() {
        assertThread()
        // Invalidation lets callers notice the change until apply() is called.
        myDigest = ""
        myIsInvalid = true
    }

    /**
     * Equality and hash use only shortId, so items with the same short id compare equal whatever
     * their name, version or views.
     */
    class LandscapeItem {
        @JvmField
        var shortId: String? = null
        @JvmField
        var name: String? = null
        var geonameId: String? = null
        @JvmField
        var version = 1
        @JvmField
        var views: Array<String?>? = null

        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (this === other) return true
            val item = other as LandscapeItem
            // Two distinct items with null short ids are never equal, e.g. two fresh
            // LandscapeItem() objects.
            return shortId != null && item.shortId != null && shortId == item.shortId
        }

        override fun hashCode(): Int {
            // Null short ids hash to 0, matching equals, which never treats them as equal except
            // by identity.
            return if (shortId != null) shortId!!.hashCode() else 0
        }
    }

    companion object {
        const val FEATURE_CODE_ADM = "ADM"
        const val FEATURE_CODE_AIRP = "AIRP"
        const val FEATURE_CODE_PPLX = "PPLX"
    }
}
