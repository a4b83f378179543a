/*
 * One shared instance, reached through geti, whose tasks post lambdas to a Handler on the main
 * looper. Each task runs later on the main thread, never inside add itself, even when add is
 * called from the main thread.
 */
package common.core

import android.os.Handler
import android.os.Looper

/** The main thread's loop: [tasks] run after what the loop has queued now. */
class MainLoop private constructor() {
    val tasks = Tasks()

    class Tasks {
        private val handler = Handler(Looper.getMainLooper())

        fun add(task: () -> Unit) {
            handler.post(task)
        }
    }

    companion object {
        private val instance = MainLoop()

        @JvmStatic
        fun geti(): MainLoop = instance
    }
}
