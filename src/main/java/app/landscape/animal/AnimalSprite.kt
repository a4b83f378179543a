/*
 * Runs a tappable landscape sprite with a body and a face child. It fades its alpha toward a light
 * target and bobs it on a sine wave, and once it has faded out it hands off to a ghost phase.
 * refreshWeather starts an active period with a countdown timer. While that period lasts, each tap
 * adds time, kicks a jump and plays a random sound panned by horizontal position. When the timer
 * expires the target drops to 0, and the fade-out ends in startGhost, which stops advance and
 * dispatches on ghostEvents.
 */
package app.landscape.animal

import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Signal
import app.render.gl.AppMotionEvent
import app.core.time.StageChanges
import rs.lib.gl.actor.ActorLink
import rs.lib.gl.actor.TweenedDisplayObject
import rs.lib.gl.control.ClickHandler
import rs.lib.mp.color.VectorUtils
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.util.RandomUtil
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer
import kotlin.math.max
import kotlin.math.min

class AnimalSprite(landscapeView: LandscapeView, content: DisplayObject, name: String) : LandscapeWeatherLayer(landscapeView, content) {
    /**
     * Set to 1 by refreshWeather and to 2 by startGhost; at 2, advance does nothing beyond the
     * base-class step until refreshWeather runs again.
     */
    private var state2 = 0
    var bodyLit = false
    private var ghostActive = false

    private val bodySprite: DisplayObject
    private val faceSprite: DisplayObject

    private var phase = 0f
    private var originY = 0f
    private var liftY = 0f
    private var speedY = 0f

    /** Meters from the eye; NaN takes it from the depth. */
    var distance = Float.NaN

    /**
     * Alpha change per millisecond of advance, so a full fade between 0 and 1 takes 1 / 0.0002 =
     * 5000 ms.
     */
    private val fadeStep = 0.00020000001f

    /**
     * Added to phase once per advance call, whatever the elapsed time, so one bob cycle takes 100
     * calls.
     */
    private val timeStep = 0.01f
    /**
     * Remaining active time in ms, with -1 meaning unarmed. Until refreshWeather arms it, the
     * first advance with a non-negative tick drops it below zero and, with alpha still 0, goes
     * straight to startGhost.
     */
    private var timer = -1f

    private var soundNames = arrayOf(
            "man_laugh-01",
            "woman_laugh-01",
            "dog-08",
            "horse_neigh-01",
            "sheep1")

    var ghostEvents: Signal<ActorLink> = Signal()

    var ghostDuration = 5000f

    var faceLit = true
    private var targetLight = 1f
    /**
     * The alpha that advance fades toward: 1 in the dark, 0.7 otherwise and 0 while inactive.
     */
    private var lightTarget = 1f

    private val litMatrix = VectorUtils.create()
    private val dimMatrix = VectorUtils.create()
    /**
     * Reference depth for tap sounds; updateTextureOffset scales the volume by (identityVolumeZ /
     * depth)².
     */
    var identityVolumeZ = Float.NaN
    private val ticker = ClickHandler()

