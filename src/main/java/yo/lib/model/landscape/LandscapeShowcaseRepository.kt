/*
 * Caches a landscape showcase (its entity plus groups) in memory and in the options database, and
 * keeps an index from landscape id to landscape info built from the groups' server info. Loading
 * goes from the dao to restoreServerGroupInfos, which parses stored JSON into each group's
 * serverInfo, then to updateLandscapeMap, which fills the index that getLandscapeInfo reads. The
 * cached showcase and the index are replaced together, either on first load or through saveAsync,
 * whose database write runs on a background task. requestUpdateTask hands out at most one
 * CheckShowcaseVersionTask at a time and forgets it once that task finishes.
 */
package yo.lib.model.landscape

import android.text.TextUtils
import com.google.gson.Gson
import engine.core.Log2
import rs.lib.mp.loader.RunnableTask
import rs.lib.mp.ErrorReporter
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.TaskEvent
import rs.lib.util.ObjectUtil
import yo.lib.model.database.OptionsDatabase
import yo.lib.model.landscape.api.showcase.model.ServerShowcaseInfo
import yo.lib.model.landscape.api.showcase.model.ShowcaseGroupInfo
import yo.lib.model.landscape.api.showcase.model.ShowcaseLandscapeInfo
import yo.lib.model.landscape.cache.GroupEntity
import yo.lib.model.landscape.cache.Showcase
import yo.lib.model.landscape.cache.ShowcaseEntity

class LandscapeShowcaseRepository {
    companion object {
        private const val LOG_TAG = "LandscapeShowcaseRepository"
        @JvmField
        var sIsEnabled = true
    }

