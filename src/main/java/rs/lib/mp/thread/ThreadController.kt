/*
 * Pairs one Looper with a Handler and a list of posted work that has not run yet. Posted work can
 * be run early by flush, dropped by clear, or stopped for good by dispose. The companion object
 * gives each thread its own cached controller and starts worker threads, which their controller
 * quits on dispose.
 */
package rs.lib.mp.thread

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * Runs work on one thread: the main looper's, or a worker's that [createWorker] starts.
 */
open class ThreadController(val looper: Looper) {
    val handler = Handler(looper)
    /**
     * Set only by createWorker, so controllers from current or createGuard never quit their
     * looper.
     */
    private var worker: HandlerThread? = null

    var isDisposed = false
        private set

    open fun isCurrentThread(): Boolean = looper.isCurrentThread

    fun checkThread() {
        if (!isCurrentThread()) {
            throw IllegalStateException("Not on thread \"" + looper.thread.name + "\", current thread \"" + Thread.currentThread().name + "\"")
        }
    }

    /**
     * Accessed only inside synchronized blocks, because post and clear may be called from any
     * thread while runs happen on the looper's thread.
     */
    private val pending = ArrayList<Runnable>()

    /** Runs [r] later on this thread, also when called from it. Nothing runs after dispose. */
    open fun post(r: Runnable) {
        if (isDisposed) return
        val task = object : Runnable {
            override fun run() {
                // A run that is no longer listed was already run by flush or dropped by clear or
                // dispose, so it returns. Removing itself here also keeps flush from running it
                // twice.
                synchronized(pending) { if (!pending.remove(this)) return }
                if (!isDisposed) r.run()
            }
        }
        // Listed before posting, so the posted run always finds itself in the list.
        synchronized(pending) { pending.add(task) }
        handler.post(task)
    }

    /** Runs now, on this thread, what was posted and has not run yet. */
    fun flush() {
        // Called off the thread, it does nothing, so queued work never runs on a foreign thread.
        if (!isCurrentThread()) return
        while (true) {
            val task = synchronized(pending) { pending.firstOrNull() } ?: return
            // The Handler's copy is removed before running, so the same work does not run again
            // when the looper reaches it.
            handler.removeCallbacks(task)
            task.run()
        }
    }

    fun post(f: () -> Unit) = post(Runnable(f))

    /** Runs [f] later on this thread. */
    fun queue(f: () -> Unit) = post(f)

    fun check() = checkThread()

    /** Runs [f] at once when on this thread, else posts it. */
    fun invoke(f: () -> Unit) {
        if (isCurrentThread()) f() else post(f)
    }

    /** The same as [invoke]. */
    fun run(f: () -> Unit) = invoke(f)

    /** Runs [r] later on this thread. */
    fun runLater(r: rs.lib.mp.MpRunnable) = post(Runnable { r.run() })

    /** The same as [invoke]. */
    fun call(f: () -> Unit) = invoke(f)

    /** The same as [invoke]. */
    fun send(f: () -> Unit) = invoke(f)

    /** Runs [r] at once when on this thread, else posts it. */
    fun execute(r: Runnable) {
        if (isCurrentThread()) r.run() else post(r)
    }

    open fun dispose() {
        isDisposed = true
        // Drops every message of this Handler, delayed ones included; posts made by other
        // controllers on the same looper stay.
        handler.removeCallbacksAndMessages(null)
        synchronized(pending) { pending.clear() }
        worker?.quitSafely()
        worker = null
    }

    companion object {
        private val threadCurrent = ThreadLocal<ThreadController>()

        /** The controller of the calling thread, which must have a looper. */
        val current: ThreadController
            get() {
                var c = threadCurrent.get()
                if (c == null) {
                    // The first read on a thread builds its controller and caches it in the
                    // ThreadLocal; later reads on that thread return the same one.
                    c = ThreadController(Looper.myLooper() ?: throw IllegalStateException("No looper on thread \"" + Thread.currentThread().name + "\""))
                    threadCurrent.set(c)
                }
                return c
            }

        /** Starts a thread with its own looper. */
        @JvmStatic
        fun createWorker(name: String): ThreadController {
            val thread = HandlerThread(name)
            thread.start()
            // HandlerThread.getLooper waits until the started thread has prepared its looper, so
            // the controller gets a non-null looper.
            val controller = ThreadController(thread.looper)
            controller.worker = thread
            return controller
        }
    }

    /** A controller of the same thread whose posts are its own: clearing it leaves this one's alone. */
    fun createGuard(): ThreadController = ThreadController(looper)

    /** Drops what was posted and has not run yet. */
    fun clear() {
        // The list is copied and emptied in one synchronized block, and then each run is taken off
        // the Handler outside the lock.
        val tasks = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
        for (task in tasks) handler.removeCallbacks(task)
    }

    /** Runs [f] on this thread after [delayMs]. Nothing runs after dispose. */
    fun postDelayed(f: () -> Unit, delayMs: Long) {
        if (isDisposed) return
        // Delayed work is not kept in pending, so flush and clear never touch it; only dispose
        // drops it.
        handler.postDelayed({ if (!isDisposed) f() }, delayMs)
    }

    /** Runs [f] later on this thread. */
    fun runLater(f: () -> Unit) = post(f)

    /** Runs [f] later on this thread (post). */
    fun enqueue(f: () -> Unit) = post(f)
}
