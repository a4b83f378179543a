/*
 * Holds the accessory and colour state for a man creature and applies it to the selected armature.
 * When an armature is selected, refresh shows either the hand bones or the umbrella bones,
 * depending on whether the man is wet and allowed an umbrella, and builds the umbrella body and
 * handle at most once. updateLuggage then shows only the bone for the current luggage kind. Fields
 * set to -1 are unset until a random roll or a caller fills them. randomize draws luggage from a
 * weighted chooser, which only takes effect if setLuggageChooser was called beforehand.
 */
package app.creature2

import app.creature.CreatureView
import dragonBones.Armature
import dragonBones.ArmatureFactory
import dragonBones.Bone
import engine.core.Log2
import engine.lib.random.WeightedList
import kit.core.color.HslColor
import rs.lib.mp.color.VectorUtils
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.util.RandomUtil

open class ManAccessories(@JvmField protected val man: ManCreature, armatureFactory: ArmatureFactory) : CreatureView(man, armatureFactory) {
    @JvmField
    var helmetWorn = false
    @JvmField
    protected var extraColorBlack = false
    @JvmField
    var visorAttached = false
    @JvmField
    var glassesAttached = false
    /**
     * -1 means unset; randomizeSkinTone replaces only that value.
     */
    @JvmField
    var skinTone = -1
    @JvmField
    var bodyColor = 0xffffff
    @JvmField
    var handleColor = 0xffffff
    /**
     * Starts at -1; makeExtraColorBlack sets it to 0 and raises extraColorBlack.
     */
    @JvmField
    var extraColor = -1
    @JvmField
    var helmetColor = -1
    @JvmField
    var topColor = 0xffffff
    @JvmField
    var bottomColor = 0xffffff
    @JvmField
    var shoeColor = 0xffffff
    @JvmField
    var plainColor = 0xffffff
    @JvmField
    var umbrellaType = "plain"
    @JvmField
    var umbrellaVariant = -1
    /**
     * -1 makes setNewspaper choose a random pose from 0 up to variantCount instead.
     */
    @JvmField
    var defaultPose = -1
    @JvmField
    var variantCount = 0
    /**
     * -1 means no newspaper can be shown, whatever setNewspaper is asked.
     */
    @JvmField
    var newspaperPose = -1
    @JvmField
    var newspaperShown = false
    @JvmField
    protected var eyewearWorn = false
    /**
     * rollWeatherMode may set RAIN_MODE or SHADE_MODE; if neither roll hits, the value is left as
     * it was.
     */
    @JvmField
    protected var weatherMode = -1
    @JvmField
    protected var side: String? = null
    /** The hand state (IDLE_STATE, ACTIVE_STATE, UMBRELLA_STATE_*); -1 until chosen. */
    @JvmField
    var hairStyle = -1
    /** The headwear state; 0 is none, -1 until chosen. */
    @JvmField
    var umbrellaState = -1
    /** The eyewear: 0 none, GLASSES_TYPE, SUNGLASSES_TYPE; -1 until chosen. */
    @JvmField
    var pendingPose = -1
    @JvmField
    var umbrellaOpen = false
    @JvmField
    var umbrellaBackground = 0xffffff
    @JvmField
    protected val tempHsl = HslColor()

    protected override fun onArmatureSelected() {
        // Fails fast when no armature exists; refresh runs before updateLuggage.
        armature ?: throw RuntimeException("Armature is null")
        refresh()
        updateLuggage()
    }

    /**
     * callback
     */
    override fun createArmature(name: String): Armature {
        val armature = this.factory.buildArmature(name)
        if (armature == null) {
            Log2.severe("armature missing, name=" + name)

        }
        // Every armature other than Front, Back and SitFront is mirrored by negating its scaleX.
        side = this.sideFor(armature)
        if (name != "Front" && name != "Back" && name != "SitFront") {
            val armatureDisplay = armature.display as DisplayObjectContainer
            armatureDisplay.scaleX = armatureDisplay.scaleX * -1
        }
        return armature
    }

    protected fun sideFor(armature: Armature): String {
        // Only "Front" maps to Right; every other name maps to Left.
        return if (armature.name == "Front") "Right" else "Left"
    }

    protected open fun getHandName(armature: Armature): String {
        // Non-Profile armatures use the hand opposite the current armature's side. For example,
        // Front gives side Right and therefore "HandLeft".
        return if (armature.name == "Profile") this.getHandSide(armature) else "Hand" + (if (this.sideFor(this.armature) == "Left") "Right" else "Left")
    }

