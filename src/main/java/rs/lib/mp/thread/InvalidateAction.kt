/*
 * Merges repeated requests into one deferred run. invalidate sets a flag and posts once, apply
 * clears the flag and runs the action, and cancel or dispose drop the pending post.
 */
package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper

/**
 * Runs [action] once, later, on [looper] however often it is invalidated before that; [apply]
 * runs a pending action at once.
 */
class InvalidateAction @JvmOverloads constructor(
    private val action: Runnable,
    val name: String,
    looper: Looper = Looper.myLooper() ?: Looper.getMainLooper()
) {
    private val handler = Handler(looper)
    private val run = Runnable { apply() }
    /**
     * True from the first invalidate until apply or cancel; while it is true, further invalidates
     * post nothing.
     */
    private var invalid = false
    private var disposed = false

    fun invalidate() {
        if (invalid || disposed) return
        invalid = true
        handler.post(run)
    }

    fun apply() {
        if (!invalid) return
        // Cleared before the action runs, so an invalidate made from inside the action posts a
        // fresh run.
        invalid = false
        handler.removeCallbacks(run)
        action.run()
    }

    /** Drops a pending run. */
    fun cancel() {
        invalid = false
        handler.removeCallbacks(run)
    }

    fun dispose() {
        // After dispose, invalidate is ignored and apply finds nothing pending.
        disposed = true
        cancel()
    }
}
