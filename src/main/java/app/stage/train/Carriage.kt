/*
 * Builds one passenger car of a train from named display objects and drives its colors, wheels and
 * riders. The constructor caches the parts and places the car at offsets scaled by the view scale.
 * updateLighting recolors the body, wheels and glass from the model light at the car's position.
 * updateDoorsAndWall paints the wall with the train's chosen color, sets doorway visibility and
 * then seeds passengers from the injected factory, slotting each into the child list before the
 * glass. advance turns the wheels before handing on to the base car.
 */
package app.stage.train

import rs.lib.gl.sprite.SpriteTree
import rs.lib.mp.color.VectorUtils
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.gl.stage.landscape.LandscapeView
import app.creature2.ManCreature

class Carriage(train: PassengerTrain, spriteTree: SpriteTree, landscapeView: LandscapeView, dob: DisplayObject, private val passengerFactory: Passengers) : TrainCar(train, landscapeView, dob) {
    private var leftDoorOpen = false
    private var rightDoorOpen = false
    private val body: DisplayObjectContainer
    private val leftDoorway: DisplayObject
    private val rightDoorway: DisplayObject
    private val glass: DisplayObject
    private val backGlass: DisplayObject
    private val backWall: DisplayObject
    private val wall: DisplayObject
    private val top: DisplayObject
    private val label: DisplayObject
    private val bodyMatrix: FloatArray
    private val lightMatrix: FloatArray
    private val tintMatrix: FloatArray

    init {
        var t = landscapeView.viewScale
        // Each lookup is cast without a check, so a container lacking any of these names fails
        // construction.
        body = parentContainer.findDob("body") as DisplayObjectContainer
        leftDoorway = body.findDob("leftDoorway") as DisplayObject
        rightDoorway = body.findDob("rightDoorway") as DisplayObject
        glass = parentContainer.findDob("glass") as DisplayObject
        backGlass = parentContainer.findDob("backGlass") as DisplayObject
        backWall = parentContainer.findDob("backWall") as DisplayObject
        wall = body.findDob("wall") as DisplayObject
        top = body.findDob("top") as DisplayObject
        label = body.findDob("label") as DisplayObject
        bodyMatrix = VectorUtils.create()
        lightMatrix = VectorUtils.create()
        tintMatrix = VectorUtils.create()
        // Offsets are in unscaled units multiplied by viewScale, so at scale 2 the car sits at y
        // 699.1.
        y = 349.55f * t
        x = 14.5f * t

        top.applyColorToTransform(0x888888)
        label.alpha = 0.8f

        addChild(parentContainer)
    }

    private fun spawnPassengers() {
        var t = landscapeView.viewScale

        var train = this.train as PassengerTrain;
        var factor = train.getSpeedFactor()

        // Up to two passengers per window slot, one facing each way
        for (i in 0..4) {
            // Each side makes its own roll against 0.9 times the train's speed factor: factor 1
            // gives 90% and factor 0.1 gives 9%, for each of the five slots.
            if (Math.random() < 0.9f * factor) {
                // For slot 0 this rider lands between 85.65 and 89.65 unscaled units and the other
                // between 110 and 114, and each later slot shifts both by 47.
                this.addPassenger((((i * 47f + 85.65f) + 4 * Math.random()) * t).toFloat(), t * -48f, 2)
            }
            if (Math.random() < 0.9f * factor) {
                this.addPassenger((((i * 47f + 114f) - 4 * Math.random()) * t).toFloat(), -48f * t, 1)
            }
        }
    }

    override fun onDragStart() {
        // The applause sound plays when the train's state2 is 1 or 3, and the ouch sound plays
        // otherwise.
        if (train.getState2() != 1 && train.getState2() != 3) {
            startSound("bus_ouch", 10f)
        } else {
            startSound("bus_applause", 10f)
        }
    }

    override fun updateLighting() {
        val k = position / landscapeView.zoom
        model.fillColor(bodyMatrix, k)
        model.fillColorForType(lightMatrix, k, "light")
        body.colorTransform = bodyMatrix
        myFirstWheel?.colorTransform = bodyMatrix
        mySecondWheel?.colorTransform = bodyMatrix

        backGlass.alpha = 0.5f
        backGlass.color = 0x555555
        backWall.color = 0x555555

        // The tint combined with the light matrix is written into the glass's transform array, and
        // applyColorTransform below pushes that array to the glass.
        val fs = glass.colorTransform
        val light = model.light
        if (light.isDark()) {
            VectorUtils.setTint(tintMatrix, 0x8c7f41, 0.1f)
            VectorUtils.concat(tintMatrix, lightMatrix, fs)
        } else {
            VectorUtils.setOverlay(tintMatrix, 0x73898c, 0.3f)
            VectorUtils.concat(tintMatrix, lightMatrix, fs)
        }

        glass.applyColorTransform()
    }

    fun updateDoorsAndWall() {
        val fs = wall.colorTransform
        val train = this.train as PassengerTrain
        VectorUtils.setColor(fs, train.getColorIndexValue())
        wall.applyColorTransform()

        // A doorway shows only on a reversed train, and only while its door has not been marked
        // open by the setters below.
        leftDoorway.setVisible3(!leftDoorOpen && train.isReversed())
        rightDoorway.setVisible3(!rightDoorOpen && train.isReversed())

        train.getColorIndexValue()
        // Each call spawns another round of riders, and earlier riders stay in the container.
        spawnPassengers()
    }

    override fun advance(l: Long) {
        // Both wheels turn by speed times elapsed time times rotationScale, negated; for example,
        // speed 0.1 over 16 gives -1.6 times rotationScale.
        val minus = -(train.speed * l) * rotationScale
        val wheel1 = getFirstRotatedPart()
        if (wheel1 != null) {
            wheel1.rotation = wheel1.rotation + minus
        }

        val wheel2 = getSecondRotatedPart()
        if (wheel2 != null) {
            wheel2.rotation = wheel2.rotation + minus
        }

        super.advance(l)
    }

    fun setLeftDoorOpen(value: Boolean) {
        leftDoorOpen = value
    }

    fun setRightDoorOpen(value: Boolean) {
        rightDoorOpen = value
    }

    private fun addPassenger(x: Float, y: Float, type: Int) {
        val man: ManCreature = passengerFactory.createPassenger()
        man.isInVehicle = true
        // Inserting at the glass's index places the rider just before the glass in the child
        // order; a missing glass throws IllegalStateException.
        val stopIndex = parentContainer.getChildIndexByName("glass")
        if (stopIndex == -1) {
            error("glass not found in the Carriage")
        }
        man.x = x
        man.y = y
        man.state = type
        parentContainer.addChildAt(man, stopIndex)
    }

}
