package rs.lib.gl.view

import android.view.KeyEvent
import engine.core.App
import engine.core.Log2
import app.render.gl.AppKeyEvent
import app.render.gl.Engine
import rs.lib.mp.event.Signal
import app.render.util.animation.InterpolatorFactory
import rs.lib.animator.Animator
import rs.lib.animator.AnimationListener
import rs.lib.animator.Tween
import rs.lib.gl.control.DisplayUtil
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.util.NumberUtil
import kotlin.math.max
import kotlin.math.min

open class RsControl : DisplayObjectContainer() {
    /** Whether x positions are mirrored in right-to-left locales. */
    @JvmField
    var rtlMirroring = false

    @JvmField
    var currentWidth = 0f

    @JvmField
    protected var currentHeight: Float = 0f
    private var minX = 0f
    private var minY = 0f

    @JvmField
    var hitWidth = 0f

    @JvmField
    var hitHeight = 0f
    private var initialized = false

    @JvmField
    protected var childrenChanged = false

    @JvmField
    protected var redrawPending = false
    private var focusable = false

    @JvmField
    protected var pressed = false
    private var listening = false
    private var targetAlpha = 0f
    private var alphaAnimator: Tween? = null
    private var animationDuration = 500L
    private var layoutPending = true

    @JvmField
    var color = 0xFFFFFF

    @JvmField
    var targetX = Float.NaN

    @JvmField
    protected var targetY: Float = Float.NaN

    @JvmField
    protected var maxX = Int.MAX_VALUE.toFloat()
    private var maxY = Int.MAX_VALUE.toFloat()

    init {
        if (!threadGuard.isCurrentThread()) {
            throw RuntimeException("RsControll was created on the main thread")
        }
    }

    private val sizeEvent: Event = NamedControl(this)

