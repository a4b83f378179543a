package yo.host

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import engine.core.Log2

/**
 * Fetches the next random landscape: RandomLandscape enqueues it as the unique work
 * "random_landscape_download" and takes the landscape in onNextReady() on the main thread.
 * Nothing in the code says how the server's next random landscape is chosen: until that is known
 * the work ends as failed, and the next RandomLandscape.seeCurrent() without a next landscape
 * enqueues it again.
 */
class DownloadRandomLandscapeWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        Log2.log("random-landscape DownloadRandomLandscapeWorker.doWork(), no way to choose the next landscape")
        return Result.failure()
    }

    companion object {
        /** A one-time request that runs once the network is connected. */
        fun createRequestBuilder(): OneTimeWorkRequest.Builder {
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            return OneTimeWorkRequest.Builder(DownloadRandomLandscapeWorker::class.java).setConstraints(constraints)
        }
    }
}