    fun isExtraColorBlack(): Boolean {
        return extraColorBlack
    }

    protected fun addHelmet(head: Bone) {
        val helmetDisplay = head.addShallowDob("helmet") as DisplayObjectContainer
        // The helmet's "color" part is lit with helmetColor; the visor and glass are added only
        // when their flags are set.
        head.addWithLight(helmetDisplay, "color", this.helmetColor)
        if (visorAttached) {
            head.addDob(helmetDisplay, "visor")
        }
        if (glassesAttached) {
            head.addDob(helmetDisplay, "glass")
        }

    }

    protected open fun getHandSide(armature: Armature): String {
        return "Hand" + this.sideFor(armature)
    }
    protected open fun addBodyAndHandle(hand: Bone, umbrella: DisplayObjectContainer?) {
        // The body and handle go into the umbrella container, which may be null when the bone has
        // no umbrella child.
        val body = hand.addDob(umbrella, "body") as DisplayObjectContainer
        hand.addDob(umbrella, "handle")
        applyPlainTint(body)
    }

    private fun applyPlainTint(body: DisplayObjectContainer) {
        val isPlain = this.umbrellaType == "plain"
        // The "plain" layer is visible only for the plain umbrella type, and is tinted with
        // plainColor only then.
        val plain = body.findDob("plain") as DisplayObject
        plain.setVisible3(isPlain)
        if (isPlain) {
            VectorUtils.setColorTransform(plain.colorTransform, this.plainColor)
            plain.applyColorTransform()
        }
    }

    fun makeExtraColorBlack() {
        this.extraColor = 0
        this.extraColorBlack = true
    }

    fun setNewspaper(show: Boolean) {
        // The newspaper shows only when requested and newspaperPose is set.
        this.newspaperShown = show && this.newspaperPose != -1
        val pose = if (this.newspaperShown)
            this.newspaperPose
        else if (this.defaultPose == -1)
            RandomUtil.randomInt(0, this.variantCount)
        else
            this.defaultPose

        this.gotoPose(pose)
        // The Newspaper bone may be absent, so its visibility is set null-safely.
        val newspaper = this.armature.findBone("Newspaper")
        newspaper?.visible = this.newspaperShown


    }

    private fun gotoPose(pose: Int) {
        // Always switches to the SitFront armature first, then stops on the frame named by the
        // pose number.
        this.selectArmature("SitFront")
        this.armature.animation.gotoAndStop("" + pose)

        this.refresh()
    }

    protected fun rollWeatherMode() {
        // There is a 20% chance of rain whatever the sky. Otherwise shade is rolled at 0.3 for
        // clear, 0.2 for fair, 0.1 for partlyCloudy and 0.05 for any other clouds.
        if (Math.random() < 0.2) {
            this.weatherMode = RAIN_MODE
            return
        }
        val sky = this.man.getMomentWeather().sky
        var probability = if (sky.clouds.value == "clear") 0.3f else 0.05f
        probability = if (sky.clouds.value == "fair") 0.2f else probability
        probability = if (sky.clouds.value == "partlyCloudy") 0.1f else probability
        if (Math.random() < probability) {
            this.weatherMode = SHADE_MODE
        }
    }

    protected fun rollEyewear() {
        val stageModel = this.man.landscapeView.stageModel
        // Wind speed acts as the probability: windSpeed 0.3 gives a 30% chance, and nothing is
        // worn while the stage is inactive.
        this.eyewearWorn = stageModel.isActive && Math.random() < stageModel.windSpeed
    }

    protected fun randomizeSkinTone() {
        // A tone that is already set (by a caller such as VehicleRiderScene, or an earlier roll) is kept.
        if (this.skinTone != -1) return
        this.skinTone = RandomUtil.randomElement(ManColor.SKIN_TONES)
    }



    /** Eyewear, once: sunglasses likelier in shade weather. */
    protected fun pickPendingPose() {
        // Picked only once. In shade the odds are 0.5 sunglasses, 0.05 glasses and 0.45 none;
        // otherwise they are 0.1 glasses and 0.9 none.
        if (pendingPose != -1) return
        rollWeatherMode()
        pendingPose = when {
            weatherMode == SHADE_MODE && Math.random() < 0.5 -> SUNGLASSES_TYPE
            Math.random() < 0.1 -> GLASSES_TYPE
            else -> 0
        }
    }

