/*
 * Runs on the Worker's background thread and hands every model call to the main thread. runOnMain
 * posts a task factory to a main-looper Handler, then blocks on a latch until the task finishes or
 * 120 seconds pass. doWork gets a showcase, builds the exclusion set, picks an id with pickNext,
 * and waits for the download. It then posts onNextReady back to the main thread.
 */
package yo.host

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import engine.core.Log2
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.loader.RunnableTask
import yo.lib.gl.stage.landscape.LandscapeDownloadTask
import yo.lib.model.landscape.cache.Showcase
import yo.lib.model.repository.YoRepository
import yo.lib.model.server.LandscapeServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Fetches the next random landscape: RandomLandscape enqueues it as the unique work
 * "random_landscape_download" and takes the landscape in onNextReady() on the main thread.
 * The next landscape is picked at random from the showcase's landscapes that the licence opens
 * and that are not in the random landscape's history (nor the current or next one); it is
 * downloaded as the stage downloads a photo landscape (LandscapeDownloadTask). A failed download
 * ends as retry.
 */
class DownloadRandomLandscapeWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun doWork(): Result {
        val random = Host.geti().randomLandscapeController.randomLandscape
        // No showcase from the cache, the database or the server ends the run as a retry, not a
        // failure.
        val showcase = loadShowcase() ?: return Result.retry()
        // A set of nullable ids, so a null current or next id can be added without a check.
        val excluded = HashSet<String?>(random.history)
        excluded.add(random.currentId)
        excluded.add(random.nextId)
        val landscapeId = pickNext(showcase, excluded)
        Log2.log("random-landscape DownloadRandomLandscapeWorker.doWork(), next=$landscapeId")
        // Every open landscape is excluded: the work fails instead of retrying.
        if (landscapeId == null) return Result.failure()
        val task = runOnMain { LandscapeDownloadTask(landscapeId) }
        // A null task means the download did not finish within the timeout.
        if (task == null || !task.isSuccess) return Result.retry()
        // Posted and not awaited, so success is returned before onNextReady runs.
        mainHandler.post { random.onNextReady(landscapeId) }
        return Result.success()
    }

    /** The cached showcase, else the one in the database, else the server's. */
    private fun loadShowcase(): Showcase? {
        val repository = YoRepository.geti().showcaseRepository
        // A cached showcase ends the lookup without touching the main thread.
        repository.retrieveShowcase()?.let { return it }
        // The update task runs on the main thread. On a timeout or an empty result, whatever
        // showcase the repository holds at that point is returned, and that may be null.
        @Suppress("UNCHECKED_CAST")
        val task = runOnMain { repository.requestUpdateTask() } as RunnableTask<Showcase>?
        return task?.result ?: repository.showcase
    }

    /** Starts the task on the main thread and waits for it to finish; null when it does not in time. */
    private fun runOnMain(create: () -> AsyncTask): AsyncTask? {
        // A count of one, released by the finish signal or directly when the task has already
        // finished.
        val latch = CountDownLatch(1)
        // Written on the main thread and read here after await(); the latch's countDown/await
        // pairing makes that write visible to this thread.
        var task: AsyncTask? = null
        mainHandler.post {
            val t = create()
            task = t
            // The listener is added before start(), so a task that finishes inside start() still
            // releases the latch.
            t.onFinishSignal.addOnce { latch.countDown() }
            // A finished task is not restarted, and an already started one is only waited for. An
            // extra countDown on a released latch has no effect.
            if (t.isFinished) latch.countDown() else if (!t.isStarted) t.start()
        }
        // On a timeout the task keeps running on the main thread; only its result is dropped here.
        return if (latch.await(TIMEOUT_SEC, TimeUnit.SECONDS)) task else null
    }

    companion object {
        private const val TIMEOUT_SEC = 120L

        /** A one-time request that runs once the network is connected. */
        fun createRequestBuilder(): OneTimeWorkRequest.Builder {
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            return OneTimeWorkRequest.Builder(DownloadRandomLandscapeWorker::class.java).setConstraints(constraints)
        }

        /**
         * A landscape of the showcase that the licence opens (a group's first, a free one, or any
         * with an active licence) and that is not excluded, at random; null when none is left.
         */
        @JvmStatic
        fun pickNext(showcase: Showcase, excluded: Set<String?>): String? {
            // Read once per pick; while the trial is active, every landscape counts as open.
            val active = Host.geti().licenseManager.trialStatus.isActive
            val candidates = ArrayList<String>()
            for (group in showcase.groups) {
                val info = group.serverInfo ?: continue
                val landscapes = info.landscapes ?: continue
                for ((i, landscape) in landscapes.withIndex()) {
                    // A landscape's own isPremium overrides the group's when it is not null.
                    // Example, no active trial in a premium group: index 0 is open, index 1 is
                    // locked.
                    val locked = (landscape.isPremium ?: info.isPremium) && i != 0 && !active
                    // Exclusion is tested on the resolved photo landscape url, so the history and
                    // the current and next ids must hold resolved ids to match.
                    val id = LandscapeServer.resolvePhotoLandscapeUrl(landscape.id.toString())
                    if (!locked && id !in excluded) candidates.add(id)
                }
            }
            // A uniform pick over the list; an id listed in two groups is twice as likely.
            return if (candidates.isEmpty()) null else candidates[Random.nextInt(candidates.size)]
        }
    }
}
