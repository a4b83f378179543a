/*
 * Runs one walking figure in the landscape: its placement on avenues and random zones, its wetness
 * from the weather, a power-up that taps switch on and off, and a chain of linked previous men.
 * advance steps the body animation and moves a transition value toward 1 while powered and
 * unpaused, or toward 0 otherwise, rescaling from it; it also closes the tap window. Weather
 * reaches the figure through onInit, onBodyDelta and setWeatherAware, which all lead to
 * applyWeather, and the body refreshes only when wetness changes. setSpot registers the figure
 * with its placement item and streetLife, and onDispose and onRelease unregister it.
 */
package app.creature2

import engine.core.Log2
import rs.lib.mp.event.DataEvent
import app.render.gl.AppMotionEvent
import rs.lib.mp.Debug
import rs.lib.util.RandomUtil
import app.core.time.StageChanges
import app.creature.CreatureContext
import app.creature.MovableCreature
import app.landscape.actors.ActivatableBehavior
import app.landscape.actors.Avenue
import app.landscape.actors.Placement
import app.landscape.actors.RandomZone
import yo.lib.model.weather.model.MomentWeather

open class ManCreature(creatureContext: CreatureContext) : MovableCreature(creatureContext) {
    var bodyType = 0

    var isMale = false
    var hasHat = false

    /**
     * The placement last accepted by setSpot; its item keeps this man as a listener until the spot
     * changes, or the man is disposed or released.
     */
    var currentSpot: Placement? = null

    private var wet = false
    private var previousMan: ManCreature? = null
    /**
     * Counts taps toward the power-up; it is reset on the third unpaused tap and when timeLeft
     * runs out.
     */
    private var frameCounter = 0
    private var isMoving = false
    private var isPaused = false

    private var isPowered = false
    /**
     * Moves between 0 and 1 by transitionStep per millisecond, so a full change takes 1000 ms.
     */
    private var transition = 0f

    var temperature = Float.NaN
    @JvmField
    var isVisible2 = true
    var usesRandomPause = true
    var isEnabled = true
    var variant = 1
    /** The type the man was made for (ManFactory.createByType). */
    var type = 0
    /** Whether the man takes an umbrella out in the rain. */
    var umbrellaAllowed = true

    private var listener: FloatingHearts? = null
    /**
     * Milliseconds left in the tap window; -1 means no window is open.
     */
    private var timeLeft = -1f
    private var weatherAware = true
    private val transitionStep = 0.001f
    private fun togglePowerUp() {
        if (!isPowered) {
            // The sound plays only when switching on.
            showEffect("mario_powerup")
        }
        isPowered = !isPowered
        updateMoving()
    }

    private fun updateWeather() {
        applyWeather()
    }

    private fun applyWeather() {
        val p = getMomentWeather().sky.precipitation
        // canPowerUp counts as wet too, and weatherAware false keeps the man dry whatever the sky
        // does.
        var isWet = (p.isRain() || p.isHail() || canPowerUp())
        isWet = isWet && weatherAware
        setWet(isWet)
    }

    private fun updateMoving() {
        // isMoving drives the scale transition in advance; pausing halts it without ending the
        // power-up.
        isMoving = isPowered && !isPaused
    }

    private fun applyPlace(place: Placement) {
        if (isDisposed) return
        val area = place.item
        // z is applied before x, so an avenue spot with no x places the man through
        // interpolateAnchored at the updated position.
        if (!java.lang.Float.isNaN(place.z)) {
            position = place.z
        }
        var x = place.x
        if (java.lang.Float.isNaN(x) && area is Avenue) {
            val t = position
            x = area.interpolateAnchored(t, place.anchor)
        }
        if (!java.lang.Float.isNaN(x)) {
            worldX = x
        }
        // A direction of 0 leaves the current state unchanged.
        val state = place.direction
        if (state != 0) {
            this.state = state
        }
        area?.addListener(this)
        if (area is RandomZone) {
            val side = place.anchor
            body.selectArmature("Profile")
            // Anchor 1 puts the man half his width left of x1, and anchor 2 half his width right
            // of x2; other anchors keep worldX.
            if (side == 1) worldX = area.x1 - measuredWidth / 2 else if (side == 2) worldX = area.x2 + measuredWidth / 2
        } else if (area is Avenue) {
            // On an avenue, direction 4 selects the Front armature and every other direction
            // selects Back.
            body.selectArmature(if (place.direction == 4) "Front" else "Back")
        }
    }