    fun refresh() {
        if (this.armature == null) {
            return
        }

        val wet = this.man.isWet
        // True only when the man is wet and allowed an umbrella, which hides the hand and shows
        // the umbrella bones.
        val displayProfile = wet && this.man.umbrellaAllowed
        var sitting = false
        if (this.armature != null && this.armature.name == "SitFront")
            sitting = true

        val handBone = this.armature.findBone(this.getHandName(this.armature))
        if (handBone != null) {
            handBone.visible = !displayProfile
        }else if (sitting) {
            val forearmRight = this.armature.findBone("ForearmRight")
            forearmRight.visible=!displayProfile
            val shoulderRight = this.armature.findBone("ShoulderRight")
            shoulderRight.visible = !displayProfile
        }
        var handUmbrellaBone = this.armature.findBone("HandUmbrella")
        // Without a HandUmbrella bone there is nothing to show an umbrella on.
        if (handUmbrellaBone == null) {
            return
        } else {
            handUmbrellaBone.visible = displayProfile
        }
        var bone = this.armature.findBone("Umbrella")
        // Falls back to HandUmbrella when there is no separate Umbrella bone.
        if (bone == null) {
            bone = handUmbrellaBone
        }else {
            bone.visible = displayProfile
        }
        var umbrellaDisplay: DisplayObjectContainer?
        if (bone.getFbChildByName("umbrella") != null) {
            umbrellaDisplay = (bone.display as DisplayObjectContainer).findDob("umbrella") as DisplayObjectContainer?
            if (umbrellaDisplay == null) {
                umbrellaDisplay = bone.addShallowDob("umbrella") as DisplayObjectContainer
            }
        }else {
            umbrellaDisplay = null
        }
        // These checks stop repeated refresh calls from adding a second body and handle.
        if (umbrellaDisplay?.findDob("body") != null) return
        if ((bone.display as DisplayObjectContainer).findDob("body") != null) return
        this.addBodyAndHandle(bone, umbrellaDisplay)

    }

    open fun randomize() {
        val ran = Math.random()
        ran.compareTo(0.005)
        randomizeSkinTone()
        // Without a chooser, luggage is 0, so every luggage bone is hidden.
        luggage = luggageChooser?.pick() ?: 0
        updateLuggage()
    }

    @JvmField
    var hasBackpack = false

    companion object {

        // create unique id for each state
        @JvmField
        protected var ID_COUNTER = 0
        @JvmField
        val IDLE_STATE = ID_COUNTER++
        @JvmField
        val ACTIVE_STATE = ID_COUNTER++

        private var MODE_COUNTER = 0
        /**
         * RAIN_MODE is 0 and SHADE_MODE is 1, counted separately from the state ids.
         */
        val RAIN_MODE = MODE_COUNTER++
        val SHADE_MODE = MODE_COUNTER++

        @JvmField
        val UMBRELLA_STATE_OPEN = IDLE_STATE
        /**
         * The umbrella states reuse the idle and active ids rather than taking new ones.
         */
        @JvmField
        val UMBRELLA_STATE_CLOSED = ACTIVE_STATE
        const val GLASSES_TYPE = 1
        const val SUNGLASSES_TYPE = 2

        @JvmStatic
        fun glassesId() = GLASSES_TYPE

        @JvmStatic
        fun sunglassesId() = SUNGLASSES_TYPE

        /** Luggage kinds (0 is none), each shown by its bone of the armature. */
        const val suitcase = 1
        const val bag = 2
        const val backpack = 3
        /**
         * Index i names the bone for luggage kind i+1, so suitcase (1) maps to "Suitcase".
         */
        private val LUGGAGE_BONES = arrayOf("Suitcase", "Bag", "Backpack")


    }

    private var luggageChooser: WeightedList<Int>? = null

    /** What the man carries: 0 nothing, else suitcase, bag or backpack; picked on randomize. */
    var luggage = 0
        private set

    /**
     * Must be called before randomize for the chooser to affect luggage.
     */
    fun setLuggageChooser(chooser: WeightedList<Int>?) {
        luggageChooser = chooser
    }

    private fun updateLuggage() {
        val armature = this.armature ?: return
        for (i in LUGGAGE_BONES.indices) {
            // Luggage 3 shows only Backpack, and luggage 0 hides all three; bones the armature
            // lacks are skipped.
            armature.findBone(LUGGAGE_BONES[i])?.visible = luggage == i + 1
        }
    }
}
