package app.scene.state

import app.core.time.StageChanges
import app.render.gl.AppMotionEvent
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import engine.core.Config
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Signal
import rs.lib.gl.actor.ActorLink
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer

/**
 * Base for landscape vehicles that move along the land, spin up to two wheels and react to touch.
 * State values are 0 reset, 1 moving, 2 stopped, and every change is dispatched on stateSignal.
 */
abstract class VehicleSprite(
   landscapeView: LandscapeView,

   dob: DisplayObject,

   private val size: Float = 1f
) : LandscapeWeatherLayer(landscapeView, dob) {
   private var myFirstRotatedPart: DisplayObject? = null

   @kotlin.jvm.JvmField
   protected var mySecondWheel: DisplayObject? = null

   private var mySecondRotatedPart: DisplayObject? = null

   private var myRotationScale = 0f

   @kotlin.jvm.JvmField
   var travelLength = Float.NaN

   /**
    * Dispatches an [IndexedState] on state change: (this, newState, oldState)
    */
   @kotlin.jvm.JvmField
   var stateSignal = Signal<ActorLink>()

   private var mySpeed = Float.NaN

   private var mySize = Float.NaN

   // 0 - reset, 1 - moving, 2 - stopped
   private var myState = 1

   private var myLastTouchPoint: Point? = null

   private var isMoved = false

   /**
    * The distance to turn off actor when it moves more or less than this value outside of the land.
    */
   private var myEdgeOffset = 0f

   @kotlin.jvm.JvmField
   protected var myFirstWheel: DisplayObject? = null

   /**
    * If true, the actor is disposed when it stops moving.
    */
   private var isAutoStop = true

   private val myVolumeScale = 1f

   init {
      setInteractive(true)
   }

   /**
    * Starts moving from zero speed. [stopMoving] ends the run.
    */
   protected open fun startMoving() {
      vx = 0f
      setState2(1)
   }

   fun stopMoving() {
      setState2(2)
      // With isAutoStop set, a stop also disposes the actor, so it must not be reused after this
      // call.
      if (isAutoStop) dispose()
   }

   fun setSpeed(speed: Float) {
      mySpeed = speed
   }

   protected open fun onStageModelChanged(delta: StageChanges) {
      if (delta.all || delta.light) {
         updateLighting()
      }
   }

   protected open fun updateLighting() {
      val o = position / landscapeView.zoom
      val cb = target.colorTransform
      this.model.fillColor(cb, o)
      target.applyColorTransform()
   }

   protected fun refreshLighting() {
      updateLighting()
   }

   protected fun setEdgeOffset(value: Float) {
      myEdgeOffset = value
   }

   fun getSpeed2(): Float {
      return mySpeed
   }

   protected fun setLength(value: Float) {
      // A NaN length leaves both values NaN, and bindWheels then skips the rotated wheel parts.
      if (value.isNaN()) {
         mySize = Float.NaN
         myRotationScale = Float.NaN
         return
      }
      // Travel length is scaled by viewScale and the size factor. The wheel turn per unit
      // distance is its inverse, so size 1, viewScale 2 and value 10 give mySize 20 and a
      // rotation scale of 0.05.
      mySize = landscapeView.viewScale * size * value
      myRotationScale = 1 / mySize
   }

   val leftLimit: Float
      get() = -myEdgeOffset

   open fun getState2(): Int {
      return myState
   }

   open fun resetMoving() {
      // Skips the dispatch when already reset, so listeners never see a 0 to 0 change.
      if (getState2() == 0) return
      setState2(0)
   }

   /**
    * Dispatches even when the state does not change. Only resetMoving guards against repeats.
    */
   open fun setState2(state: Int) {
      val oldState: Int = myState
      myState = state
      stateSignal.dispatch(IndexedState(this, state, oldState))
   }

   protected fun getFirstRotatedPart(): DisplayObject? {
      return myFirstRotatedPart
   }

   protected fun getSecondRotatedPart(): DisplayObject? {
      return mySecondRotatedPart
   }

   protected fun startSound(name: String, volume: Float = 1f) {
      val soundManager = model.soundManager
      // Without a sound manager no effect is created.
      if (soundManager == null) {
         return
      }
      val name = if (name.contains("/")) name else "yolib/$name"
      // Maps mappedX across the pan width to a pan value, where 0 gives -1 and the full pan width
      // gives +1. The result is clamped to [-1, 1] below.
      val pan: Float = 2 * (x / landscapeView.getWidth()) - 1
      // Sound volume is scaled down to a fifth and then clamped to [0, 1].
      val volume = myVolumeScale * volume * 0.2F
      soundManager.play(name, min(1f, max(0f, volume)), min(1f, max(-1f, pan)), 0, null)
   }

   override fun onStageAdded() {
      super.onStageAdded()
      // Listeners are added here and removed in onStageRemoved, so they stay active only while the
      // actor is on stage.
      model.changeEvents.add(deltaListener)
      childSignal.add(motionListener)
      // Weather and lighting are refreshed right away, so the first frame does not wait for a
      // stage change event.
      refreshWeather()
      refreshLighting()
   }

   override fun onStageRemoved() {
      model.changeEvents.remove(deltaListener)
      childSignal.remove(motionListener)
      super.onStageRemoved()
   }

   protected open fun refreshWeather() {
      // Nothing here
   }

   protected fun bindWheels(container: DisplayObjectContainer) {
      myFirstWheel = container.findDob("wheel1")
      mySecondWheel = container.findDob("wheel2")
      // Wheel rotation needs a defined size, so setLength must be called before bindWheels for the
      // wheels to turn.
      if (!mySize.isNaN()) {
         // ignore wheels if size is undefined
         myFirstRotatedPart = myFirstWheel
         // A wheel container with children turns only its "rotatedPart" child. An empty container
         // or a plain object turns as a whole.
         if (myFirstRotatedPart is DisplayObjectContainer && (myFirstRotatedPart as DisplayObjectContainer?)!!.children.size != 0) {
            myFirstRotatedPart = (myFirstWheel as DisplayObjectContainer).findDob("rotatedPart")
         }
         mySecondRotatedPart = mySecondWheel
         if (mySecondRotatedPart is DisplayObjectContainer && (mySecondRotatedPart as DisplayObjectContainer?)!!.children.size != 0) {
            mySecondRotatedPart = (mySecondWheel as DisplayObjectContainer).findDob("rotatedPart")
         }
      }
   }

   private fun handleMotion(e: AppMotionEvent) {
      // Every motion event is consumed, so touches never pass through the vehicle.
      e.consumed = true
      when (e.action) {
         // down
         0 -> {
            myLastTouchPoint = Point(e.x, e.y)
            isMoved = false
            onDragStart()
            return
         }

         // up
         1 -> {
            // Drag end runs on every up event; touch handling only when the pointer did not move
            // past the touch slop.
            myLastTouchPoint = null
            onDragEnd()
            if (isMoved) return
            onMotionEvent(e)
            return
         }

         // move
         2 -> {
            val touchPoint = myLastTouchPoint
            if (touchPoint != null) {
               // Movement only counts once it goes past Config.touchSlop on either axis.
               if (abs(touchPoint.x - e.x) > Config.touchSlop || abs(touchPoint.y - e.y) > Config.touchSlop) {
                  isMoved = true
               }
            }
            return
         }
         else -> return
      }
   }

   protected open fun onDragStart() {
      // Nothing here
   }

   protected open fun onDragEnd() {
      // Nothing here
   }

   protected open fun onMotionEvent(e: AppMotionEvent) {
      onTouched()
   }

   protected open fun onTouched() {
      // Nothing here
   }

   protected val rotationScale: Float
      get() = myRotationScale

   val rightLimit: Float
      get() = checkNotNull(landscapeView.landPart).width + myEdgeOffset

   private val deltaListener: EventListener<Event> =
      object : EventListener<Event> {
         override fun onEvent(eve: Event?) {
            val delta = (eve as DataEvent).data as StageChanges
            onStageModelChanged(delta)
         }
      }

   private val motionListener: EventListener<Event> =
      object : EventListener<Event> {
         override fun onEvent(eve: Event?) {
            handleMotion(eve as AppMotionEvent)
         }
      }

   /**
    * Travel length set by [setLength] (scaled), NaN when unset.
    */
   fun getLength(): Float = mySize

   /** How far past the land's edges the run goes on before the actor stops (leftLimit, rightLimit). */
   fun setPlacementEnd(edgeOffset: Float) {
      myEdgeOffset = edgeOffset
   }
}