    // Pans the sound by screen position and scales its volume by depth
    private fun showEffect(effectName: String) {
        val se = landscapeView.stageModel.soundManager
        // pan maps x from 0 to the view width onto -1 to 1, so x at a quarter of the width gives
        // -0.5.
        val pan = x / landscapeView.landscape.getViewWidth() * 2 - 1
        var volume = 0.4f
        if (!java.lang.Float.isNaN(streetLife.trafficScale)) {
            val focalSquared = streetLife.trafficScale * streetLife.trafficScale
            // Volume falls with the square of position: a trafficScale of 10 at position 20 gives
            // 0.4 * 100 / 400 = 0.1. The result is clamped to the range 0 to 1.
            volume = 0.4f * (focalSquared / (position * position))
        }
        se.play("yolib/$effectName", Math.min(1f, Math.max(0f, volume)), Math.min(1f, Math.max(-1f, pan)), 0, null)
    }

    private fun setWet(value: Boolean) {
        // Only a real change refreshes the body, so repeated weather updates with the same result
        // redraw nothing.
        if (wet == value) return
        wet = value
        body2.refresh()
    }

    override fun getMomentWeather(): MomentWeather {
        // Falls back to the weather field when the superclass returns null; checkNotNull throws
        // IllegalStateException if both are null.
        return super.getMomentWeather() ?: checkNotNull(weather)
    }

    override fun refreshWeather() {
        body2.refresh()
    }

    val body2: ManAccessories
        get() = body as ManAccessories

    fun getPreviousMan(): ManCreature? {
        return previousMan
    }

    val isWet: Boolean
        get() = wet

    open fun updateScale2() {
        // Width and height factors shrink as vectorScale grows, for example 13 / 2 = 6.5 at
        // vectorScale 2. Speed is a random 20 to 27, divided by 1000 and 0.35, times vectorScale:
        // 24 at vectorScale 1 gives about 0.069, which is also stored as density.
        val s = vectorScale
        widthFactor = 13 / s
        heightFactor = 30 / s
        val speed = RandomUtil.randomFloat(20f, 27f) / 1000.0f / 0.35f * vectorScale
        density = speed
        this.speed = speed
        // Each rescale also re-rolls the body appearance.
        body2.randomize()
    }

    fun resetAnimation() {
        onReset()
    }

    fun setListener(listener: FloatingHearts?) {
        this.listener = listener
    }

    override fun onInit() {
        super.onInit()
        updateWeather()
    }

    override fun onDispose() {
        listener?.stop()
        // Dispose unregisters from the spot's item and forgets the spot; release unregisters but
        // keeps currentSpot.
        val spot = currentSpot
        if (spot != null) {
            spot.item?.removeListener(this)
            currentSpot = null
        }
        super.onDispose()
    }

    override fun onRelease() {
        val spot = currentSpot
        if (spot != null) {
            spot.item?.removeListener(this)
        }
        super.onRelease()
    }

    fun setPaused(value: Boolean) {
        if (isPaused == value) return
        isPaused = value
        updateMoving()
    }

    fun setWeatherAware(value: Boolean) {
        if (weatherAware == value) return
        weatherAware = value
        applyWeather()
    }

    protected open fun canPowerUp(): Boolean {
        return false
    }

    fun setPreviousMan(m: ManCreature?) {
        previousMan = m
    }

    override fun advance(dt: Long) {
        if (isDisposed) return
        // With a disposed landscape, the tick throws a detailed exception when Debug is enabled,
        // and otherwise returns without advancing.
        if (landscapeView.isDisposed) {
            if (Debug.enabled) {
                var message = "Man.tick(), Landscape is disposed, " +
                        "myLandscape=" + landscapeView.landscape
                message += ", man.name=" + name
                val parentDob = parent
                message += ", parent=" + parentDob
                if (parentDob != null) message += ", parent.name=" + parentDob.name
                throw RuntimeException(message)
            }
            return
        }
        val dtf = dt.toFloat()
        // The body animation takes seconds, so dt in milliseconds is divided by 1000.
        body.advance(dtf / 1000.0f)
        if (isMoving) {
            // transition changes by transitionStep * dt and is clamped. With kScaleFactor 1,
            // setUniformScale gets scale times 1 to 2, for example times 1.5 halfway, and is
            // called only while transition is changing.
            if (transition != 1f) {
                transition += transitionStep * dtf
                if (transition > 1) transition = 1f
                setUniformScale(scale * (1 + kScaleFactor * transition))
            }
        } else {
            if (transition != 0f) {
                transition -= transitionStep * dtf
                if (transition < 0) transition = 0f
                setUniformScale(scale * (1 + kScaleFactor * transition))
            }
        }
        // Ten seconds after the last tap, the window closes and the tap count starts over.
        if (timeLeft != -1f) {
            timeLeft -= dtf
            if (timeLeft < 0) {
                timeLeft = -1f
                frameCounter = 0
            }
        }
        listener?.update(dt)
        super.advance(dt)
    }

