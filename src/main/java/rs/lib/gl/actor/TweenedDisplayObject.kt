/*
 * Wraps one display object in a container that places, scales, mirrors and depth-sorts it and
 * plays tween scripts on it. World coordinates and a depth value, position, go through an optional
 * Kicker mapper to give the screen x, y and scale, and sibling order follows position. Tweens run
 * one at a time through currentTween, with at most one queued in pendingTween. A ticker set with
 * setClock drives them through advance, and onDispose cancels them and sends a "disposed"
 * ActorLink on eventSignal.
 */
package rs.lib.gl.actor

import engine.core.Config
import rs.lib.Kicker
import rs.lib.mp.event.Signal
import rs.lib.gl.control.DisplayUtil
import engine.core.Log2
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point
import lib.core.script.Script
import rs.lib.time.Ticker

open class TweenedDisplayObject(c0: DisplayObject?) : DisplayObjectContainer() {
    var target: DisplayObject
    var autoDispose: Boolean = false
    var angle: Float = 0.0f
    var anchorX: Float = 0.0f
    var anchorY: Float = 0.0f
    var measuredWidth: Float = 0.0f
    var measuredHeight: Float = 0.0f
    var customWidth: Float = 0.0f
    var customHeight: Float = 0.0f
    var canInterrupt: Boolean = false

    /** Horizontal speed, in units of x per second. */
    @JvmField
    var vx: Float = 0.0f
    /**
     * Compared with state in updateTransform, where a mismatch while state is 1 or 2 inverts the
     * mirror sign.
     */
    private var targetState = 2
    open var state: Int = 2
        set(value) {
            // Equal values return early, so the transform is only recomputed on a real change and
            // no signal is sent here.
            if (field == value) {
                return
            }
            field = value
            updateTransform()
        }
    var currentTween: Script? = null
    private var pendingTween: Script? = null
    var mapper: Kicker? = null
    /**
     * The object's own scale; updateTransform multiplies it by the mapper scale and the mirror
     * sign before passing it to the base class.
     */
    private var scaleX2 = 1.0f
    private var scaleY2 = 1.0f

    var position: Float = 0.0f
        set(value) {
            if (field == value) return
            field = value
            val m = mapper
            // The screen x and y both depend on depth, so both are remapped when it changes; the
            // scale does too, hence the updateTransform at the end.
            if (m != null) {
                super.setX(m.mapX(worldX, value))
                super.setY(m.mapY(worldY, value))
            }
            if (needsSort) {
                sortByPosition()
            }
            updateTransform()
        }

    var worldX: Float = 0.0f
        set(value) {
            if (field == value) return
            field = value
            // The observer is told before the screen x moves, and also when no mapper is set.
            observer?.changed(this)
            val m = mapper
            if (m != null) {
                super.setX(m.mapX(value, position))
                return
            }
            super.setX(value)
        }

    var worldY: Float = 0.0f
        set(value) {
            if (field == value) return
            field = value
            observer?.changed(this)
            val m = mapper
            if (m != null) {
                super.setY(m.mapY(value, position))
                return
            }
            super.setY(value)
        }

    /**
     * The y before it is passed through the mapper.
     */
    protected val unmappedY: Float
        get() = worldY

