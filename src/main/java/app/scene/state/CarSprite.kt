/*
 * Drives a car sprite along a street lane: it moves by speed and direction, spins its wheels with
 * distance, tints its layers from the stage light and shows headlights only when it is dark.
 * setLocation attaches the car to a lane and sets its depth, facing and start x. updatePosition
 * then advances x each step, turns the wheels, moves the ground light mask and ends the run once
 * the car passes the limit it is heading for. Lighting is refreshed on placement and, through the
 * base class, on stage light changes. Subclasses must call createHeadLight and setHeadLightOffset
 * before the ground light can follow the car.
 */
package app.scene.state

import engine.core.Config

import app.landscape.actors.Placement
import app.landscape.actors.SpawnConfig
import app.landscape.actors.StreetLife
import app.ui.symbol.VehicleLayout
import lib.core.FloatRange
import core.util.Facing
import engine.core.Log2
import rs.lib.gl.control.DisplayUtil
import rs.lib.mp.color.VectorUtils
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.util.RandomUtil

open class CarSprite(@JvmField val streetLife: StreetLife, symbolName: String, scale: Float) : VehicleSprite(streetLife.view, streetLife.symbolLibrary.findDob(symbolName) as DisplayObject, scale) {
   @JvmField
   var currentLane: SpawnConfig? = null

   /**
    * True if is should display head light
    */
   @JvmField
   protected var lightOn = false

   private var myHeadLight: DisplayObject? = null
   private var myGroundHeadLightMask: DisplayObject? = null

   private var headLightOffset: Point? = null

   /**
    * Returns silently until the head light, the offset and the mask all exist. Otherwise it
    * converts the head light point plus the offset to global space, then into the mask parent's
    * space.
    */
   private fun updateLightPosition() {
      val light = myHeadLight ?: return
      val lightOffset = headLightOffset ?: return
      val mask = myGroundHeadLightMask ?: return
      // The same scratch point is passed as source and destination for both conversions, so
      // nothing is allocated per frame.
      val point = tmpPoint
      point.setX(light.x + lightOffset.x)
      point.setY(light.y + lightOffset.y)
      val globalPoint = this.localToGlobal(point, point)

      // onDispose detaches the mask and then nulls the field, so in the usual order the early
      // return above runs before this throw.
      val p = mask.parent ?: throw IllegalStateException("Required value was null.")
      val localPoint = p.globalToLocal(globalPoint, globalPoint)
      mask.setX(localPoint.x)
      mask.setY(localPoint.y)
   }

   @JvmField
   var soundNames: Array<String>? = null

   /**
    * Used by [playSoundEffect] when no sound name is given.
    */
   @JvmField
   var defaultSoundNames: Array<String>? = null
   /**
    * Touch path: nothing plays when soundNames is null. defaultSoundNames is only used by
    * playSoundEffect when it gets a null name.
    */
   private fun playSoundEffects() {
      val names = soundNames
      if (names != null) {
         playSound(RandomUtil.randomItem(names))
      }
   }

   /**
    * Hook applied to the start x in setLocation before setMappedX; by default it returns x
    * unchanged.
    */
   protected open fun adjustLocation(x: Float): Float {
      return x
   }

   private val scale: Float = scale
   private var myWheelSize = Float.NaN

   /**
    * -1 until set; updateLighting fills it into colorTint for the layer named colorLayer, and
    * accentColor does the same for colorLayer2.
    */
   @JvmField
   var bodyColor = -1

   @JvmField
   var accentColor = -1
   private var myBodyLayer: DisplayObject? = null
   private var myFrontLayer: DisplayObject? = null
   private var myBackLayer: DisplayObject? = null
   private var myColorLayer: DisplayObject? = null
   private var myColorLayer2: DisplayObject? = null

   @JvmField
   protected var lightRange = Float.NaN

   /**
    * One buffer serves both colour layers: it is filled and combined for colorLayer, assigned,
    * then filled again for colorLayer2.
    */
   @JvmField
   protected var colorTint = VectorUtils.newBuffer()

