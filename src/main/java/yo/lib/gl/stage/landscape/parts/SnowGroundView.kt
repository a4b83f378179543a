/*
 * Draws a ground strip of the landscape that can show snow. When a dedicated snow child layer
 * exists, it is toggled; without one, the whole display object is tinted for a computed surface
 * type. The look is recomputed on attach and on every stage update. The setters only store values,
 * which take effect at the next attach or update. When clipping is enabled, taps go through a
 * click handler to the signal returned by getSnowListeners.
 */
package yo.lib.gl.stage.landscape.parts

import rs.lib.gl.control.ClickHandler
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Rectangle as HitArea
import app.render.gl.AppMotionEvent
import rs.lib.mp.event.Signal
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.model.location.climate.SeasonMap
import app.core.time.StageChanges as StageModelDelta

open class SnowGroundView(name: String, deltaX: Float) : LandscapePart(name) {
    private val snowListeners = Signal<AppMotionEvent>()
    private var clipMask: HitArea? = null
    @JvmField
    var clipEnabled = false
    private var snowCover = false
    @JvmField
    var seasonalSnow = false
    private var surfaceType = "ground"
    /**
     * This handler is attached in doAttach and detached in doDetach only while clipEnabled is
     * true. Changing clipEnabled between the two calls leaves attach and detach out of step.
     */
    private val maskController: ClickHandler = ClickHandler()
    private val listener: ClickHandler.Listener = object : ClickHandler.Listener {
        override fun onClick(event: AppMotionEvent) {
            snowListeners.dispatch(event)
        }
    }

    init {
        super.transformDeltaX(deltaX)
    }

    /**
     * The surface type chosen here feeds only the tint branch. A found snow layer is shown for
     * snowCover or winter, whatever seasonalSnow is. With snowCover off, seasonalSnow on and a
     * winter season, the tint type becomes "snow"; otherwise the stored type is used, which is
     * "ground" by default.
     */
    protected open fun updateSnowLayer() {
        var surfaceType = surfaceType
        if (snowCover) {
            surfaceType = "snow"
        } else if (seasonalSnow) {
            val day = stageModel.day
            if (day.getSeasonId() == SeasonMap.SEASON_WINTER) {
                surfaceType = "snow"
            }
        }
        var ground = getContainer()
        var snowLayer = ground.findDob("snow_mc") ?: ground.findDob("snow")
        if (snowLayer != null) {
            // A part with a snow child must also have a body_mc or body child, or the cast of null
            // throws.
            var body = (ground.findDob("body_mc") ?: ground.findDob("body")) as DisplayObject
            val day = stageModel.day
            val isWinterSeason = day.getSeasonId() == SeasonMap.SEASON_WINTER
            snowLayer.setVisible3(snowCover || isWinterSeason)
            if (snowCover || isWinterSeason) {
                addToLayer(snowLayer, widthMeters, "snow")
                addToGround(body, widthMeters)
            } else {
                addToGround(body, widthMeters)
            }
        } else {
            // No separate snow layer, tint the whole part instead
            val dob = checkNotNull(displayObject)
            val colorTransform = dob.colorTransform
            stageModel.fillColorForType(colorTransform, widthMeters, surfaceType)
            dob.setColorTransform(colorTransform)
        }
    }

    fun getSnowListeners(): Signal<AppMotionEvent> {
        return snowListeners
    }

    fun setClipMask(mask: HitArea?) {
        clipMask = mask
    }

    fun setSurfaceType(type: String) {
        surfaceType = type
    }

    override fun doAttach() {
        val d = displayObject ?: return
        if (foreground) d.parent?.addChild(d)
        if (d is DisplayObjectContainer) {
            // Touch on children follows clipEnabled. The hit area is set only when a mask was
            // given before attach.
            d.setTouchChildren(clipEnabled)
            if (clipEnabled) {
                val clipMask = clipMask
                if (clipMask != null) {
                    d.setHitArea(clipMask)
                }
                maskController.attach(d, listener)
            }
        }
        updateSnowLayer()
    }

    override fun doDetach() {
        if (clipEnabled) {
            maskController.detach()
        }
    }

    override fun onUpdate(delta: StageModelDelta) {
        // Every non-empty change redraws the snow state, not only season changes.
        if (delta.all || delta.delta != null) {
            updateSnowLayer()
        }
    }

    fun setSnowCover(value: Boolean) {
        snowCover = value
    }

    /** A foreground part's display object is raised above its siblings when attached (drawn over the actors beside it). */
    private var foreground = false

    fun setForeground(value: Boolean) {
        foreground = value
    }
}
