/*
 * Schedules ticks with a Handler on the starting thread's looper, each one a delay after the
 * previous tick ran. Each tick is dispatched on onTick with the timer as its target. start,
 * setDelay and reset all go through schedule, which keeps at most one tick pending. doTick updates
 * delta and currentCount before listeners run.
 */
package rs.lib.mp.time

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Ticks every [delay] ms on the looper of the thread that starts it (the main looper when that
 * thread has none). With a [repeatCount] above 0 it stops by itself after that many ticks.
 */
class Timer @JvmOverloads constructor(delay: Long, var repeatCount: Int = 0) {
    val onTick = Signal<Event>()

    /**
     * A number unique to this timer, for logs.
     */
    val uin = ++lastUin
    val tickSignal: Signal<Event>
        get() = onTick
    val timerSignal: Signal<Event>
        get() = onTick

    private var delayMs: Long = delay

    fun getDelay(): Long = delayMs

    /** A running timer waits the new delay from now. */
    fun setDelay(value: Long) {
        delayMs = value
        if (running) schedule()
    }

    /**
     * Cleared only by reset; start keeps it.
     */
    var currentCount = 0
        private set

    private var running = false
    private var handler: Handler? = null
    private val tick = Runnable { doTick() }

    fun isRunning(): Boolean = running

    fun setRunning(value: Boolean) {
        if (value) start() else stop()
    }

    fun start() {
        if (running) return
        running = true
        lastTickTime = 0L
        startTime = SystemClock.uptimeMillis()
        // A new Handler is made on each start, so a restarted timer ticks on the looper of whoever
        // restarted it.
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        schedule()
    }

    fun stop() {
        if (!running) return
        running = false
        handler?.removeCallbacks(tick)
    }

    /** Counts from zero again; a running timer waits a full delay from now. */
    fun reset() {
        currentCount = 0
        if (running) schedule()
    }

    fun dispose() {
        stop()
        onTick.removeAll()
    }

    private fun schedule() {
        val h = handler ?: return
        // Removing first keeps a single tick pending when a running timer is rescheduled.
        h.removeCallbacks(tick)
        h.postDelayed(tick, delayMs)
    }

    private fun doTick() {
        if (!running) return
        val now = SystemClock.uptimeMillis()
        delta = if (lastTickTime == 0L) delayMs else now - lastTickTime
        lastTickTime = now
        currentCount++
        if (repeatCount > 0 && currentCount >= repeatCount) {
            // Reaching the count turns running false before the event, so listeners see the timer
            // stopped. Otherwise the next tick is queued before the event, and a stop from a
            // listener removes it.
            running = false
        } else {
            schedule()
        }
        val e = Event("tick")
        e.target = this
        onTick.dispatch(e)
    }

    /** The time (ms) between the last two ticks; the delay for a first tick. */
    var delta: Long = 0
        private set
    private var lastTickTime = 0L
    private var startTime = 0L

    /** The time (ms) since the timer last started; 0 before the first start. */
    fun getTime(): Long = if (startTime == 0L) 0L else SystemClock.uptimeMillis() - startTime

    companion object {
        private var lastUin = 0
    }
}
