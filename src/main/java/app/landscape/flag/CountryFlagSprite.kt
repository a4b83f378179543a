/*
 * Shows a waving flag for the current location's country on a pole, as a landscape part.
 * createPreloadTask resolves the country code and builds a texture load for flag/256/<code>.png
 * wrapped in a 500 ms TimeoutTask. doAttach then uses that texture or waits for it, and listens
 * for location switches that change the code. Each successful load replaces the shown flag with a
 * shadow strip and a Flag effect sized from the pole and flag heights, tinted by stage colour and
 * driven by wind speed.
 */
package app.landscape.flag

import app.appdata.AppdataTextureCache
import engine.core.Log2
import rs.lib.mp.event.DataEvent
import app.render.gl.ColorQuad
import app.render.gl.Texture
import app.render.gl.TextureOwner
import app.core.task.TimeoutTask
import app.core.time.StageChanges
import rs.lib.gl.control.DisplayUtil
import rs.lib.gl.effect.Flag
import rs.lib.mp.color.VectorUtils
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.AsyncTask
import rs.lib.util.ObjectUtil
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.model.location.LocationDelta

class CountryFlagSprite(name: String, widthMeters: Float) : LandscapePart(name) {
    /**
     * Scaled into pixelWidth, which moves the flag and shadow top down from the pole top at
     * -pixelHeight.
     */
    var frameHeight = 0f
    /**
     * Flag height in vector units; the pixel width follows the texture's aspect ratio.
     */
    var flagHeight = 40f

    /** The pole's height in vector units. */
    var height = 0f

    private var shadowOffset = 2.5f
    private var shadowColor = 0xaaaaaa
    private var tintAmount = .25f

    /**
     * Code of the flag shown or preloaded, set again only when a load succeeds. After a failed
     * load the old code stays, so a later switch to the new code retries.
     */
    private var countryCode: String? = null
    var flag: Flag? = null
        private set
    /**
     * The pending or finished texture load; doAttach requires it, so createPreloadTask must run
     * first.
     */
    private var loadTask: TextureOwner? = null
    private val matrix = VectorUtils.create()
    /**
     * Present only while a flag is attached on a notable live day; clearFlag disposes it.
     */
    private var holidayEffect: TimedDecay? = null

