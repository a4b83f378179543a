/*
 * Collects work posted from any thread in a locked list and runs it as a batch when afterFrame is
 * called. isCurrentThread is true only on the thread given to the constructor. After dispose,
 * posts are dropped and the list stays empty.
 */
package app.render.target

import android.os.Looper
import rs.lib.mp.thread.ThreadController

/**
 * The thread a renderer draws on: work posted here runs there after the current frame.
 * While blocked, the renderer draws nothing.
 */
open class RenderTarget(val thread: Thread) : rs.lib.mp.thread.TaskQueue(Looper.getMainLooper()) {
    private val queue = ArrayList<Runnable>()
    private var disposed = false

    @Volatile
    var isBlocked = false

    /** The renderer that draws on this thread. */
    var renderer: app.render.gl.SceneRenderer? = null

    override fun isCurrentThread(): Boolean = Thread.currentThread() === thread

    override fun post(r: Runnable) {
        synchronized(queue) {
            if (!disposed) queue.add(r)
        }
    }

    /** Runs the work posted before this frame ended; work posted meanwhile waits for the next. */
    open fun afterFrame() {
        val tasks: List<Runnable>
        synchronized(queue) {
            // The list is copied and cleared under the lock and run outside it, so a task may post
            // again without blocking; that new post waits for the next afterFrame.
            tasks = ArrayList(queue)
            queue.clear()
        }
        for (r in tasks) r.run()
    }

    override fun dispose() {
        synchronized(queue) {
            disposed = true
            queue.clear()
        }
        super.dispose()
    }

    /** Counts one result that a background load will post back (Debug.pendingCallCount; the post decrements it). */
    fun acquire() {
        rs.lib.mp.Debug.pendingCallCount++
    }
}
