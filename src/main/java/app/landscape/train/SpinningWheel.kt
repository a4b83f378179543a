/*
 * Rotates a wheel at a rate set by the wind and tints it for the stage's lighting. doAttach finds
 * the wheel and its optional body and light children, subscribes to the ticker and sets the
 * initial rate. Each tick adds angle times elapsed time to the wheel's rotation. onUpdate
 * recomputes the rate on weather or full changes and only retints on light changes. doDetach drops
 * the ticker subscription.
 */
package app.landscape.train

import kotlin.math.PI
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.color.VectorUtils
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import app.render.gl.DisplayUtil
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.gl.stage.landscape.parts.SnowGroundView
import app.core.time.StageChanges

/**
 * The width in meters is used both for the snow base added here and as the value passed when
 * colouring.
 */
class SpinningWheel(path: String, widthMeters: Float) : LandscapePart(path) {

    private lateinit var wheel: DisplayObject
    private var body: DisplayObject? = null
    private var light: DisplayObject? = null
    private var angle = 0f
    /**
     * A reused buffer that fillColor writes and propagateMatrix pushes onto the body or the wheel.
     */
    private val matrix = VectorUtils.create()

    /**
     * The ticker delta is divided by 1000 to get dt. For example, with angle 0.5 and delta 16,
     * rotation grows by 0.5 * 0.016 = 0.008 per tick.
     */
    private val deltaListener = EventListener<Event> { it ->
        val dt = stageModel.ticker.delta / 1000.toFloat()
        wheel.rotation += angle * dt
    }

    init {
        this.widthMeters = widthMeters.toFloat()
        addChild(SnowGroundView("base", this.widthMeters))
    }


    /**
     * The wind squared is treated as degrees and converted to radians. Wind -3 gives 9 * π / 180 ≈
     * 0.157, which is negated to -0.157, and zero wind stops the wheel.
     */
    fun updateAngle() {
        val wind = stageModel.getSignedWindSpeed()
        // spin speed grows with the square of the wind speed, direction follows the wind sign
        val windSpeed2 = (wind * wind).toDouble()
        angle = (windSpeed2 * PI / 180).toFloat()
        if (wind < 0) {
            angle = -angle
        }
        applyTransform()
    }

    /**
     * The colour matrix goes to body when it exists and to the whole wheel otherwise. light is
     * shown only when the stage is dark, and is tinted with the "light" type only while visible.
     */
    fun applyTransform() {
        val stageModel = this.stageModel
        stageModel.fillColor(matrix, widthMeters.toFloat())
        val targetDob = body ?: wheel
        DisplayUtil.propagateMatrix(targetDob, matrix)
        light?.let {
            it.setVisible3(stageModel.light.isDark())
            if (it.isVisible) {
                val colorTransform = it.colorTransform
                stageModel.fillColorForType(colorTransform, widthMeters.toFloat(), "light")
                it.applyColorTransform()
            }
        }
    }

    override fun doAttach() {
        // The tick listener is attached here and detached in doDetach; the wheel lookups
        // must finish before updateAngle, which reads wheel and body.
        this.stageModel.ticker.onTick.add(deltaListener)
        val wheelDob = getContainer().findDob("wheel") as DisplayObject
        wheel = wheelDob
        // body and light are searched only inside a container wheel. Otherwise they stay null and
        // applyTransform tints the wheel itself.
        if (wheel is DisplayObjectContainer) {
            body = (wheelDob as DisplayObjectContainer).findDob("body")
            light = (wheelDob as DisplayObjectContainer).findDob("light")
        }
        updateAngle()
    }

    override fun doDetach() {
        stageModel.ticker.onTick.remove(deltaListener)
    }

    /**
     * A full or weather change recomputes the rate, which also retints. A light-only change just
     * retints, and any other change does nothing.
     */
    override fun onUpdate(delta: StageChanges) {
        if (delta.all || delta.weather) {
            updateAngle()
        } else {
            if (delta.light) {
                applyTransform()
                return
            }
            return
        }
    }
}