   @JvmField
   protected var ambientTint = VectorUtils.newBuffer()

   /**
    * Tint for light area
    */
   @JvmField
   protected var lightTint = VectorUtils.newBuffer()
   private var tmpPoint: Point = Point()
   /**
    * Range from which travelLength is drawn; init builds it and setScaledSize can change it.
    */
   val scaledSize: FloatRange

   init {
      // Builds a per-instance name from a counter shared by all CarSprite objects; for a target
      // named car, the first instance gets car-0.
      name = target.name + "-" + ourNumber
      ourNumber++
      myWheelSize = DisplayUtil.instance.getWidth(target).toFloat()
      vx = 0f
      mapper = streetLife.clock
      setNeedsSortByPosition(true)
      val viewScale = landscapeView.viewScale
      // Base size is scaled by viewScale, so a viewScale of 2 gives a range of 0.16 to 0.3 for
      // travel length.
      scaledSize = FloatRange(baseSize.min * viewScale, baseSize.max * viewScale)
      // For example, viewScale 2 gives 0.0002.
      lightRange = 0.0001f * viewScale
      // Cars may drive 500 viewScale units past either edge of the land before they stop.
      setEdgeOffset(500 * viewScale)
      // A missing named layer stays null, and updateLighting skips it through safe calls.
      myBodyLayer = parentContainer.findDob("body")
      myFrontLayer = parentContainer.findDob("front")
      myBackLayer = parentContainer.findDob("back")
      myColorLayer = parentContainer.findDob("colorLayer")
      myColorLayer2 = parentContainer.findDob("colorLayer2")
      // The base class picks the rotated wheel parts only when its length was already set through
      // setLength. Otherwise only the wheel references used for tinting are stored.
      bindWheels(parentContainer)
   }

   override val isPlaying: Boolean
      get() = super.isPlaying

   override fun onTouched() {
      playSoundEffects()
   }

   /**
    * abs keeps the size positive when scaleX is negative; for example, width 40 and scaleX -0.5
    * give 20.
    */
   fun getWheelSize(): Float {
      return myWheelSize * Math.abs(scaleX)
   }

   protected fun setWheelSize(value: Float) {
      // For example, value 10, viewScale 2 and scale 1.5 give 30.
      myWheelSize = value * (landscapeView.viewScale * scale)
   }

   /**
    * Picks a random value from [scaledSize] if it is not set yet.
    */
   open fun ensureTravelLength() {
      // Only the first call draws a value; setLocation makes the same check.
      if (travelLength.isNaN()) {
         travelLength = RandomUtil.randomInRange(scaledSize)
      }
   }

   protected fun playSound(name: String) {
      playSoundEffect(name, 1f)
   }

   fun playSoundEffect(name: String?, volume: Float) {
      // A null name falls back to a random entry of defaultSoundNames, and plays nothing if that
      // is also null.
      val name = if (name != null) name else {
         if (defaultSoundNames != null) {
            RandomUtil.randomItem(defaultSoundNames!!)
         } else {
            return
         }
      }
      startSound(name, volume)
   }

   protected fun updatePosition(dt: Float) {
      // vx is a speed, and direction supplies the sign. With vx 50, dt 0.1 and direction -1, x
      // drops by 5, while the wheels turn by 5 times rotationScale in the same sense either way.
      val px = vx * dt
      val velocity = direction
      val x = this.x + px * velocity
      setMappedX(x)
      val angle = px * rotationScale
      val wheel1 = getFirstRotatedPart()
      if (wheel1 != null) {
         wheel1.rotation = wheel1.rotation + angle
      }
      val wheel2 = getSecondRotatedPart()
      if (wheel2 != null) {
         wheel2.rotation = wheel2.rotation + angle
      }
      updateLightPosition()
      // Only the limit in the travel direction ends the run, so a car placed beyond the other
      // limit keeps moving.
      if (velocity > 0 && x > rightLimit || velocity < 0 && x < leftLimit) {
         stopMoving()
      }
   }