    private val locationListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            val delta = (value as DataEvent).data as LocationDelta
            // Only location switches count, and only a changed country code triggers a reload.
            if (delta.switched) {
                val countryCode = resolveCountryCode()
                if (!ObjectUtil.equal(this@CountryFlagSprite.countryCode, countryCode)) {
                    loadFlag(countryCode)
                }
            }
        }
    }

    init {
        this.widthMeters = widthMeters
    }

    private fun resolveCountryCode(): String {
        // Throws if the location has no info, and returns an empty code when no country is found.
        val info = checkNotNull(stageModel.location.info)
        return info.findCountryCode() ?: ""
    }

    override fun doAttach() {
        Log2.log("doAttach(), this=$this")
        val loadTask = checkNotNull(loadTask)
        // A successful preload is used at once; otherwise the flag appears when the load finishes,
        // and a failed load leaves the part empty.
        if (loadTask.isSuccess()) {
            val flagTexture = loadTask.getTexture()
            attachFlagTexture(flagTexture)
        } else {
            loadTask.onFinishSignal.addOnce(FlagLoadListener(loadTask, this, countryCode ?: ""))
        }

        stageModel.location.onChange.add(locationListener)
    }

    override fun createPreloadTask(): AsyncTask {
        Log2.log("doCreatePreloadTask(), this=$this")
        val countryCode = resolveCountryCode()
        this.countryCode = countryCode
        val task = checkNotNull(createFlagLoader(countryCode).listener)
        loadTask = task.owner
        // The preload returned is the load wrapped in a TimeoutTask, while loadTask keeps the load
        // itself for doAttach.
        val result = TimeoutTask(500L, loadTask)
        return result
    }

    override fun doDetach() {
        Log2.log("doDetach(), this=$this")
        stageModel.location.onChange.remove(locationListener)
        // clearFlag throws when no flag is attached, hence the check.
        if (flag != null) {
            clearFlag()
        }
    }

    override fun doDispose() {
        Log2.log("doDispose(), this=$this")
        loadTask?.cancel()
        loadTask = null
    }

    override fun onUpdate(delta: StageChanges) {
        // Nothing to recolour until a flag is attached.
        if (flag == null) return
        if (delta.all || delta.weather || delta.light) {
            updateFlagMatrix()
        }
    }

    private fun loadFlag(code: String) {
        // Cancels any earlier load before replacing it with the new one.
        loadTask?.cancel()
        val cache = createFlagLoader(code)
        val task = checkNotNull(cache.listener)
        val owner = task.owner
        owner.onFinishSignal.addOnce(FlagLoadListener(owner, this, code))
        owner.start()
        loadTask = owner
    }

    private fun createFlagLoader(code: String): AppdataTextureCache {
        val path = "flag/256/$code.png"
        return AppdataTextureCache(checkNotNull(yostage.stage), path)
    }

    private fun clearFlag() {
        if (flag == null) throw IllegalStateException("myFlag is null")
        holidayEffect?.let {
            it.dispose()
            holidayEffect = null
        }
        // Removes the shadow and flag that attachFlagTexture added.
        getContainer().removeAllChildren()
        flag = null
    }

    private fun attachFlagTexture(texture: Texture) {
        val container = getContainer()
        val k = viewScale
        val shadow = ColorQuad()
        // Example: height 100, frameHeight 10 and viewScale 2 give pixelHeight 200 and pixelWidth
        // 20, so the shadow starts at y -180 and is 180 tall and 5 wide.
        shadow.setY(pixelWidth.toFloat() - pixelHeight)
        DisplayUtil.instance.setSize(shadow, shadowOffset * k, pixelHeight.toFloat() - pixelWidth)
        shadow.setColor(shadowColor)
        container.addChild(shadow)

        val flagPixelHeight = (flagHeight * k).toInt()
        // width follows the texture's aspect ratio
        val flagPixelWidth = ((texture.textureWidth * flagPixelHeight).toFloat() / texture.textureHeight).toInt()
        val atmosphereService = stageModel.windSpeed
        val flag = Flag(texture)
        flag.setY(pixelWidth.toFloat() - pixelHeight)
        flag.setPixelSize(flagPixelWidth, flagPixelHeight)
        flag.setWind(atmosphereService)
        container.addChild(flag)
        this.flag = flag
        updateFlagMatrix()

        // A TimedDecay starts only when isNotableDate(5) holds and the moment is live; it is kept
        // so that clearFlag can dispose it.
        if (stageModel.model.day.isNotableDate(5) && stageModel.moment.isLive) {
            val decay = TimedDecay(this)
            decay.start()
            holidayEffect = decay
        }
    }

    private fun updateFlagMatrix() {
        val atmosphereService = stageModel.windSpeed
        val flag = checkNotNull(flag)
        val shadow = checkNotNull(displayObject)
        flag.setWind(atmosphereService)

        // The part's display object colour is a white tint at tintAmount multiplied by the stage
        // colour for widthMeters, and invalidateTransform makes the change apply.
        val f = shadow.colorTransform
        VectorUtils.setTint(f, 0xffffff, tintAmount)
        stageModel.fillColor(matrix, widthMeters)
        VectorUtils.multiply(f, matrix, f)
        shadow.invalidateTransform()
    }

    val pixelHeight: Int
        get() = (height * viewScale).toInt()

    val pixelWidth: Int
        get() = (frameHeight * viewScale).toInt()

    /** Where the holiday hoist starts: the flag at the foot of the pole. */
    fun getStartLevel(): Float = -flagHeight * viewScale

    /** Where the hoist ends: the top of the pole, where the flag is attached. */
    fun getEndLevel(): Float = pixelWidth.toFloat() - pixelHeight

    /**
     * Handles a finished load: a failed task is ignored, while a successful one replaces any shown
     * flag and records the code it was loaded for.
     */
    private class FlagLoadListener(private val task: TextureOwner, private val owner: CountryFlagSprite, private val code: String) : EventListener<Event> {
        override fun onEvent(value: Event?) {
            if (!task.isSuccess()) return
            val flagTexture = task.getTexture()
            if (owner.flag != null) {
                owner.clearFlag()
            }
            owner.countryCode = code
            owner.attachFlagTexture(flagTexture)
        }
    }
}
