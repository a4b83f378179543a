/*
 * Moves a creature view across the landscape and keeps its velocity, animation time scale and
 * colouring in step with its scale, speed and stage changes. Setting scale goes through
 * setUniformScale, which recomputes vx, vz and the body's time scale from speed, widthFactor,
 * heightFactor and the current uniform scale. onInit subscribes to stage change events and
 * attaches a per-frame handler, and onRelease removes both. onDispose cancels a running tween and
 * detaches the body listener. On each frame a CreatureTask tween is advanced before onFrame runs,
 * and each advance dispatches tickSignal.
 */
package app.creature

import rs.lib.mp.Debug

import kotlin.math.abs
import engine.core.Log2
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Signal
import rs.lib.gl.actor.ActorLink
import rs.lib.gl.control.ClickHandler
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point
import app.render.gl.AppMotionEvent
import rs.lib.util.ArrayUtil
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer
import app.core.time.StageChanges
import app.landscape.actors.StreetLife
import yo.lib.model.weather.model.MomentWeather

/**
 * The layer goes into the host's view when the context has a host, and directly into the landscape
 * otherwise.
 */
open class MovableCreature(context: CreatureContext) : LandscapeWeatherLayer(if (context.host != null) context.host.view else context.landscape, DisplayObjectContainer()) {

    companion object {
        @JvmField
        var instanceCount = 0
    }

    /**
     * Reassigning the same value is ignored. A change goes through setUniformScale, so velocities
     * and the body time scale are refreshed as well.
     */
    var scale = 1f
        set(value) {
            if (field == value) return
            field = value
            this.setUniformScale(value)
        }

    @JvmField
    var alpha5: Float = 0f

    protected lateinit var myBody: CreatureView

    /**
     * Assigning a body adds bodyListener to its armature listeners, so every armature event calls
     * refreshWeather. onDispose removes the listener from myBody.
     */
    var body: CreatureView
        get() = myBody
        set(value) {
            myBody = value
            myBody.armatureListeners.add(bodyListener)
        }

    @JvmField
    var isVisibleFlag = false
    @JvmField
    var isExiting = false
    @JvmField
    var pathParts: Array<String>? = null

    /**
     * A change only recomputes the body time scale. vx and vz follow when updateDensity and
     * updateSpeedScale are called.
     */
    var speed = 1f
        set(value) {
            if (field == value) return
            field = value
            updateScale()
        }

    @JvmField
    val events = Signal<ActorLink>()
    var density = Float.NaN
        set(value) {
            if (field == value) return
            field = value
        }

    @JvmField
    var speedScale = Float.NaN
    @JvmField
    var scaleX3 = Float.NaN
    @JvmField
    var widthFactor = 1f
    @JvmField
    var heightFactor = 1f
    @JvmField
    var tintAmount = 0.1f
    private val frameDispatcher = ClickHandler()
    lateinit var streetLife: StreetLife
        protected set
    @JvmField
    protected var weather: MomentWeather? = null

    /**
     * streetLife is assigned only when the context has a host, and updateTint reads it, so tinting
     * requires a hosted creature.
     */
    init {
        val localPoint = Point()
        setTouchChildrenInternal(true)
        val host = context.host
        if (host != null) {
            this.streetLife = host
            mapper = host.clock
        }
        val weather = context.weather
        if (weather != null) {
            this.weather = weather
        }
        setNeedsSortByPosition(true)
    }

    /**
     * Time scale is speed times widthFactor, divided by the absolute uniform scale and by
     * Debug.timeScale. For example, speed 2, widthFactor 1, scale -0.5 and timeScale 1 give 2 /
     * 0.5 = 4. Using abs keeps a negative scale from producing a negative time scale.
     */
    private fun updateScale() {
        val scaleX = (speed * widthFactor) / abs(getUniformScale()) / Debug.timeScale
        myBody.setTimeScale2(scaleX)
    }

    /**
     * On the first call this only dispatches an "exit" ActorLink for listeners to handle. It
     * disposes directly only when isExiting is already true, and this method never sets that flag.
     */
    open fun exit() {
        if (isExiting) {
            dispose()
            return
        }
        val link = ActorLink("exit", this)
        events.dispatch(link)
    }