   /**
    * Does not call the base version, so the target's own colour transform is not filled here. The
    * depth used is position divided by zoom, and position is the delay set in setLocation.
    */
   override fun updateLighting() {
      val stage = model
      val light = stage.light
      lightOn = light.isDark
      val o = position / landscapeView.zoom
      stage.fillColor(ambientTint, o)
      stage.fillColorForType(lightTint, o, "light")
      myBodyLayer?.colorTransform = ambientTint
      myFrontLayer?.colorTransform = ambientTint
      myBackLayer?.colorTransform = ambientTint
      myFirstWheel?.colorTransform = ambientTint
      mySecondWheel?.colorTransform = ambientTint
      if (myColorLayer != null) {
         VectorUtils.fill(colorTint, bodyColor)
         VectorUtils.combine(colorTint, ambientTint)
         myColorLayer?.colorTransform = colorTint
      }
      if (myColorLayer2 != null) {
         VectorUtils.fill(colorTint, accentColor)
         VectorUtils.combine(colorTint, ambientTint)
         myColorLayer2?.colorTransform = colorTint
      }
      // The head light is visible only when dark, while the rear light always gets lightTint.
      myHeadLight?.setVisible3(lightOn)
      myHeadLight?.colorTransform = if (lightOn) lightTint else ambientTint
      parentContainer.findDob("rear_light")?.colorTransform = lightTint
      val shadow = parentContainer.findDob("shadow")
      shadow?.colorTransform = ambientTint
      myGroundHeadLightMask?.setVisible3(lightOn)
      myGroundHeadLightMask?.colorTransform = lightTint
   }

   fun randomiseLocation(isLeft: Boolean) {
      randomiseLocation(isLeft, null)
   }

   /**
    * @param isLeft if true, the actor starts at the edge of the land
    * @param streetLayout optional lane, a random lane is picked when null
    */
   fun randomiseLocation(isLeft: Boolean, streetLayout: SpawnConfig? = null) {
      val lane = streetLayout ?: pickRandomLane()
      val loc = Placement()
      loc.owner = lane
      // Anchor 1 makes setLocation ignore x and start at a limit. Otherwise x is uniform between
      // the limits; for example, limits -1000 and 3000 with d 0.5 give 1000.
      if (isLeft) {
         loc.anchor = 1
      } else {
         val min: Double = leftLimit.toDouble()
         val max: Double = (rightLimit - leftLimit).toDouble()
         val d = Math.random()
         loc.x = (min + max * d).toFloat()
      }
      setLocation(loc)
   }

   /**
    * Requires at least one street index, because index 0 of an empty list throws. Exactly two
    * seats are picked with equal chance, and any other count always gives seat 0.
    */
   fun pickRandomLane(): SpawnConfig {
      val streetIndexes = streetLife.layoutStreetIndices
      val randomIndex = (streetIndexes.size * Math.random()).toInt()
      val path = streetLife.items[streetIndexes[randomIndex]] as VehicleLayout
      val laneCount: Int = path.seats.size
      var laneIndex: Int
      if (laneCount == 2) {
         val useLeftLane = Math.random() < 0.5
         laneIndex = if (useLeftLane) 0 else 1
      } else {
         laneIndex = 0
      }
      return path.seats[laneIndex]
   }