    private val modelListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            val e = (value as DataEvent).data as StageChanges
            if (e.all || e.light) {
                updateLighting()
            }
        }
    }

    private val tickListener: ClickHandler.Listener = object : ClickHandler.Listener {
        override fun onClick(e: AppMotionEvent) {
            extendTimer()
            updateTextureOffset()
        }
    }

    init {
        // Both children must exist under these names, or the cast fails during construction.
        bodySprite = (target as DisplayObjectContainer).findDob("body") as DisplayObject
        faceSprite = (target as DisplayObjectContainer).findDob("face") as DisplayObject

        this.name = name
        setInteractive(true)
        bodySprite.alpha = .6f

        // Registered here and removed in onDispose.
        landscapeView.stageModel.changeEvents.add(modelListener)

        updateLighting()

        // Starts invisible; advance fades it in only after refreshWeather raises the light target.
        alpha = 0f

        ticker.attach(this, tickListener)
    }

    private fun startGhost() {
        // Restoring the resting Y drops any jump lift or bob offset, because advance stops moving
        // the sprite in state 2.
        worldY = originY
        state2 = 2 // ghostFly

        ghostEvents.dispatch(ActorLink("ghost", this))
    }

    private fun updateTextureOffset() {
        val soundTheme = landscapeView.landscapeStage.snortEffect
        if (soundTheme != null) {
            val player = soundTheme.getSound("yolib/" + RandomUtil.randomItem(soundNames))

            // horizontal position in the view, mapped to -1..1
            val right = worldX / landscapeView.width * 2 - 1
            val volumeZ = identityVolumeZ
            if (volumeZ == -1f) throw Error("identityVolumeZ is not defined")
            val depth = position
            // worldX 0 pans fully left (-1), and the view's midpoint pans to the centre (0).
            player.pan = min(1f, max(-1f, right))
            // Example: identityVolumeZ 10 at depth 20 gives 100 / 400 × 0.4 = 0.1, clamped to
            // 0..1.
            player.volume = min(1f, max(0f, volumeZ * volumeZ / (depth * depth) * 0.4f))
            player.play()
        }
    }

    private fun updateLight() {
        val sky = landscapeView.stageModel.light
        lightTarget = if (sky.isDark) 1f else 0.7f
        // An inactive sprite always targets 0, which drives the fade-out that ends in startGhost.
        if (!ghostActive) lightTarget = 0f
    }

    private fun updateLighting() {
        var distance = this.distance
        // When no explicit distance is set it is derived from the depth and the view's zoom.
        if (distance.isNaN()) {
            val worldZ = position
            val view = landscapeView
            distance = worldZ / view.zoom
        }
        val lightModel = landscapeView.stageModel
        lightModel.fillColor(litMatrix, distance)
        // litMatrix gets the plain stage colour for the distance and dimMatrix the "light"
        // variant; bodyLit and faceLit choose between them.
        lightModel.fillColorForType(dimMatrix, distance, "light")
        bodySprite.setColorTransform(if (bodyLit) litMatrix else dimMatrix)
        bodySprite.alpha = targetLight

        faceSprite.setColorTransform(if (faceLit) litMatrix else dimMatrix)
        faceSprite.alpha = 1f

        // Runs last so that lightTarget reflects the current darkness and ghostActive.
        updateLight()
    }

    fun refreshWeather() {
        ghostActive = true
        state2 = 1

        // refreshWeather arms the timer with ghostDuration ms; each tap in extendTimer adds 5000 ms
        // more.
        timer = ghostDuration
        // Resting Y for the bob and the jump, captured here, so worldY must be placed before this
        // call.
        originY = worldY
        liftY = 0f
        speedY = 0f

        updateLighting()
    }

    fun extendTimer() {
        // A negative speed lifts the sprite, scaled by uniform scale and view scale.
        speedY = (getUniformScale() * -0.15 * landscapeView.viewScale).toFloat()
        timer += 5000f
    }

    override fun onDispose() {
        landscapeView.stageModel.changeEvents.remove(modelListener)
        ticker.detach()
        super.onDispose()
    }

    fun setLightIntensity(f: Float) {
        targetLight = f
        bodySprite.alpha = f
    }

    override fun advance(l1: Long) {
        super.advance(l1)

        when (state2) {
            2 -> {
                // ghostFly
                return
            }
        }

        if (alpha != lightTarget) {
            var delta = fadeStep * l1
            if (lightTarget < alpha) delta = -delta
            alpha = alpha + delta

            // Clamps overshoot: a rising step stops once alpha passes the target, and a falling
            // step stops once alpha reaches or drops below it.
            if ((delta > 0) == (alpha > lightTarget)) {
                alpha = lightTarget
                if (lightTarget == 0f) {
                    if (!ghostActive) {
                        startGhost()
                    }
                }
            }
        }

        // Checked again because the fade above may have just entered state 2.
        when (state2) {
            2 -> {
                // ghostFly
                return
            }
        }

        timer -= l1
        // On expiry, an already transparent sprite enters the ghost phase at once; otherwise the
        // target is set to 0 so that the fade-out ends there.
        if (timer < 0) {
            timer = -1f
            ghostActive = false
            if (alpha == 0f) {
                startGhost()
                return
            } else {
                updateLight()
            }
        }

        val d = landscapeView.viewScale

        // jump: speedY is pulled back by gravity until the lift returns to zero
        if (speedY != 0.0f) {
            // Gravity in ms². At scales of 1, a speed of -0.15 shrinks by 2e-5 each ms, so it
            // reaches zero after 7500 ms and the lift returns to 0 after about 15000 ms.
            speedY += getUniformScale() * 2e-05f * d * l1
            liftY = min(0f, liftY + speedY * l1)
            if (liftY == 0f) speedY = 0.0f
        }

        phase = (phase + timeStep) % 1
        // The bob swings 10 × uniform scale × view scale around originY, shifted by the jump lift.
        val y = originY - (liftY + Math.sin(phase * Math.PI * 2) * 10 * getUniformScale() * d)

        worldY = y.toFloat()
    }

    companion object

    /** A fading sprite is faded in from transparent by advance; otherwise it shows at once. */
    @JvmField
    var fading = false

    /**
     * Unless fading is set, alpha snaps straight to the light target or to 0.
     */
    fun setGhostVisible(value: Boolean) {
        setVisible3(value)
        if (!fading) alpha = if (value) lightTarget else 0f
    }
}