    /**
     * Plays a random sound from pathParts under "yolib/". It does nothing when there is no sound
     * manager or pathParts is null.
     */
    protected fun updateTint() {
        val snort = landscapeView.stageModel.soundManager
        val parts = pathParts
        if (snort == null || parts == null) {
            return
        }
        val snd = "yolib/" + (ArrayUtil.randomItem(parts) as String)
        // pan follows the horizontal position on screen, in -1..1
        val pan = this.x / landscapeView.getWidth() * 2 - 1
        // The base volume is 0.4 with the default tintAmount. When a trafficScale is set, the
        // volume is scaled by (trafficScale / position)². For example, trafficScale 2 and position
        // 4 give 0.4 * 4 / 16 = 0.1.
        var volume = 4 * tintAmount
        if (!streetLife.trafficScale.isNaN()) {
            val trafficScale = streetLife.trafficScale
            volume *= trafficScale * trafficScale / (position * position)
        }
        // Both values are clamped, so an x outside the view width still plays at pan -1 or 1, and
        // an oversized volume plays at 1.
        snort.play(snd, volume.coerceAtLeast(0f).coerceAtMost(1f), pan.coerceAtLeast(-1f).coerceAtMost(1f), 0, null)
    }

    /**
     * Passes position divided by the landscape zoom to stageModel.fillColor, which fills the
     * body's colorTransform. applyColorTransform then commits the result.
     */
    protected fun updateBodyTransform() {
        val realScale = position / landscapeView.getZoom()
        val colorTransform = myBody.display.colorTransform
        val stageModel = landscapeView.stageModel
        stageModel.fillColor(colorTransform, realScale)
        myBody.display.applyColorTransform()
    }

    fun updateDensity() {
        this.vx = (speed * effectiveScale * direction)
    }

    /**
     * For example, speed 1, widthFactor 1, heightFactor 2 and direction -1 give vz = -0.5.
     */
    fun updateSpeedScale() {
        this.vz = (speed * widthFactor / heightFactor * direction)
    }

    /**
     * Every assignment, even of the same value, recomputes vz.
     */
    override var state: Int
        get() = super.state
        set(i) {
            super.state = i
            updateSpeedScale()
        }

    /**
     * Subscribes to stage changes and attaches the per-frame handler, then colours the body once
     * so it is correct before the first change event.
     */
    override fun onInit() {
        super.onInit()
        landscapeView.stageModel.changeEvents.add(deltaListener)
        autoSizeAndHitArea()
        frameDispatcher.attach(this, frameListener)
        updateBodyTransform()
    }

    /**
     * Detaches from the parent first, then cancels and clears a running tween. It disposes the
     * body and unhooks bodyListener before the base disposal.
     */
    override fun onDispose() {
        val ps = parent
        ps?.removeChild(this)
        val ct = currentTween
        if (ct != null) {
            if (ct.isRunning()) {
                ct.cancel()
            }
            currentTween = null
        }
        myBody.dispose4()
        myBody.armatureListeners.remove(bodyListener)
        super.onDispose()
    }

    /**
     * Undoes the two subscriptions made in onInit.
     */
    override fun onRelease() {
        val landscapeView = landscapeView
        val stageModel = landscapeView.stageModel
        stageModel.changeEvents.remove(deltaListener)
        frameDispatcher.detach()
        super.onRelease()
    }

    /**
     * Refreshes vx, vz and the body time scale in that order, whether called directly or through
     * the scale property.
     */
    override fun setUniformScale(f: Float) {
        super.setUniformScale(f)
        updateDensity()
        updateSpeedScale()
        updateScale()
    }

    override fun getUniformScale(): Float {
        return super.getUniformScale()
    }

    protected open fun refreshWeather() {}

    protected open fun onFrame(o: AppMotionEvent) {}

    private val deltaListener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            onBodyDelta(event as DataEvent)
        }
    }

    private val bodyListener = EventListener<Any?> { it ->
        refreshWeather()
    }

    private val frameListener = object : ClickHandler.Listener {
        override fun onClick(e: AppMotionEvent) {
            val tween = currentTween
            // Only a CreatureTask tween is advanced per frame; other tweens are left to run on
            // their own.
            if (tween is CreatureTask) {
                tween.runChain()
            }
            // onFrame runs after the tween step, so subclasses see the state that the task chain
            // just produced.
            this@MovableCreature.onFrame(e)
        }
    }

    /**
     * Does nothing after disposal. Only a full or light change recolours the body, and the event
     * data must be a StageChanges.
     */
    protected open fun onBodyDelta(event: DataEvent) {
        if (isDisposed) return
        val delta = event.data as StageChanges
        if (delta.all || delta.light) {
            updateBodyTransform()
        }
    }

    /** Dispatched on each tick of the creature's clock, after the tween has advanced. */
    @JvmField
    val tickSignal = Signal<Event>()

    /**
     * super.advance runs first, so tickSignal listeners see the advanced state. The signal carries
     * no data.
     */
    override fun advance(t: Long) {
        super.advance(t)
        tickSignal.dispatch(null)
    }

    /** The context the creature was built from. */
    @JvmField
    val context: CreatureContext = context
}