   /**
    * Places the actor on the lane of [loc].
    */
   fun setLocation(loc: Placement) {
      val lane = loc.owner
      val mappedX = loc.x
      val anchor = loc.anchor
      var delay = loc.z
      // Placing the car on the lane it already has does nothing, even when x or the delay differ.
      if (this.currentLane === lane) return
      if (this.currentLane != null) {
         streetLife.removeActor(this)
      }
      this.currentLane = lane
      if (travelLength.isNaN()) {
         travelLength = RandomUtil.randomInRange(scaledSize)
      }
      val d = Math.random()
      // When loc.z is NaN the delay is random in the lane's range; for example, min 0.2, max 0.6
      // and d 0.5 give 0.4.
      if (delay.isNaN()) {
         val minDelay = lane.minDelay
         val maxDelay = lane.maxDelay
         delay = minDelay + (maxDelay - minDelay) * d.toFloat()
      }
      position = delay
      var count = lane.count
      // Facing is flipped for traffic side 1 only while mirroring is neither disabled nor locked.
      if (!Config.mirrorDisabled && !Config.mirrorLocked && streetLife.trafficSide == 1) {
         count = Facing.opposite(count)
      }
      state = count
      var x = mappedX
      // Anchor 1 with facing 2 starts at leftLimit. Anchor 1 with any other facing, and anchor 2,
      // start at rightLimit.
      if (anchor == 1 || anchor == 2) {
         x = if (anchor == 1 && count == 2) {
            leftLimit
         } else {
            rightLimit
         }
      }
      // x must be set before updateLightPosition, and lighting runs last so it sees the new depth.
      setMappedX(adjustLocation(x))
      updateLightPosition()
      streetLife.addActor(this)
      lane.area.addListener(this)
      updateLighting()
   }

   // Moves the current speed towards targetValue by rate * delta, without overshooting
   protected fun moveValueTowards(delta: Float, targetValue: Float, rate: Float) {
      // For example, vx 10, target 20, rate 5 and delta 1 give 15. With delta 3 the step would
      // reach 25 and pass the target, so the result is 20.
      if (targetValue.isNaN()) return
      val value = this.vx
      if (value == targetValue) return
      val sign: Float = (1 * if (value < targetValue) +rate else -rate)
      val step = sign * delta
      val newValue = value + step
      if ((targetValue - newValue) * step > 0) {
         vx = newValue
      } else {
         // step is big for our delta, it changed sign
         // just use target value
         vx = targetValue
      }
   }

   protected fun createHeadLight(lightX: Float, lightY: Float) {
      val scale = landscapeView.viewScale * scale
      // The cast throws if the library has no HeadLight symbol, while the ground mask below is
      // optional. Both offsets are scaled by viewScale times scale.
      val headLight = streetLife.symbolLibrary.findDob("HeadLight") as DisplayObject
      headLight.setX(lightX * scale)
      headLight.setY(lightY * scale)
      headLight.name = "head_light"
      myHeadLight = headLight
      addChild(headLight)
      var groundMask = streetLife.symbolLibrary.findDob("GroundHeadLightMask")
      if (groundMask != null) {
         groundMask!!.name = "ground_light_mask"
         groundMask!!.setAlpha(0.5f)
         // The mask becomes a child of this sprite, and updateLightPosition positions it later.
         addChild(groundMask!!)
      }
      myGroundHeadLightMask = groundMask
   }

   fun setScaledSize(width: Float, height: Float) {
      val viewScale = landscapeView.viewScale
      // width becomes the minimum and height the maximum, each times viewScale.
      scaledSize.min = width * viewScale; scaledSize.max = height * viewScale
   }

   protected fun setHeadLightOffset(x: Float, y: Float) {
      val viewScale = landscapeView.viewScale * scale
      // The offset point is created once and reused, and its values are scaled by viewScale
      // times scale.
      if (headLightOffset == null) {
         headLightOffset = Point()
      }
      val offset = checkNotNull(headLightOffset)
      offset.setX(x * viewScale)
      offset.setY(y * viewScale)
   }

   override fun onDispose() {
      // The mask is removed from whatever parent holds it, and the lane area listener added in
      // setLocation is removed before the base dispose.
      if (myGroundHeadLightMask != null) {
         val p = myGroundHeadLightMask!!.parent
         if (p != null) {
            p.removeChild(myGroundHeadLightMask!!)
         }
         myGroundHeadLightMask = null
      }
      if (currentLane != null) {
         currentLane!!.area.removeListener(this)
         currentLane = null
      }
      super.onDispose()
   }

   companion object {
      /**
       * Only ever increments, so names stay distinct across instances.
       */
      private var ourNumber = 0
      private val baseSize = FloatRange(0.08f, 0.15f)
   }
}
