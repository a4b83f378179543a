/*
 * Thread lookups and checks that throw nothing from current() on a thread without a looper.
 */
package rs.lib.mp.thread

import android.os.Looper

object ThreadUtil {
    /** The controller of the calling thread, null on a thread without a looper. */
    @JvmStatic
    fun current(): ThreadController? {
        // Checked first, because ThreadController.current throws on a thread without a looper.
        if (Looper.myLooper() == null) return null
        return ThreadController.current
    }

    @JvmStatic
    fun assertUiThread() {
        // Only the main looper's thread passes; a worker thread with its own looper still throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("Not UI thread, current thread \"" + Thread.currentThread().name + "\"")
        }
    }
}