    private val mapperListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            // Only y is recomputed when the mapper changes; x keeps its last mapped value until
            // worldX or position changes.
            val m = checkNotNull(mapper)
            super@TweenedDisplayObject.setY(m.mapY(unmappedY, position))
        }
    }
    private var flipped = false
    private var playing = true
    private var clock: Ticker? = null
    private var observer: ChangeObserver? = null

    private var needsSort: Boolean = false

    override fun setScaleX(value: Float) {
        scaleX2 = value
        updateTransform()
    }

    override fun setScaleY(value: Float) {
        scaleY2 = value
        updateTransform()
    }

    override fun getX(): Float {
        return super.getX()
    }

    override fun getY(): Float {
        return super.getY()
    }

    val direction: Int
        get() {
            // Only states 2 and 3 give 1; every other state, including 0 and 1, gives -1.
            val s = state
            if (s != 2 && s != 3) {
                return -1
            }
            return 1
        }

    var isFlipped: Boolean
        get() = flipped
        set(value) {
            if (flipped == value) return
            flipped = value
            updateTransform()
            // Unlike the state setter, a flip change also dispatches stateChangedSignal, after the
            // new scale is applied.
            stateChangedSignal.dispatch(null)
        }

    var eventSignal = Signal<ActorLink>()

    var baseX: Float
        get() = super.getX()
        set(value) = super.setX(value)

    fun setBaseY(value: Float) {
        super.setY(value)
    }

    val baseWidth: Float
        get() = super.getScaleX()
    val baseHeight: Float
        get() = super.getScaleY()

    var redrawSignal = Signal<Event>()
    var stateChangedSignal = Signal<Event>()

    private val clockListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            // The listener is only attached while a clock is set, so checkNotNull holds; ticks
            // that arrive after disposal are ignored.
            if (isDisposed) return
            val c = checkNotNull(getClock())
            advance(c.delta)
        }
    }

    val effectiveScale: Float
        get() {
            val m = mapper
            // The same factor updateTransform applies, without the object's own scale or the
            // mirror sign.
            return if (m != null) m.scaleAt(position) else 1.0f
        }

    init {
        // A null object is rejected at construction, so target is never null afterwards.
        target = c0 ?: throw RuntimeException("dob is null")
    }

    /**
     * Plays the tween at once, cancelling the running one.
     *
     * @param s
     */
    fun globalToLocal(s: Script) {
        playInternal(s, false)
    }

    /**
     * Plays the tween after the running one finishes, unless [canInterrupt] is set.
     *
     * @param s
     */
    fun localToGlobal(s: Script) {
        playInternal(s, true)
    }

    /**
     * Drops any pending tween, then either waits for the running tween or replaces it.
     *
     * @param tween
     * @param queued
     */
    private fun playInternal(tween: Script, queued: Boolean) {
        // Asking again for the tween that is already queued, or for the current one when none is
        // queued, does nothing.
        val pending = pendingTween
        if (pending != null) {
            if (pending === tween) return
        } else {
            if (currentTween === tween) return
        }
        val script = pendingTween
        if (script != null) {
            pendingTween = null
            // Any other queued tween is dropped and cancelled before the new request is handled,
            // so at most one tween is ever waiting.
            script.cancel()
        }

        val u = currentTween
        if (u != null && u.isRunning) {
            if (queued && !canInterrupt) {
                pendingTween = tween
            } else {
                // currentTween is cleared before cancel, so if cancelling fires the finish signal,
                // the finish listener sees a stale script and does not start anything.
                currentTween = null
                u.cancel()
                playTween(tween)
            }
            return
        }
        playTween(tween)
    }

    private val tweenFinishListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val u = (e as Script.ScriptEvent).script
            // Removes itself so each script's finish is handled once, then ignores scripts that
            // are no longer current.
            u.onFinishSignal.remove(this)
            if (currentTween !== u) return
            currentTween = null
            // A cancelled tween does not start the queued one; only a tween that finishes normally
            // does.
            if (u.isCancelled) return
            val script = pendingTween
            if (script != null) {
                pendingTween = null
                playTween(script)
            }
        }
    }

    private fun playTween(tween: Script) {
        val u = currentTween
        if (u != null) {
            // The listener is taken off before cancelling, so the old tween's finish cannot clear
            // the new currentTween or start the queue.
            u.onFinishSignal.remove(tweenFinishListener)
            currentTween = null
            u.cancel()
        }
        currentTween = tween
        tween.onFinishSignal.add(tweenFinishListener)
        // The new tween starts in the paused or playing state the object is in now.
        tween.setPlay(playing)
        tween.start()
    }

    fun refreshTween() {
        startPendingTween()
    }

    private fun startPendingTween() {
        // The redraw signal is sent on every call, even when nothing is queued.
        redrawSignal.dispatch(null)

        val script = pendingTween ?: return

        val u = currentTween
        if (u != null) {
            // A tween that is set but not running blocks the queue. A running one is cancelled,
            // and the queued tween only starts if the cancel cleared currentTween through the
            // finish listener.
            if (!u.isRunning) return

            u.cancel()
            if (currentTween != null) return
        }
        pendingTween = null
        playTween(script)
    }

    /**
     * Called after simulation time tick.
     *
     * @param t
     */
    open fun advance(t: Long) {
        // t is passed to the tween unchanged; the clock listener supplies the ticker's delta.
        currentTween?.tick(t)
    }

    override fun onInit() {
        // Target becomes a child only on init and is removed in onRelease, so its parent tracks
        // the container's life.
        addChild(target)
        if (needsSort) {
            sortByPosition()
        }
        super.onInit()
        // Mapper changes are only followed for the mapper set at init time, and onRelease removes
        // that subscription.
        mapper?.changed?.add(mapperListener)
    }

    val parentContainer: DisplayObjectContainer
        get() = target as DisplayObjectContainer

    override fun onDispose() {
        if (clock != null) {
            setClock(null)
        }
        if (pendingTween != null) {
            // The queued tween is dropped without being cancelled, while a running current tween
            // is cancelled.
            pendingTween = null
        }
        val u = currentTween
        if (u != null) {
            if (u.isRunning) u.cancel()

            currentTween = null
        }
        val e = ActorLink("disposed", this)
        eventSignal.dispatch(e)
    }

    override fun onRelease() {
        // Checks the parent first, so releasing twice or after target was moved elsewhere does not
        // call removeChild for a child that is not there.
        if (target.parent != null) removeChild(target)
        mapper?.changed?.remove(mapperListener)
        super.onRelease()
    }

    override fun onStageRemoved() {
        super.onStageRemoved()
        if (autoDispose && !isDisposed) {
            // With autoDispose, leaving the stage disposes the object once; isDisposed stops a
            // repeat.
            dispose()
        }
    }

    /**
     * Moves this object among its visible siblings so that ones with a higher position come first.
     */
    fun sortByPosition() {
        val k = parent ?: return
        val indexOf = k.children.indexOf(this)
        if (indexOf == -1) {
            Log2.error("child is not inside parent")
        }

        var index = indexOf
        var i = indexOf
        while (i != 0) {
            i--
            val child = k.getChildAt(i)
            // Hidden siblings are skipped, and so are plain objects whose height is NaN; other
            // plain objects use height as their position, as positionOf does.
            if (!child.isVisible) continue
            val otherPosition = if (child is TweenedDisplayObject) child.position else if (child.height.isNaN()) continue else child.height
            // Scans back past siblings with a lower position. With positions 5, 3 and this one at
            // 4, the scan stops at 5, so this moves to index 1 and the order becomes 5, 4, 3.
            if (!(position > otherPosition)) break
            index = i
        }
        val size = k.children.size
        var j = indexOf
        while (j != size - 1) {
            j++
            val child = k.getChildAt(j)
            if (!child.isVisible) continue
            val otherPosition = if (child is TweenedDisplayObject) child.position else if (child.height.isNaN()) continue else child.height
            // Scans forward past siblings with a higher position; equal positions stop both scans,
            // so ties keep their order.
            if (!(position < otherPosition)) break
            index = j
        }
        if (indexOf == index) return
        k.addChildAt(this, index)
    }

    private fun updateTransform() {
        var e = 1.0f
        val s1 = state != targetState && (state == 1 || state == 2)
        // mirrored when exactly one of the flip flag and the state change asks for it
        val sign = if (flipped && s1 || !flipped && !s1) 1 else -1
        val m = mapper
        if (m != null) {
            e = m.scaleAt(position)
        }
        // With scaleX2 2, mapper scale 0.5, flipped true and no state mismatch, sign is -1, giving
        // x scale -1 and y scale 1.
        super.setScaleX(scaleX2 * e * sign)
        super.setScaleY(scaleY2 * e)
    }

    fun resetLayout() {
        sortByPosition()
        updateTransform()
    }

    fun autoSize() {
        autoSizeAndHitArea()
    }

    /**
     * Sets x from a screen coordinate, unmapped through the mapper.
     */
    fun setMappedX(x: Float) {
        val m = mapper
        if (m != null) {
            // Turns a screen x back into world x for the current depth and assigns it through
            // worldX, so the observer is notified.
            worldX = m.unmapX(x, position)
            return
        }
        worldX = x
    }

    /**
     * Sets y from a screen coordinate, unmapped through the mapper.
     */
    fun setMappedY(y: Float) {
        val m = mapper
        if (m != null) {
            worldY = m.unmapY(y, position)
            return
        }
        worldY = y
    }

    open fun setUniformScale(q0: Float) {
        // Both axes get the same value, and getUniformScale returns the x value.
        val q = q0
        scaleY2 = q
        scaleX2 = q

        updateTransform()
    }

    open fun getUniformScale(): Float {
        return scaleX2
    }

    fun setTargetState(value: Int) {
        targetState = value
        updateTransform()
    }

    open fun setPlay(v: Boolean) {
        if (playing == v) return
        playing = v

        // Only the running tween is told; a queued one picks up the flag when playTween starts it.
        currentTween?.setPlay(v)

        // The hook is skipped while the stage is changing, but the flag and the running tween
        // still change.
        if (!isStageChanging) {
            onPlayChanged(v)
        }
    }

    protected open fun onPlayChanged(value: Boolean) {
    }

    protected fun getClock(): Ticker? {
        return clock
    }

    fun setClock(value: Ticker?) {
        val old = clock
        if (old === value) return
        // The listener moves from the old ticker to the new one, and null only detaches it.
        old?.onTick?.remove(clockListener)
        clock = value
        if (value == null) return
        value.onTick.add(clockListener)
    }

    fun setObserver(t: ChangeObserver) {
        if (observer !== t) {
            // A new observer is called at once with this object, so it starts with the current
            // state; setting the same observer again does nothing.
            observer = t
            t.changed(this)
        }
    }

    /**
     * Measures the bounds and sets a hit area centred on the object, at least as large as the given size.

     * @param autoWidth
     * *            minimum width for hit area, -1 for the default
     * *
     * @param autoHeight
     * *            minimum height for hit area, -1 for the default
     */
    fun autoSizeAndHitArea(autoWidth: Int = -1, autoHeight: Int = -1) {
        var autoWidth = autoWidth
        var autoHeight = autoHeight
        if (autoWidth == -1) {
            // With Config.uiScale 2 the minimum is 60. Bounds of 40 by 80 at uniform scale 2 give
            // a minimum of 30 in local units, so the hit area is the rectangle from -20, -40 sized
            // 40 by 80.
            autoWidth = (Config.uiScale * 30).toInt()
        }
        if (autoHeight == -1) {
            autoHeight = (Config.uiScale * 30).toInt()
        }

        val e = Point()
        DisplayUtil.instance.measureBounds(this, e)

        // The raw bounds are stored before the minimum is applied, so measuredWidth and
        // measuredHeight can be smaller than the hit area.
        measuredWidth = e.x
        measuredHeight = e.y

        e.x = e.x.coerceAtLeast(autoWidth / getUniformScale())
        e.y = e.y.coerceAtLeast(autoHeight / getUniformScale())

        hitArea = Rectangle(-e.x / 2.0f, -e.y / 2.0f, e.x, e.y)
    }

    fun setNeedsSortByPosition(value: Boolean) {
        if (needsSort == value) return

        // Only sets the flag; sorting then happens on each position change, on init, and in
        // resetLayout.
        needsSort = value
    }

    open val isPlaying: Boolean
        get() = playing

    companion object {
        @JvmStatic
        fun positionOf(dob: DisplayObject): Float {
            // Plain display objects use height as their depth, the same rule sortByPosition
            // applies to siblings.
            if (dob is TweenedDisplayObject) {
                return dob.position
            }
            return dob.height
        }
    }

    /** Speed along the depth (position), in position units per ms. */
    @JvmField
    var vz: Float = 0.0f

    /** Vertical speed (pixels per second), as vx is the horizontal one. */
    @JvmField
    var vy: Float = 0.0f
}
