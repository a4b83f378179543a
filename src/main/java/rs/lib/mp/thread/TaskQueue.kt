/*
 * Gives ThreadController extra names: invokeLater always posts, even when called on the queue's
 * own thread, and getThreadGuard returns the queue itself.
 */
package rs.lib.mp.thread

import android.os.Looper

/**
 * A thread's queue of work: [invokeLater] runs work after what is queued now; [validate] checks the
 * caller is on the queue's thread.
 */
open class TaskQueue(looper: Looper) : ThreadController(looper) {
    fun invokeLater(f: () -> Unit) = post(f)

    fun validate() = checkThread()

    /** The queue's guard: its check() passes on the queue's thread only. */
    fun getThreadGuard(): ThreadController = this
}
