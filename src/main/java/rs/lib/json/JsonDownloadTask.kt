/*
 * Runs an HttpDownloadTask for the url and, when it finishes, parses the text with both org.json
 * and kotlinx.serialization. The task ends with done only if both parses succeed; a download error
 * or a parse error ends it through errorFinish.
 */
package rs.lib.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import org.json.JSONException
import org.json.JSONObject
import rs.lib.mp.RsError
import rs.lib.mp.download.HttpDownloadTask
import rs.lib.mp.locale.LocaleManager
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.TaskEvent

/**
 * Downloads a url and parses the answer as a JSON object, both as org.json and as a kotlinx tree.
 */
open class JsonDownloadTask(val url: String) : AsyncTask() {
    /**
     * Copied into the download at start, so it must be set before start.
     */
    var manual = false
    var mpJson: JsonElement? = null
        private set
    var jsonObject: JSONObject? = null
        private set
    private var text: String? = null
    private var httpTask: HttpDownloadTask? = null

    override fun doStart() {
        val task = HttpDownloadTask(url)
        task.setManual(manual)
        task.setLabel(label)
        task.onFinishCallback = AsyncTask.FinishCallback { e: TaskEvent -> onHttpFinish(e.task as HttpDownloadTask) }
        httpTask = task
        task.start()
    }

    private fun onHttpFinish(task: HttpDownloadTask) {
        httpTask = null
        // A cancel on either side ends the callback without calling done or errorFinish.
        if (isCancelled || task.isCancelled) return
        val error = task.error
        if (error != null) {
            errorFinish(error)
            return
        }
        val result = task.result
        // Stored before parsing, so debugGetData returns the raw text even when parsing fails.
        text = result
        try {
            jsonObject = JSONObject(result)
            mpJson = Json.parseToJsonElement(result)
        } catch (e: JSONException) {
            errorFinish(RsError("loadError", LocaleManager.translate("Update error"), "json parse error: " + e.message))
            return
        } catch (e: IllegalArgumentException) {
            errorFinish(RsError("loadError", LocaleManager.translate("Update error"), "json parse error: " + e.message))
            return
        }
        done()
    }

    override fun doCancel() {
        httpTask?.cancel()
    }

    fun debugGetData(): String? = text
}
