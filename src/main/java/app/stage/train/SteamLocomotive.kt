/*
 * Builds and drives a steam locomotive car: it places an armature-driven engine display, an
 * engineer figure and a headlight inside the car's container, and adds two puff emitters, one for
 * chimney smoke and one for released steam. refreshWeather creates both emitters and subscribes to
 * the train's stopped events, so it must run before updateLighting, onPlayChanged,
 * onStageModelChanged, advance or onStageRemoved read the lateinit steamPuffs. Each frame, advance
 * ties the armature's animation speed to the train's speed, turns the wheel parts and fades the
 * steam while the train moves. updateLighting tints every body part and both emitters through one
 * shared color vector.
 */
package app.stage.train

import app.smoke.SmokeDefault as PuffSheet
import app.core.time.StageChanges
import app.creature2.ManCreature
import dragonBones.Armature
import lib.core.FloatRange as Interval
import rs.lib.mp.color.VectorUtils
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.DisplayObjectContainer
import app.render.gl.Texture
import yo.lib.gl.stage.landscape.LandscapeView

class SteamLocomotive(
    train: Train,
    landscapeView: LandscapeView,
    private val locoContainer: DisplayObjectContainer,
    private val engineArmature: Armature,
    engineer: ManCreature,
    private val headlight: DisplayObject,
) : StandardTrainCar(train, landscapeView, locoContainer) {
    /**
     * Set by addSmokePuffs; every other use goes through a null-safe call.
     */
    private var smokePuffs: PuffSheet? = null
    /**
     * Set by addSteamPuffs; reading it before refreshWeather has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var steamPuffs: PuffSheet
    private val bodyContainer = locoContainer.findDob("locomotive_body") as DisplayObjectContainer
    private val colorContainer = locoContainer.findDob("lokomotiv_color") as DisplayObjectContainer
    private val tenderBlackContainer = locoContainer.findDob("tender_black") as DisplayObjectContainer
    private val tenderColorContainer = locoContainer.findDob("tender_color") as DisplayObjectContainer
    private val topContainer = locoContainer.findDob("top") as DisplayObjectContainer
    private val wheelContainer = locoContainer.findDob("wheel3") as DisplayObjectContainer
    private var rotatedPart: DisplayObjectContainer

    /**
     * Scratch color vector that updateLighting refills and then applies to every tinted part.
     */
    private val colorTransform2 = VectorUtils.create()
    /**
     * Steam strength, starting at 1; advance lowers it while the train moves and resets it to 1
     * once it drops below 0.
     */
    private var intensity = 1f
    private val stateListener = object : EventListener<Boolean> {
        // A null state is ignored; a stop turns steam emission on at full intensity, while a start
        // only resets intensity and lets advance fade the steam out.
        override fun onEvent(state: Boolean?) {
            val isStopped = state ?: return
            if (isStopped) {
                steamPuffs.setEmitting(isStopped)
                setIntensity(1f)
            } else {
                setIntensity(1f)
            }
        }
    }

    init {
        // The animation starts at time scale 1 until advance derives the scale from the train's
        // speed.
        engineArmature.animation.gotoAndPlay("default")
        engineArmature.animation.setTimeScale(1f)
        val s = vectorScale
        val display = engineArmature.getDisplay() as DisplayObject
        display.x = -25.8f * s
        display.y = -157.35f * s
        // Inserted just below the current last child, so that child stays drawn above the engine.
        locoContainer.addChildAt(display, locoContainer.children.size - 1)
        x = 18.725f * s
        y = 471f * s
        bindWheels(locoContainer)
        rotatedPart = wheelContainer.findDob("rotatedPart") as DisplayObjectContainer

        val man = engineer as ManCreature
        man.isInVehicle = true
        // Index 0 draws the engineer behind every other part of the car.
        locoContainer.addChildAt(man, 0)
        man.x = 272 * s
        man.y = -65 * s

        headlight.x = 30 * s
        headlight.y = -74 * s
        headlight.name = "head_light"
        // A zero-size hit area contains no point, so the headlight takes no pointer hits.
        headlight.hitArea = Rectangle(0f, 0f, 0f, 0f)
        locoContainer.addChild(headlight)
    }

    private fun addSmokePuffs() {
        // Throws IllegalStateException if the train has no parent yet.
        val context = checkNotNull(getTrain().parent)
        var container = context.findDob("smokePuffContainer") as DisplayObjectContainer?
        if (container == null) {
            container = DisplayObjectContainer()
            container.name = "smokePuffContainer"
        }
        context.addChild(container)
        val region = landscapeView.yostage.textures.landscapeShare.spriteTree.getTextures("Puff2")
        val puffs = PuffSheet(region, container)
        smokePuffs = puffs
        puffs.x = 47 * vectorScale
        puffs.y = -120 * vectorScale
        val scale = vectorScale * 1f
        puffs.scaleX = scale
        puffs.scaleY = scale
        // Index 0 keeps the puffs behind the locomotive body.
        locoContainer.addChildAt(puffs, 0)
        puffs.temperature = getTemperatureValue()
        puffs.setTargetWind(getHeatValue())
        puffs.start()
        // The timer follows the current play state, so a paused stage starts with frozen puffs.
        puffs.setTimerRunning(isPlaying)
    }

    private fun addSteamPuffs() {
        val context = checkNotNull(getTrain().parent)
        var container = context.findDob("steamPuffContainer") as DisplayObjectContainer?
        if (container == null) {
            container = DisplayObjectContainer()
            container.name = "steamPuffContainer"
        }
        context.addChild(container)
        val region = landscapeView.yostage.textures.landscapeShare.spriteTree.getTextures("Puff2")
        val puffs = PuffSheet(region, container)
        steamPuffs = puffs
        puffs.x = 61 * vectorScale
        puffs.y = -23 * vectorScale
        val scale = vectorScale * 1f
        puffs.scaleX = scale
        puffs.scaleY = scale
        // The spread has the opposite sign to the train's direction, so steam drifts toward the
        // rear.
        puffs.spreadX = getTrain().direction * -150f
        puffs.spreadY = 0f
        updateSteamParams()
        locoContainer.addChildAt(puffs, 0)
        puffs.temperature = getTemperatureValue()
        puffs.setTargetWind(getHeatValue())
        // Emission starts off and is switched on only when the train is already stopped, as below.
        puffs.setEmitting(false)
        puffs.setTimerRunning(isPlaying)

        if (getTrain().isStopped()) {
            puffs.start()
            puffs.setEmitting(true)
            puffs.maxDistance = 1f
        }
    }

    private fun getHeatValue(): Float {
        val heat = model.windSpeed
        // NaN wind speed counts as calm air.
        return if (heat.isNaN()) 0f else heat
    }

    private fun getTemperatureValue(): Float {
        val temperature = model.weather.temperature.getValue()
        // A missing temperature is taken as 10 degrees, as the chimneys' smoke takes it.
        return if (temperature.isNaN()) 10f else temperature
    }

    private fun updateSteamParams() {
        val puffs = requireNotNull(steamPuffs)
        // Worked values: intensity 1 gives maxDistance 1, speed 0.75, scale range 0 to 1.5 and
        // puffSize 0.4; intensity 0.5 gives speed 0.5, range 0 to 1 and size 0.3, since
        // speedSpread always equals speed.
        puffs.maxDistance = 1f * intensity
        puffs.fadeInMs = 500L
        puffs.holdMs = 800L
        puffs.emitInterval = Interval(10f, 48f)
        val speed = 0.25f + 0.5f * intensity
        val speedSpread = speed / 100f * 100f
        puffs.puffScaleRange = Interval(speed - speedSpread, speed + speedSpread)
        puffs.puffSize = 0.2f + 0.2f * intensity
    }

    private fun setIntensity(value: Float) {
        // An unchanged value returns early, so the steam parameters are not rewritten.
        if (intensity == value) return
        intensity = value
        updateSteamParams()
    }

    override fun refreshWeather() {
        super.refreshWeather()
        addSmokePuffs()
        addSteamPuffs()
        // The listener is removed again in onStageRemoved.
        getTrain().getStoppedEvents().add(stateListener)
    }

    override fun onDragStart() {
        // Sounds the horn when a drag starts; a drag ending does nothing.
        startSound("train/train_horn_01")
    }

    override fun onDragEnd() {
    }

    override fun updateLighting() {
        // Without a stage, lighting is skipped.
        getStage() ?: return
        val time = position
        val solar = time / landscapeView.zoom
        val colorTransform = model
        // fillColor writes the ambient tint for this solar value into colorTransform2.
        colorTransform.fillColor(colorTransform2, solar)
        smokePuffs?.let { puffs ->
            val container = puffs.getContainer()
            val puffsTransform = container.getColorTransform()
            // Smoke gets a fixed base color multiplied by the ambient tint, while steam below
            // takes the tint as it is.
            VectorUtils.setColor(puffsTransform, 0x6e6d68)
            VectorUtils.multiply(puffsTransform, colorTransform2, puffsTransform)
            container.applyColorTransform()
        }
        val steamContainer = steamPuffs.getContainer()
        steamContainer.setColorTransform(colorTransform2)

        bodyContainer.setColorTransform(colorTransform2)
        colorContainer.setColorTransform(colorTransform2)
        tenderBlackContainer.setColorTransform(colorTransform2)
        tenderColorContainer.setColorTransform(colorTransform2)
        topContainer.setColorTransform(colorTransform2)
        (engineArmature.getDisplay() as DisplayObject).setColorTransform(colorTransform2)
        myFirstWheel?.setColorTransform(colorTransform2)
        mySecondWheel?.setColorTransform(colorTransform2)
        wheelContainer.setColorTransform(colorTransform2)

        val dayPart = colorTransform.light
        // The headlight shows only while the light is dark.
        headlight.setVisible3(dayPart.isDark())
        // The headlight's own color is computed only when it is visible.
        if (headlight.isVisible) {
            val headlightTransform = headlight.getColorTransform()
            colorTransform.fillColorForType(headlightTransform, solar, "light")
            headlight.applyColorTransform()
        }
    }

    override fun onPlayChanged(isPlay: Boolean) {
        // Smoke may not exist yet, but steam must.
        smokePuffs?.setTimerRunning(isPlay)
        steamPuffs.setTimerRunning(isPlay)
    }

    override fun onStageRemoved() {
        super.onStageRemoved()
        getTrain().getStoppedEvents().remove(stateListener)
        // Each emitter is disposed only if not already disposed, so repeated removal disposes
        // nothing twice.
        smokePuffs?.let { puffs ->
            if (!puffs.isDisposed) {
                puffs.dispose()
            }
        }
        if (!steamPuffs.isDisposed) {
            steamPuffs.dispose()
        }
    }

    override fun onStageModelChanged(delta: StageChanges) {
        smokePuffs?.temperature = getTemperatureValue()
        // Temperature is updated before the base class handles the change.
        steamPuffs.temperature = getTemperatureValue()
        super.onStageModelChanged(delta)
    }

    override fun advance(elapsedMs: Long) {
        // Animation runs at speed / 0.05: speed 0.05 gives scale 1, speed 0.1 gives 2, and a
        // halted train gives 0.
        engineArmature.animation.setTimeScale(getTrain().speed / 0.05f)
        val deltaF = elapsedMs.toFloat()
        val deltaS = deltaF / 1000f
        // The armature advances only while playing, but the wheels below turn regardless.
        if (isPlaying) {
            engineArmature.advanceTime(deltaS)
        }
        // Example: speed 0.1 over a 16 ms frame turns each wheel part by -1.6 times rotationScale.
        val rDelta = -(getTrain().speed * deltaF) * rotationScale
        val leadingWheel = getFirstRotatedPart()
        if (leadingWheel != null) {
            leadingWheel.rotation += rDelta
        }
        val trailingWheel = getSecondRotatedPart()
        if (trailingWheel != null) {
            trailingWheel.rotation += rDelta
        }
        rotatedPart.rotation += rDelta

        // While the train moves, the released steam fades out
        if (steamPuffs.isEmitting() && !getTrain().isStopped() && !intensity.isNaN()) {
            // Intensity drops 0.001 per millisecond, so a full fade from 1 takes about one second,
            // e.g. 0.016 per 16 ms frame.
            setIntensity(intensity - deltaF * 0.001f)
            val currentIntensity = intensity
            steamPuffs.maxDistance = 1f * currentIntensity

            // Once intensity is below zero, it resets to 1 and emission stops, so the next stop
            // begins at full strength.
            if (currentIntensity < 0) {
                setIntensity(1f)
                steamPuffs.setEmitting(false)
            }
        }
        // The base class advances after the locomotive's own updates.
        super.advance(elapsedMs)
    }
}
