/*
 * Draws one lantern whose two lamp views sit at equal and opposite horizontal offsets from a
 * shared body. On attach it looks up the "leftLamp", "rightLamp" and "body" children by name,
 * builds the lamp views, gives the light source to the right lamp only, then applies sway and
 * colors. After that, stage changes to day or light recolor the body and both lamps. Sway is read
 * from the parent's wind speed, so the parent must be a Lanterns.
 */
package app.lantern

import app.render.gl.TextureDisplayObject
import rs.lib.mp.color.VectorUtils
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import app.core.time.StageChanges
import scene.egg.EggSpot
import yo.lib.gl.stage.landscape.LandscapePart

class Lantern(widthMeters: Float, path: String) :LandscapePart(path) {
    private lateinit var myLeftLamp: LanternLightView
    private lateinit var myRightLamp: LanternLightView
    private val lampPosition: FloatArray = VectorUtils.create()
    private val lightVector: FloatArray = VectorUtils.create()
    private lateinit var myBody: TextureDisplayObject
    @JvmField
    var myLightSource: EggSpot? = null

    init {
        this.widthMeters = widthMeters
    }

    private fun updateLights() {
        val contentContainer = getContainer()
        val bodyDob = contentContainer.findDob("body") as DisplayObject

        // Both buffers are allocated once and refilled on each call: lampPosition gets the general
        // color, which is applied to the body and both lamps, and lightVector gets the "light"
        // color, which goes to the lamps only.
        stageModel.fillColor(lampPosition, 225f)
        stageModel.fillColorForType(lightVector, 225f, "light")
        bodyDob.setColorTransform(lampPosition)
        myLeftLamp.applyLightColors(lampPosition, lightVector)
        myRightLamp.applyLightColors(lampPosition, lightVector)
    }

    private fun applySway() {
        // This cast throws if the lantern is attached under any parent other than Lanterns.
        val lanterns = parent as Lanterns
        // translate lanterns in wind direction
        val tx = -lanterns.windSpeed
        myLeftLamp.flickerAnimator.setAngle(tx)
        myRightLamp.flickerAnimator.setAngle(tx)
    }

    fun refresh() {
        applySway()
    }

    override fun onUpdate(delta: StageChanges) {
        // Other kinds of stage change leave the colors as they are.
        if (delta.all || delta.day || delta.light) {
            updateLights()
        }
    }

    override fun doAttach() {
        val contentContainer = getContainer()
        contentContainer.setTouchChildren(false)

        // For example, a width of 2 gives offsets of -60 for the left lamp and +60 for the right.
        val xr = 30 * widthMeters
        myLeftLamp = LanternLightView(this, contentContainer.findDob("leftLamp") as DisplayObjectContainer, -xr)
        myRightLamp = LanternLightView(this, contentContainer.findDob("rightLamp") as DisplayObjectContainer, +xr)
        myBody = contentContainer.findDob("body") as TextureDisplayObject
        myBody.setVisible3(false)
        // myLightSource must be set before attach, because a later assignment is not passed on to
        // the lamp.
        myRightLamp.setLightSource(myLightSource)
        // The lamps are lateinit, so they must be built above before applySway or updateLights
        // uses them.
        applySway()
        updateLights()
    }
    override fun doDetach() {
        // This assumes doAttach has already run; otherwise the uninitialized lamps throw.
        myLeftLamp.dispose()
        myRightLamp.dispose()
    }
}
