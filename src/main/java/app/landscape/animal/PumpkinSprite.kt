/*
 * Builds a tappable pumpkin from a day sprite and a night container holding a body and an inner
 * glow, both recoloured for the pumpkin's distance. The night container shows only in the dark
 * with the night layer enabled, and while it shows, advance flickers its two children along a
 * randomized triangle wave. A tap in the dark toggles the night layer and plays a switch sound,
 * while a tap in daylight plays a random dog sound. Stage light changes re-run updateLighting
 * until the pumpkin is disposed.
 */
package app.landscape.animal

import engine.core.Config
import rs.lib.mp.event.DataEvent
import app.render.gl.AppMotionEvent
import app.render.gl.TextureDisplayObject
import app.core.time.StageChanges
import rs.lib.gl.control.DisplayUtil
import rs.lib.gl.control.ClickHandler
import rs.lib.mp.Debug
import rs.lib.mp.color.VectorUtils
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point
import rs.lib.util.RandomUtil
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer
import kotlin.math.max
import kotlin.math.min

class PumpkinSprite(landscapeView: LandscapeView) : LandscapeWeatherLayer(landscapeView, DisplayObjectContainer()) {

    private var glowPhase: Float = 0f
    private val soundNames = arrayOf("dog-05", "dog-06", "dog-08", "dog-10")
    /**
     * Toggled by taps in the dark; the night container shows only while this is true and the sky
     * is dark.
     */
    private var nightEnabled = true
    /**
     * Length of the current flicker cycle in phase units, rerolled each time glowPhase passes it.
     */
    private var glowPeriod = 1f
    private val daySprite: DisplayObject
    private val nightContainer: DisplayObjectContainer
    private val nightBody: DisplayObject
    private val innerGlow: DisplayObject
    /**
     * Phase gain per ms, so the first cycle, with a period of 1, lasts 1000 ms.
     */
    private var glowSpeed = .001f
    private val colorTransform = VectorUtils.create()
    private val lightColorTransform = VectorUtils.create()
    /**
     * Reused to convert the pumpkin's origin into view coordinates in playSound.
     */
    private val soundPoint = Point()

    /** Meters from the eye; NaN takes it from the depth. */
    var distance = Float.NaN

    private val tapHandler = ClickHandler()

    private val tapCallback = object : ClickHandler.Listener {
        override fun onClick(e: AppMotionEvent) {
            updateLightingOf()
        }
    }

    private val stageModelListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            // Ignores light changes that arrive after disposal.
            if (isDisposed) return
            val e = (value as DataEvent).data as StageChanges
            if (e.all || e.light) {
                updateLighting()
            }
        }
    }

    init {
        name = "pumpkin"
        setInteractive(true)
        val sprite = landscapeView.landscapeStage.textures.landscapeShare
        val factory = sprite.spriteTree

        daySprite = factory.buildDisplayObject("PumpkinDay") as TextureDisplayObject
        daySprite.name = "day"
        (target as DisplayObjectContainer).addChild(daySprite)

        nightContainer = factory.buildDisplayObject("PumpkinNight") as DisplayObjectContainer
        nightContainer.name = "night"
        (target as DisplayObjectContainer).addChild(nightContainer)

        nightBody = nightContainer.findDob("body") as DisplayObject
        innerGlow = nightContainer.findDob("innerGlow") as DisplayObject

        val wh = Point()
        // Width and height take the measured bounds; only the hit area is enlarged.
        DisplayUtil.instance.measureBounds(target, wh)
        width = wh.x
        height = wh.y
        // the touch area is never smaller than 30 density units
        wh.x = max(wh.x, Config.density * 30)
        wh.y = max(wh.y, Config.density * 30)
        // The hit area is centred on the origin.
        setHitArea(Rectangle(-wh.x / 2, -wh.y / 2, wh.x, wh.y))

        tapHandler.attach(this, tapCallback)

        landscapeView.stageModel.changeEvents.add(stageModelListener)
        updateLighting()
    }


    private fun updateLightingOf() {
        val sky = landscapeView.stageModel.light
        if (sky.isDark) {
            nightEnabled = !nightEnabled
            updateLighting()
            playSound("light_switch_1")
        } else {
            val soundName = RandomUtil.randomItem(soundNames)
            playSound(soundName)
        }
    }

    private fun updateLighting() {
        val landscape = landscapeView
        // Debug builds fail loudly on a call after the landscape is gone, while other builds skip
        // the update.
        if (landscape.isDisposed) {
            if (Debug.isDebug) {
                throw RuntimeException("Landscape is already disposed, landscape=" + landscapeView.name)
            }
            return
        }
        val lightModel = landscape.stageModel
        val sky = lightModel.light
        val dayLit: Boolean
        // dayLit is true only when the sky is dark and nightEnabled is set.
        dayLit = sky.isDark && nightEnabled
        var distance = this.distance
        if (distance.isNaN()) {
            // Without an explicit distance, the depth divided by the view zoom is used.
            distance = position / landscapeView.zoom
        }
        lightModel.fillColor(colorTransform, distance)
        lightModel.fillColorForType(lightColorTransform, distance, "light")
        // The day sprite is always recoloured, but the night container only while it is visible.
        daySprite.setColorTransform(colorTransform)
        nightContainer.setVisible3(dayLit)
        if (dayLit) {
            nightContainer.setColorTransform(lightColorTransform)
        }
    }

    private fun playSound(s: String) {
        val mx = landscapeView
        val soundTheme = mx.landscapeStage.snortEffect
        if (soundTheme == null) return
        val player = soundTheme.getSound("yolib/" + s)
        soundPoint.x = 0f
        // Only x is reset; the origin goes to global coordinates and then into the landscape's
        // own, so the pan follows where the pumpkin sits in the view.
        val viewport = localToGlobal(soundPoint)
        val stage = mx.displayObject!!
        // horizontal position in the view, mapped to -1..1
        val right = stage.globalToLocal(viewport).x / mx.width * 2 - 1
        player.pan = min(1f, max(-1f, right))
        // A fixed volume of 0.2, which the clamp leaves unchanged.
        player.volume = min(1f, max(0f, 0.2f))
        player.play()
    }

    override fun onDispose() {
        landscapeView.stageModel.changeEvents.remove(stageModelListener)
        tapHandler.detach()
        super.onDispose()
    }

    override fun advance(l: Long) {
        super.advance(l)

        if (nightContainer.isVisible) {
            glowPhase += glowSpeed * l
            // Each new cycle draws a period from 0.5..1.3 capped at 1, and a speed between 0.05
            // and 0.45 per 1000 ms.
            if (glowPhase > glowPeriod) {
                glowPhase = 0f
                glowPeriod = min(1.0, Math.random() * 0.8 + 0.5).toFloat()
                glowSpeed = ((0.05f + 0.4f * Math.random()) / 1000f).toFloat()
            }
            // A triangle wave that is 0 at the start and end of a cycle and glowPeriod at its
            // middle. With period 1 and phase 0.25 the factor is 0.5, giving body 0.5 and glow
            // 0.8; at the peak the body is 0.8 and the glow is capped at 1.
            val factor = glowPeriod - Math.abs(glowPhase - glowPeriod / 2.0f) * 2
            val brightness1 = min(1.0, 0.6 * factor + 0.2).toFloat()
            nightBody.alpha = brightness1
            val brightness2 = min(1.0, factor * 0.8 + 0.4).toFloat()
            innerGlow.alpha = brightness2
        }
    }

}