    override fun onBodyDelta(e: DataEvent) {
        if (isDisposed) return
        val stage = landscapeView.landscape
        if (stage.isDisposed) {
            if (Debug.enabled) {
                var message = "problem, name=$name, this=$this, landscape=" + landscapeView.landscape
                val parentDob = parent
                message += ", parent=$parentDob"
                if (parentDob != null) message += ", parent.name=" + parentDob.name
                message += ", getLandscape().isDisposed()=" + landscapeView.landscape.isDisposed
                message += ", yostage=$stage"
                message += ", yostage.isDisposed()=" + stage.isDisposed
                throw RuntimeException(message)
            }
            return
        }
        // The event data must be a StageChanges, or the cast throws; only full or weather changes
        // recompute wetness.
        val event = e.data as StageChanges
        if (event.all || event.weather) {
            updateWeather()
        }
        super.onBodyDelta(e)
    }

    fun setSpot(spot: Placement?) {
        // Setting the same spot again does nothing.
        if (currentSpot === spot) return
        currentSpot?.apply {
            // If isDisposed is true here, setSpot returns before anything changes, so currentSpot
            // keeps the old spot.
            if (isDisposed) return
            currentSpot?.item?.removeListener(this@ManCreature)
        }
        if (spot != null) {
            // An ActivatableBehavior spot takes over through onEnter; this method then neither
            // places the man nor adds him to streetLife.
            if (spot is ActivatableBehavior) {
                spot.onEnter(this)
            } else {
                if (spot.item != null) {
                    applyPlace(spot)
                } else {
                    if (!java.lang.Float.isNaN(spot.z)) {
                        position = spot.z
                    }
                    if (!java.lang.Float.isNaN(spot.x)) {
                        worldX = spot.x
                    }
                    if (!java.lang.Float.isNaN(spot.y)) {
                        worldY = spot.y
                    }
                    val state = spot.direction
                    if (state != 0) {
                        this.state = state
                    }
                }
                // The check stops the man from being added to streetLife twice.
                if (!streetLife.containsActor(this)) {
                    streetLife.addActor(this)
                }
            }
        }
        currentSpot = spot
    }

    // Every third tap toggles the power-up; a powered man switches back on any tap
    override fun onFrame(o: AppMotionEvent) {
        // With usesRandomPause, taps one and two call handleTap, tap three switches the power-up
        // on without handleTap, and the next tap switches it off and calls handleTap. While paused
        // the count is not reset. Without usesRandomPause, every tap only calls handleTap.
        var toggle = true
        frameCounter++
        timeLeft = 10000.0f
        if (usesRandomPause) {
            if (frameCounter >= 3 && !isPaused) {
                frameCounter = 0
            } else {
                toggle = false
            }
            if (toggle || isPowered) {
                togglePowerUp()
                if (!isPowered) {
                    handleTap()
                }
                return
            }
        }
        handleTap()
    }

    protected open fun onReset() {}

    /** A tap that leaves the power-up as it is. */
    protected open fun handleTap() {}

    fun isInPreviousMen(child: ManCreature, i: Int): Boolean {
        var r = false
        // Depth beyond 20 logs an error and returns false, which also ends a walk around a loop in
        // the chain.
        if (i > 20) {
            Log2.error("findInPreviousMen(), stack overflow")
            return false
        }
        val previous = previousMan
        // Returns true once a link in the previousMan chain is the child, and false when the chain
        // ends first. With a linked to b and b to c, a.isInPreviousMen(c, 0) checks b, then finds
        // c.
        if (previous != null) {
            r = true
            if (previous !== child) {
                r = previous.isInPreviousMen(child, i + 1)
            }
        }
        return r
    }

    companion object {
        /**
         * A factor of 1 lets a full transition double the value handed to setUniformScale.
         */
        private const val kScaleFactor = 1
        protected var manCount = 0
    }

    init {
        // manCount is shared by all men, so names run man-0, man-1 and so on in creation order.
        name = "man-$manCount"
        manCount++
        isExiting = true
    }

    /** Set by ManFactory for a child that must wear a hood; the appearance keeps it when rolling. */
    @JvmField
    var hood = false

    /** The appearance preset the man was dressed from ("engineer", "passenger"). */
    var presetId: String? = null

    /** A man riding a vehicle (a train's engineer or passenger) stays dry: he is not weather aware. */
    var isInVehicle: Boolean
        get() = !weatherAware
        set(value) {
            // The setter writes weatherAware directly without applyWeather, so wetness changes
            // only on the next weather update, init or setWeatherAware call.
            weatherAware = !value
        }
}