    // Confirm keys pressed down go to onKeyDown, every other key event to onKeyUp
    private val keyListener = EventListener<Event> { e ->
        val n: AppKeyEvent = e as AppKeyEvent
        // Only a confirm key going down reaches onKeyDown; the release of that key and every other
        // key, in either direction, reaches onKeyUp.
        val isKeyDown = n.keyEvent.action == KeyEvent.ACTION_DOWN
        val keyCode = n.keyEvent.keyCode

        if (isKeyDown && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_BUTTON_A
                        || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR
                        || keyCode == KeyEvent.KEYCODE_ENTER)) {
            onKeyDown(n)
        } else {
            onKeyUp(n)
        }
    }
    /**
     * A cancelled fade must not hide the control, so the cancel sets a flag that swallows the end
     * event that follows it.
     */
    private val alphaListener = object : AnimationListener {
        private var cancelled = false

        override fun onAnimationEnd(animation: Animator) {
            if (cancelled) {
                cancelled = false
                return
            }
            // The control is hidden only when a fade runs to its end at zero alpha.
            val isZero = NumberUtil.isEqual(alpha, 0f)
            if (isZero) {
                setVisible3(false)
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }
    }

    @JvmField
    val initListeners = Signal<Any?>()

    @JvmField
    val sizeListeners = Signal<Event>()

    @JvmField
    val visibilityListeners = Signal<Event>()
    private val visibilityHandler: Event = NamedControl(this)
    private fun requestRedraw() {
        redrawPending = true
        requestUpdate()
    }

    /**
     * The key listener is kept on the stage only while the control is pressed; listening mirrors
     * what was last added, so the listener is never added or removed twice.
     */
    private fun updateFocusListener() {
        val g = stage
        if (g == null) return
        if (listening == pressed) return
        listening = pressed
        if (pressed) g.keySignal.add(keyListener) else g.keySignal.remove(keyListener)
    }

    open fun getWidth(): Float = currentWidth
    open fun getHeight(): Float = currentHeight
    open fun setWidth(value: Float) = setTargetX(value)
    open fun setHeight(value: Float) = setTargetY(value)

    /** Sets the current size within the min and max, as a layout does; redraw asks for a new layout. */
    fun setSize(width: Float, height: Float, redraw: Boolean) {
        applySize(width, height, redraw)
    }

    /** Lays the control out at once rather than in the next validation pass. */
    fun validateNow() {
        requestUpdate()
        refresh()
    }

    fun getVisible(): Boolean = isVisible
    protected fun applySize(newWidth: Float, newHeight: Float, redraw: Boolean): Boolean {
        // A set target wins over the clamp, and NaN means no target. With minX 0, maxX 100 and no
        // target, newWidth 150 gives 100 and newWidth -5 gives 0.
        val xx = if (!java.lang.Float.isNaN(this.targetX)) this.targetX else min(maxX, max(minX, newWidth))
        val yy = if (!java.lang.Float.isNaN(this.targetY)) this.targetY else min(maxY, max(minY, newHeight))
        var changed = false
        if (currentWidth != xx) {
            currentWidth = xx
            changed = true
        }
        if (currentHeight != yy) {
            currentHeight = yy
            changed = true
        }
        // The display object's size fields follow, as a stage's do.
        width = currentWidth
        height = currentHeight
        // Listeners hear only real size changes; a call that keeps the current size dispatches
        // nothing and returns false.
        if (changed) {
            if (redraw) {
                requestUpdate()
            }
            if (redraw) {
                requestRedraw()
            }
            sizeListeners.dispatch(sizeEvent)
        }
        return changed
    }

    fun setTarget(newX: Float, newY: Float) {
        targetX = newX
        targetY = newY
        // The target is stored first, so applySize takes it directly instead of clamping.
        applySize(newX, newY, true)
    }

    open fun invalidate() {
        refresh()
        onInvalidate.dispatch(null)
    }

    /** Told after each invalidate, so a container can lay the control out again. */
    @JvmField
    val onInvalidate = Signal<Event>()

    override fun setVisible3(value: Boolean) {
        // Listeners are told only when visibility actually changes.
        if (getVisible() == value) return
        super.setVisible3(value)
        visibilityListeners.dispatch(visibilityHandler)
    }

    protected fun applyLayout() {
        onLayout()
    }

    /** Sizes the control (currentWidth by currentHeight) and lays it out again. */
    open fun setSize(w: Float, h: Float) {
        applySize(w, h, true)
    }

    /** Lays the control out now (after a text or skin change), so its size can be read. */
    open fun validate() {
        applyLayout()
    }

    override fun onDispose() {
        // The tween is finished before it is cancelled so its last value is applied before it is
        // dropped.
        alphaAnimator?.apply {
            end()
            cancel()
            alphaAnimator = null
        }
        super.onDispose()
    }

    fun getCurrentHeight(): Float = currentHeight

    fun setFocusable(value: Boolean) {
        if (focusable == value) return
        focusable = value
        if (stage != null) {
            val g = checkNotNull(stage)
            (g.displayController.signals as FocusNavigator).registerControl(this, value)
        }
    }

    fun getCurrentWidth(): Float = currentWidth

    /** Whether the control takes touches. */
    open fun setEnabled(enabled: Boolean) {
        setMouseEnabled(enabled)
    }

    override fun onStageAdded() {
        // init() runs at most once; re-adding the control to a stage only schedules an update and
        // registers focus again.
        if (!initialized) {
            init()
        }
        requestUpdate()
        if (focusable) {
            val g = checkNotNull(stage)
            (g.displayController.signals as FocusNavigator).registerControl(this, true)
        }
        updateFocusListener()
    }

    private var initializeDone = false

    fun init() {
        if (!threadGuard.isCurrentThread()) {
            throw RuntimeException("RsControll was created on the main thread")
        }
        // A second call is logged and ignored, so onInitialize and initListeners run once per
        // control.
        if (initialized) {
            Log2.log("RsControl.init() control is already initialized(), skipped, control=$this")
            return
        }
        val g = checkNotNull(Engine.lastCreated.getStage())
        (g.displayController.events as HandlerRegistry).dispatch(this)
        // The flag is set before onInitialize, so an init() call from inside onInitialize returns
        // early.
        initialized = true
        onInitialize()
        initializeDone = true
        initListeners.dispatch(null)
    }

    override fun onStageRemoved() {
        val g = checkNotNull(stage)
        // The key listener is removed here, or the stage would keep sending key events to a
        // control it no longer holds.
        if (listening) {
            g.keySignal.remove(keyListener)
            listening = false
        }
        if (focusable) {
            (g.displayController.signals as FocusNavigator).registerControl(this, false)
        }
    }

    open fun requestUpdate() {
        // Clearing layoutPending lets the next refresh() run the layout; refresh sets it again, so
        // one request yields at most one layout pass.
        layoutPending = false
        // Off stage nothing is scheduled, but the cleared flag still lets a later refresh lay out
        // once the control is on a stage.
        if (stage == null) return
        threadGuard.checkThread()
        val g = checkNotNull(stage)
        (g.displayController as UiManager).scheduleValidation(this)
    }

    fun setMaxX(value: Float) {
        if (NumberUtil.isEqual(maxX, value)) return
        maxX = value
        requestUpdate()
    }

    open fun markChildrenChanged() {
        childrenChanged = true
        requestUpdate()
    }

    fun setMinY(value: Float) {
        if (NumberUtil.isEqual(minY, value)) return
        minY = value
        requestUpdate()
    }

    val isFocused: Boolean
        get() {
            val g = checkNotNull(stage)
            val f = (g.displayController.signals as FocusNavigator).focused
            return DisplayUtil.instance.isAncestor(this, f)
        }

    /** The least width the control takes (setMinX). */
    open fun setMinWidth(value: Float) = setMinX(value)

    /** The least height the control takes (setMinY). */
    fun setMinHeight(value: Float) = setMinY(value)

    fun setMinX(value: Float) {
        if (NumberUtil.isEqual(minX, value)) return
        minX = value
        requestUpdate()
    }

    open val isPressed: Boolean
        get() = pressed

    fun fadeToAlpha(value: Float) {
        val animator = alphaAnimator
        run {
            // A running fade is stopped before a new one starts; its listener then ignores the end
            // event that follows.
            if (animator != null && animator.isRunning) {
                animator.cancel()
            }
        }
        run {
            if (targetAlpha != value) {
                targetAlpha = value
            }
        }
        if (NumberUtil.isEqual(targetAlpha, alpha)) {
            // Nothing to fade: the control is only shown or hidden as a finished fade leaves it.
            setVisible3(!NumberUtil.isEqual(targetAlpha, 0f))
            return
        }
        // The control is shown before a fade starts, so a fade in is visible from its first frame;
        // a fade out hides it again at the end.
        if (!getVisible()) {
            setVisible3(true)
        }
        // The tween is created once and reused for every later fade, picking up the current
        // duration.
        if (alphaAnimator == null) {
            val context = App.getInstance()
            val interpolator = InterpolatorFactory.create(context.context)
            alphaAnimator = Tween.create(this, "alpha")
            if (alphaAnimator != null) {
                alphaAnimator!!.addListener(alphaListener)
                alphaAnimator!!.setInterpolator(interpolator)
                alphaAnimator!!.duration = animationDuration
            }
        }
        if (alphaAnimator != null) {
            alphaAnimator!!.setFloatValues(value)
            alphaAnimator!!.start()
        }
    }

    fun isInitialized(): Boolean = initialized

    /** Fades the control in or out (see [fadeToAlpha]); a faded-out control ends hidden. */
    fun fadeVisible(value: Boolean) = fadeToAlpha(if (value) 1f else 0f)

    fun requestLayout() = requestUpdate()

    fun setTargetX(value: Float) {
        if (NumberUtil.isEqual(targetX, value)) return
        targetX = value
        applySize(value, currentHeight, true)
    }

    open fun refresh() {
        threadGuard.checkThread()
        // layoutPending doubles as the done marker: it is true after a layout until requestUpdate
        // clears it, so repeated refreshes do not repeat the layout.
        if (layoutPending) {
            return
        }
        if (isDisposed) {
            return
        }
        if (stage == null) {
            return
        }
        // A control lays out once it is initialized (its skin set and onInitialize run).
        if (!initializeDone) {
            return
        }
        // The flags are reset only after onLayout, so the layout code can still read
        // childrenChanged and redrawPending.
        layoutPending = true
        applyLayout()
        childrenChanged = false
        redrawPending = false
    }

    override fun removeChild(child: DisplayObject) {
        super.removeChild(child)
        markChildrenChanged()
    }

    open fun setPressed(value: Boolean) {
        if (pressed == value) return
        pressed = value
        stage?.let {
            val focusNavigator = it.displayController.signals as FocusNavigator
            // Pressing takes focus and releasing gives focus up, even if another control holds it
            // by then.
            if (value) {
                focusNavigator.setFocused(this)
            } else {
                focusNavigator.setFocused(null)
            }
        }
        markChildrenChanged()
        updateFocusListener()
    }

    fun setTargetY(value: Float) {
        if (NumberUtil.isEqual(targetY, value)) return
        targetY = value
        applySize(currentWidth, value, true)
    }

    override fun addChild(child: DisplayObject) {
        super.addChild(child)
        markChildrenChanged()
    }

    // The hit area also covers the hitWidth x hitHeight box centred on the control
    override fun hitTest(x: Float, y: Float): Boolean {
        var anchorY = 0f
        var anchorX = 0f
        val currentWidth = currentWidth
        val currentHeight = currentHeight
        // With currentWidth 0 and hitWidth 40, leftX is -20 and w is 40, so the box spans -20 to 20; the
        // min keeps the left edge at or before the origin.
        val leftX = min(0f, currentWidth / 2f + anchorX - hitWidth / 2f)
        val topY = min(0f, currentHeight / 2f + anchorY - hitHeight / 2f)
        val w = max(currentWidth, hitWidth)
        val h = max(currentHeight, hitHeight)
        return super.hitTest(x, y) || x > leftX && x < leftX + w && y > topY && y < topY + h
    }

    fun setAnimationDuration(value: Long) {
        if (animationDuration == value) return
        animationDuration = value
        // A tween already made takes the new duration for its next run.
        alphaAnimator?.setDuration(value)
    }

    override fun hasHitArea(): Boolean = true
    open fun resetInteraction() {}
    protected open fun onInitialize() {}
    protected open fun onLayout() {}
    protected open fun onKeyDown(e: AppKeyEvent) {}
    protected open fun onKeyUp(e: AppKeyEvent) {}

    /** Lays the control out now. */
    fun relayout() = applyLayout()

    /** The control's laid-out height (currentHeight). */
    open fun getMeasuredHeight(): Float = currentHeight

    /** Brings the control's matrix up to date, so its position converts now. */
    fun updateTransform() {
        getMatrix()
    }
    /** Lays the control and its children out again. */
    open fun invalidate2() = markChildrenChanged()
    /** A control that takes touches is their target itself: its touchChildren follows. */
    override fun setTouchEnabled(value: Boolean) {
        super.setTouchEnabled(value)
        setTouchChildren(value)
    }


    /** Lays the control out now, so its size can be read (validateNow). */
    fun propagateOnStage() = validateNow()

    /** The control's laid-out height. */
    fun getLayoutHeight(): Float = getHeight()

    /** Whether the control is on a stage. */
    fun isOnStage(): Boolean = stage != null
}