    /**
     * In-memory cache. loadShowcase or retrieveShowcase set it only while it is empty, and after
     * that only saveAsync replaces it.
     */
    var showcase: Showcase? = null
        private set
    /**
     * Non-null only while a task handed out by requestUpdateTask hasn't finished; the finish
     * callback below resets it, so the next request creates a fresh task.
     */
    var updateTask: RunnableTask<Showcase>? = null
        private set
    private val onUpdateTaskFinished = object: AsyncTask.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            updateTask = null
        }
    }

    /**
     * Keyed by landscape id text and rebuilt from scratch on every updateLandscapeMap call.
     */
    private val myLandscapeMap = HashMap<String, ShowcaseLandscapeInfo>()

    private fun onSaveToDb(showcase: Showcase) {
        Log2.debug(LOG_TAG, "onSaveToDb")
        val database = OptionsDatabase.geti()
        val dao = database.showcaseDao()
        // writes the showcase and its groups in one transaction
        val transaction = Runnable {
            dao.update(showcase.entity)
            for (group in showcase.groups) {
                dao.update(group)
            }
        }
        database.runInTransaction(transaction)
    }

    /**
     * Used when the showcase row carries the whole server JSON. Each group looks up its info by
     * groupId, so a group absent from the JSON ends with a null serverInfo, which
     * updateLandscapeMap then skips. A parse failure is reported and swallowed, leaving the groups
     * and version fields as far as they got.
     */
    private fun readShowcaseJson(showcase: Showcase) {
        val groups = showcase.groups
        val gson = Gson()
        try {
            val serverInfo: ServerShowcaseInfo = gson.fromJson(showcase.entity.serverJson, ServerShowcaseInfo::class.java)
            val groupMap = serverInfo.groupMap()
            for (i in 0..groups.size - 1) {
                val entity = groups.get(i)
                entity.serverInfo = groupMap.get(entity.groupId)
            }
            // Version and total group count come from the server JSON and overwrite whatever the
            // entity held.
            showcase.entity.versionTimestamp = serverInfo.versionTimestamp
            showcase.entity.groupCount = serverInfo.totalGroupCount
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    /**
     * Showcase-level JSON wins: when it is present, per-group JSON is ignored. Otherwise each
     * group with non-empty JSON parses its own, and groups without it keep their current
     * serverInfo. A malformed group JSON throws out of this method, unlike the showcase-level
     * path.
     */
    private fun restoreServerGroupInfos(showcase: Showcase) {
        val usingServerJson = !TextUtils.isEmpty(showcase.entity.serverJson)
        Log2.verbose(LOG_TAG, "restoreServerGroupInfos: using server json %b", usingServerJson)
        if (usingServerJson) {
            readShowcaseJson(showcase)
            return
        }

        val groups = showcase.groups
        val gson = Gson()
        for (i in 0..groups.size - 1) {
            val entity = groups.get(i)
            if (!TextUtils.isEmpty(entity.serverJson)) {
                entity.serverInfo = gson.fromJson(entity.serverJson, ShowcaseGroupInfo::class.java)
            }
        }
    }

    /**
     * Synchronized so that two rebuilds can't interleave their clear and refill; a null showcase
     * leaves the index empty.
     */
    @Synchronized private fun updateLandscapeMap(showcase: Showcase?) {
        myLandscapeMap.clear()
        if (showcase == null) return
        val groups = showcase.groups
        for (i in 0..groups.size - 1) {
            val entity = showcase.groups.get(i)
            val serverInfo = entity.serverInfo
            // A group without serverInfo is flagged by the assertion, then skipped so the
            // remaining groups still get indexed.
            ObjectUtil.assertNotNull(serverInfo, "Server group info is null")
            if (serverInfo == null) continue
            val landscapes = serverInfo.landscapes
            for (j in 0..landscapes.size - 1) {
                val landscape = serverInfo.landscapes.get(j)
                // The key is the id converted to Long and back to decimal text, so callers of
                // getLandscapeInfo must pass that plain integer form.
                val id = landscape.id.toLong().toString()
                myLandscapeMap.put(id,landscape)
            }
        }
        Log2.debug(LOG_TAG, "updateLandscapeMap: size %d", myLandscapeMap.size)
    }

    /**
     * Reads the index without locking. Returns null until a showcase has been loaded or saved, or
     * when no group lists the id.
     */
    fun getLandscapeInfo(landscapeId: String): ShowcaseLandscapeInfo? {
        return myLandscapeMap.get(landscapeId)
    }

    /**
     * Always reads the database afresh and returns that copy. It installs the copy as the cache,
     * and rebuilds the index, only when nothing is cached yet, so it never replaces a showcase
     * that saveAsync has set.
     */
    fun loadShowcase(): Showcase? {
        val startTime = System.currentTimeMillis()
        val db = OptionsDatabase.geti()
        val dao = db.showcaseDao()
        val result = dao.showcaseWithGroups
        if (result != null) {
            restoreServerGroupInfos(result)
        }
        if (showcase== null) {
            updateLandscapeMap(result)
            showcase = result
        }
        Log2.debug(LOG_TAG, "loadShowcase: finished in %d ms", System.currentTimeMillis() - startTime)
        return result
    }

    /**
     * Main thread only. Returns the pending task if one exists instead of creating a second check;
     * this method does not start the task it returns.
     */
    fun requestUpdateTask(): RunnableTask<Showcase> {
        ObjectUtil.assertMainThread()
        Log2.info(LOG_TAG, "requestUpdateTask")
        val task = updateTask
        if (task != null) {
            if (!task.isRunning) {
                throw IllegalStateException("UpdateTask is running unexpectedly")
            }
            return task
        }

        // create
        val task2 = CheckShowcaseVersionTask(this)
        updateTask = task2
        task2.onFinishCallback = onUpdateTaskFinished
        return task2
    }

    /**
     * Synchronized lazy getter: the first call loads from the database, and later calls return the
     * cache even if the database has since changed.
     */
    @Synchronized
    fun retrieveShowcase(): Showcase? {
        if (showcase != null) {
            return showcase
        }
        showcase = loadShowcase()
        return showcase
    }

    /**
     * Main-thread entry point. With an empty cache the showcase and index are installed at once,
     * so readers see data before the write finishes. Otherwise they are swapped only after the
     * background database write, so the cache never runs ahead of the stored copy.
     */
    fun saveAsync(aShowcase: Showcase) {
        ObjectUtil.assertMainThread()
        Log2.verbose(LOG_TAG, "saveAsync: %s", aShowcase)
        val isCacheEmpty = showcase == null
        if (isCacheEmpty) {
            showcase = aShowcase
            updateLandscapeMap(aShowcase)
        }
        object: RunnableTask<Any>() {
            override fun doRun() {
                onSaveToDb(aShowcase)
                if (!isCacheEmpty) {
                    // Swapped together with myLandscapeMap, as an empty cache is filled above.
                    showcase = aShowcase
                    updateLandscapeMap(aShowcase)
                }
            }
        }.start()
    }

    /**
     * Background thread only. Writes just the showcase row and leaves the groups and the in-memory
     * cache unchanged.
     */
    fun update(entity: ShowcaseEntity) {
        Log2.verbose(LOG_TAG, "update: %s", entity)
        ObjectUtil.assertBackgroundThread()
        val db = OptionsDatabase.geti()
        val dao = db.showcaseDao()
        dao.update(entity)
    }

    /**
     * Background thread only. Changes only the JSON, the timestamp and the two flags (stored as 1
     * or 0) of the row whose group_id matches; no row is inserted if none matches.
     */
    fun update(entity: GroupEntity) {
        Log2.verbose(LOG_TAG, "update: %s", entity)
        ObjectUtil.assertBackgroundThread()
        val db = OptionsDatabase.geti()
        // In place: the dao's replace would give the row a new row id and read the group back last.
        db.openHelper.writableDatabase.execSQL("UPDATE showcase_group SET server_json = ?, timestamp = ?, is_new = ?, is_notified = ? WHERE group_id = ?",
            arrayOf<Any?>(entity.serverJson, entity.localInfo.timestamp, if (entity.localInfo.isNew) 1 else 0, if (entity.localInfo.isNotified) 1 else 0, entity.groupId))
    }
}
