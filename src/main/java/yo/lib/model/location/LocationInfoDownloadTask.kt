/*
 * Downloads a location's server details as JSON and merges them into the shared
 * LocationInfoCollection, fetching the location's city as a second download when needed. doInit
 * adds the primary download, and its finish callback parses the "l" node into primaryLocationNode.
 * It then either starts a city download or goes straight to onDownloadFinish. onDownloadFinish
 * creates or updates the LocationInfo, passes a landscape to the city if the city has none, flags
 * new or newer landscapes, and adds a save task as a child of this composite. Each result is read
 * from the shared collection and written back to it on the main thread, which the constructor
 * checks.
 */
package yo.lib.model.location

import android.net.Uri

import java.util.ArrayList

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import engine.core.App
import engine.core.Log2
import rs.lib.json.JsonDownloadTask
import rs.lib.mp.ErrorReporter
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.JsonUtils
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent
import rs.lib.util.ObjectUtil
import rs.lib.mp.time.TimeUtil

import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.model.location.ServerLocationInfo.LandscapeItem
import yo.lib.model.server.LandscapeServer
import yo.lib.model.server.YoServer

class LocationInfoDownloadTask(
    val request: ServerLocationInfoRequest,
    private val locationManager: LocationManager
) : CompositeTask() {
    /**
     * Set by onPrimaryTaskSuccess before any city download starts, because onDownloadFinish always
     * reads the primary location from here, including when it is called from the city download's
     * success path.
     */
    private var primaryLocationNode: JsonObject? = null
    /**
     * Corresponding location info. Null until task is done.
     */
    var info: LocationInfo? = null
        private set
    /**
     * Copied onto each download task when that task is created, so it must be set before doInit
     * runs to take effect.
     */
    @JvmField
    var manual = false

    private var primaryTask: JsonDownloadTask? = null
    private var cityTask: JsonDownloadTask? = null
    /**
     * Used only in the exception message thrown when primaryLocationNode is missing.
     */
    private var onPrimaryTaskFinishCalled = false

    /**
     * Compares landscape items before and after a refresh. It does nothing when either list is
     * null, so a location created for the first time never flags anything. For example, an old
     * item at version 3 that comes back at version 4 gets starred, while the same version leaves
     * it unstarred.
     */
    private fun checkLandscapeUpdates(info: LocationInfo, oldLandscapeItems: Array<LandscapeItem>?) {
        val newLandscapeItems = info.serverInfo.landscapeItems
        if (newLandscapeItems == null || oldLandscapeItems == null) return
        val globalLandscapeInfos = LandscapeInfoCollection.getInstance()
        val oldLandscapeItemsList = oldLandscapeItems.toList()
        for (newLandscapeItem in newLandscapeItems) {
            val shortId = newLandscapeItem.shortId
            val id = LandscapeServer.resolvePhotoLandscapeUrl(shortId)
            var landscapeInfo = globalLandscapeInfos.getInfo(id)
            // Every new item gets a LandscapeInfo registered in the global collection, even when
            // it ends up neither starred nor disabled.
            if (landscapeInfo == null) {
                landscapeInfo = LandscapeInfo(id)
                globalLandscapeInfos.addInfo(landscapeInfo)
            }
            var updated = false
            val oldItemIndex = oldLandscapeItemsList.indexOf(newLandscapeItem)
            if (oldItemIndex != -1) {
                updated = oldLandscapeItems[oldItemIndex].version < newLandscapeItem.version
            } else {
                landscapeInfo.isLoaded = true

                val isHereAndNow = locationManager.resolveHomeId() == info.id
                if (isHereAndNow) {
                    landscapeInfo.isEnabled = false
                }
            }
            if (updated) {
                landscapeInfo.isStarred = true
            }
            landscapeInfo.validate()
        }
        LandscapeInfoCollection.getInstance().validate()
    }

    /**
     * The city request copies the background, force-update and client-item settings of the primary
     * request, so the server sees both downloads the same way.
     */
    private fun loadCityInfo(city: String) {
        val myRequest = ServerLocationInfoRequest(city)
        myRequest.isBackground = request.isBackground
        myRequest.isForceUpdate = request.isForceUpdate

        // A missing client item is only reported; the city download still proceeds.
        if (request.clientItem == null) ErrorReporter.report(IllegalStateException("myRequest.clientItem missing"))

        myRequest.clientItem = request.clientItem
        myRequest.isBackground = request.isBackground

        val task = JsonDownloadTask(createUrlRequest(myRequest))
        task.manual = manual
        task.userCanRetryAfterError = userCanRetryAfterError
        task.onFinishSignal.add(onCityTaskFinish)
        // The task is added to the composite and also started explicitly, because doInit has
        // already run and the composite will not start it on its own.
        add(task)
        task.start()
        cityTask = task
    }

    /**
     * If the city download was cancelled, the whole composite is cancelled too. If it failed, this
     * returns without calling onDownloadFinish, so info stays null.
     */
    private val onCityTaskFinish = EventListener<Event> { e: Event? ->
        val taskEvent = e as TaskEvent
        val downloadTask = taskEvent.task as JsonDownloadTask
        if (downloadTask.isCancelled) {
            if (!isCancelled) cancel()
            return@EventListener
        }
        if (!downloadTask.isSuccess) {
            return@EventListener
        }
        val mpJson = downloadTask.mpJson
        val json = mpJson?.jsonObject
        onCityTaskSuccess(json)
    }

    /**
     * Updates the city's LocationInfo in place with a full delta when it already exists, otherwise
     * creates and stores it. The result is passed to onDownloadFinish as the city.
     */
    private fun onCityTaskSuccess(q: JsonObject?) {
        val locationNode = JsonUtils.getNode(q, "l")
        if (q == null) throw IllegalStateException("""
     locationNode is null, myCityTask.url=${cityTask?.url}, json...
     $q
     """.trimIndent())

        val id = LocationUtil.normalizeId(JsonUtils.getString(locationNode, "id"))
        val collection = LocationInfoCollection.geti()
        var info = collection.get(id)
        if (info != null) {
            // modify existing
            info.serverInfo.readServerNode(locationNode)
            info.requestDelta().all = true
        } else {
            val serverInfo = ServerLocationInfo(locationNode)
            info = LocationInfo(serverInfo)
            collection.put(info)
        }
        onDownloadFinish(info)
    }

    /**
     * The primary location is updated or created in the same way as the city. The old landscape
     * items are captured before readServerNode overwrites them, so checkLandscapeUpdates can
     * compare versions.
     */
    private fun onDownloadFinish(city: LocationInfo?) {
        val node = primaryLocationNode
            ?: throw IllegalStateException("myPrimaryLocationNode is null, request=$request, myOnPrimaryTaskFinishCalled=${onPrimaryTaskFinishCalled}, myPrimaryTask.isSuccess()=${primaryTask?.isSuccess ?: "null"}")
        val id = LocationUtil.normalizeId(JsonUtils.getString(node, "id"))
        // A missing id only logs an error and returns, leaving info null and queuing no save.
        if (id == null) {
            Log2.error("LocationInfoDownloadTask.doFinish(), node.id is null", """
     request=$request, node...
     ${JsonUtils.toJsonString(node)}
     """.trimIndent())
            return
        }
        var info: LocationInfo?
        val collection = LocationInfoCollection.geti()
        info = collection.get(id)
        val oldLandscapeItems: Array<LandscapeItem>?
        if (info != null) {
            val serverInfo = info.serverInfo
            oldLandscapeItems = serverInfo.landscapeItems
            serverInfo.readServerNode(node)
            info.requestDelta().all = true
        } else {
            val serverInfo = ServerLocationInfo(node)
            info = LocationInfo(serverInfo)
            collection.put(info)
            oldLandscapeItems = null
        }
        this.info = info
        // A landscape id on the location moves to the city only when the city has none, and the
        // location's own id is then cleared. If the city already has one, both keep their values.
        if (city != null) {
            val landscapeId = info.landscapeId
            if (landscapeId != null) {
                if (city.landscapeId == null) {
                    city.landscapeId = landscapeId
                    info.landscapeId = null
                }
            }
        }
        checkLandscapeUpdates(info, oldLandscapeItems)
        info.apply()
        collection.apply()
        val list = ArrayList<LocationInfo>()
        list.add(info)
        if (city != null) list.add(city)
        // The save task is added as a child, so this composite finishes only after the location,
        // and the city if any, are saved.
        add(LocationInfoSaveTask(list))
    }

    private fun onPrimaryTaskSuccess(json: JsonObject?) {
        json ?: throw IllegalStateException("json is null")
        val locationNode = JsonUtils.getNode(json, "l")

        val id = LocationUtil.normalizeId(JsonUtils.getString(locationNode, "id"))
        if (id == null) {
            throw IllegalStateException("""
    id is null
    locationNode...
    ${JsonUtils.toJsonString(locationNode)}, json...
    $json
    """.trimIndent())
        }

        primaryLocationNode = locationNode
        val cityId = JsonUtils.getString(locationNode, "city")
        val cityDigest = JsonUtils.getString(locationNode, "e_city_digest")
        // A city missing from the collection must be downloaded first, so this returns and
        // onDownloadFinish runs from the city task's success. When the city exists but its digest
        // differs, the city download starts and the primary result is still finished below.
        if (cityId != null) {
            val cityInfo = LocationInfoCollection.geti().get(cityId)
            if (cityInfo == null) {
                loadCityInfo(cityId)
                return
            } else if (cityDigest != null) {
                // reload the city when its digest has changed
                if (!ObjectUtil.equals(cityInfo.serverInfo.digest, cityDigest)) {
                    loadCityInfo(cityId)
                }
            } else {
                Log2.warning("LocationInfoDownloadTask.onPrimaryTaskSuccess(), city digest missing",
                    "myRequest=$request")
            }
        }
        onDownloadFinish(null)
    }

    private val onPrimaryTaskFinish: AsyncTask.FinishCallback = object : AsyncTask.FinishCallback {

        // Failure returns without parsing, leaving info null. A success without JSON is reported
        // with the task's cancel flag and URL, and then onPrimaryTaskSuccess throws on the null.
        override fun onFinish(event: TaskEvent) {
            val downloadTask = event.task as JsonDownloadTask
            onPrimaryTaskFinishCalled = true
            if (!downloadTask.isSuccess) {
                return
            }
            if (downloadTask.mpJson == null){
                ErrorReporter.setValue("task.isCancelled()", downloadTask.isCancelled)
                ErrorReporter.setValue("task.getUri()", downloadTask.url)
                ErrorReporter.report(IllegalStateException("task.getJson() is null, though task is success"))
            }
            onPrimaryTaskSuccess(downloadTask.mpJson?.jsonObject)
        }

    }

    /**
     * The primary download is only added here. The CompositeTask runs it, while a city download is
     * started explicitly when it is needed.
     */
    override fun doInit() {
        val primaryTask = JsonDownloadTask(createUrlRequest(request))
        primaryTask.manual = manual
        primaryTask.userCanRetryAfterError = userCanRetryAfterError
        primaryTask.onFinishCallback = onPrimaryTaskFinish;
        add(primaryTask)
        this.primaryTask = primaryTask
    }

    companion object {
        /**
         * Builds the world request URL. An id takes precedence over coordinates, and with neither
         * the URL is still built without a location parameter. Force update appends the current
         * time as no_cache, so repeated forced requests get distinct URLs.
         */
        private fun createUrlRequest(serverInfoRequest: ServerLocationInfoRequest): String {
            val uri = YoServer.geti().formatBaseUrlForWorldRequest()
            // Servers below version 2 need full detail asked for explicitly.
            if (YoServer.geti().version < 2) {
                uri.append("&detail=full")
            }
            if (serverInfoRequest.id != null) {
                val encoded = Uri.encode(serverInfoRequest.id)
                uri.append("&id=")
                uri.append(encoded)
            } else if (serverInfoRequest.haveCoordinates()) {
                uri.append("&lat=")
                uri.append(LocationManager.formatEarthCoordinate(serverInfoRequest.latitude))
                uri.append("&lon=")
                uri.append(LocationManager.formatEarthCoordinate(serverInfoRequest.longitude))
            } else {
                Log2.severe("poor ServerLocationInfoRequest")
            }
            if (serverInfoRequest.isBackground) {
                uri.append("&background")
            }
            if (serverInfoRequest.isForceUpdate) {
                val time = TimeUtil.now()
                uri.append("&no_cache=")
                uri.append(time)
            }

            if (serverInfoRequest.isBackground) {
                uri.append("&background")
            }
            if (serverInfoRequest.clientItem != null) {
                uri.append("&citem=")
                uri.append(serverInfoRequest.clientItem)
            }
            uri.append("&output=json&format=2")
            return uri.toString()
        }
    }

    /**
     * Construction is only allowed on the main thread, which the shared collections touched later
     * rely on.
     */
    init {
        App.geti().mainThread.checkThread()
        setName("LocationInfoDownloadTask")
        setLabel("Loading location details...")
    }
}
