/*
 * Takes a snapshot of infos as LocationInfoEntity rows and writes them all in one insertAll call
 * when the task runs.
 */
package yo.lib.model.location

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.lib.mp.json.JsonUtils
import rs.lib.mp.loader.RunnableTask

import yo.lib.model.database.OptionsDatabase
import yo.lib.model.location.database.LocationInfoEntity

/**
 * Saves the infos to the location database, each as its server info JSON under its id. The JSON
 * is taken at construction, on the infos' thread; the rows are written on the loader executor.
 */
class LocationInfoSaveTask(infos: List<LocationInfo>) : RunnableTask<Any>() {
    /**
     * Built while the object is constructed, so later changes to the infos never reach these rows;
     * info.id throws here when a server id is missing.
     */
    private val entities = infos.map { info ->
        val map = LinkedHashMap<String, JsonElement>()
        info.serverInfo.writeJson(map)
        val entity = LocationInfoEntity()
        entity.locationId = info.id
        entity.serverJson = JsonUtils.toJsonString(JsonObject(map))
        entity
    }

    override fun doRun() {
        // One DAO call, so all rows share one transaction; a row whose id is already stored
        // replaces the old one.
        OptionsDatabase.geti().locationInfoDao().insertAll(*entities.toTypedArray())
    }

    init {
        setName("LocationInfoSaveTask")
    }
}
