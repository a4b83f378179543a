/*
 * Randomizes a man's clothing, hair, hat and colours from the feels-like temperature, then dresses
 * an armature with matching coloured layers. randomize fills the private fields and inherited ones
 * such as umbrellaState (used as the hat type), helmetColor, topColor and shoeColor. On the way it
 * calls updateTemperatureWeights, which picks the hat and hoods and calls randomizeHat for the hat
 * colours. createArmature reads these fields bone by bone: head, body, hands, then legs. So
 * randomize, through onInit, has to run first, or the field initializer defaults are drawn.
 */
package app.creature2

import dragonBones.Armature
import dragonBones.ArmatureFactory
import dragonBones.Bone

import kit.core.color.HslUtil
import base.lib.color.pickColor
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.util.MathUtil
import rs.lib.util.RandomUtil

open class ManAppearance(boy: BoyCreature, armatureFactory:ArmatureFactory): ManAccessories(boy, armatureFactory) {
    private var hasPants = false
    private var hasCollar = false
    private var hasScarf = false
    private var topType = shirtId
    private var longSleeves = false
    private var shortSleeves = false
    private var tanHands = false
    private var backpackColor = 0
    private var hairStyle3: Int = hairShortId
    private var useEdgeColor:Boolean = false
    private var hoodOn:Boolean = false
    private var hoodOff:Boolean = false
    private var edgeColor = 0xffffff
    private var altHairColor = 0xffffff
    private var scarfColor = 0xffffff
    /**
     * Sized by nextTopId (4), one weight per top id. shoeWeights and hatWeights follow the same
     * pattern, and hatWeights also has slot 0 for no hat.
     */
    private val topWeights = FloatArray(nextTopId)
    private var handColor = 0xffffff
    private var legColor = 0xffffff
    private val shoeWeights = FloatArray(nextFootId)
    private var shoeType = bootId
    private val hatWeights = FloatArray(nextHatId)

    private fun addFaceLayers(bone: Bone) {
        bone.addWithLight("skin", skinTone)
        bone.addWithLight("face", skinTone)
    }

    private fun addHairDobs(bone: Bone)  {
        // Exactly one of these matches, because hairStyle3 is only ever 0, 1 or 2.
        if (hairStyle3 == hairShortId) bone.addWithColor("hairShort", handleColor)
        if (hairStyle3 == hair2Id) bone.addWithColor("hair2", handleColor)
        if (hairStyle3 == hair3Id) bone.addWithColor("hair3", handleColor)
    }

    /**
     * At most one hat dob is added, the one whose id equals umbrellaState (a cup or beanie with the
     * edge over it when useEdgeColor is set); hat type 0 matches none and leaves the head bare apart
     * from the hoods.
     */
    private fun addHeadwearDobs(bone: Bone) {
        for (i in hatIds.indices) {
            val hatId = hatIds[i]
            val name = hatNames[i]
            if (umbrellaState == hatId) {
                if (hatId == summerHatId) {
                    bone.addDob(name)
                }
                // Inside the loop umbrellaState equals hatId, so the ushanka branch and the cup branch
                // can never both hold and cup keeps helmetColor.
                var color = helmetColor
                if (umbrellaState == ushankaId) {
                    if (hatId == cupId) {
                        color = altHairColor
                    }
                }
                bone.addWithColor(name, color)
                if ((hatId == cupId || hatId == beanieId) && useEdgeColor) {
                    bone.addWithColor("edge", edgeColor)
                }
            }
        }
        if (hoodOn) {
            bone.addWithColor("hoodOn", topColor)
        }
        if (hoodOff) {
            bone.addWithColor("hoodOff", topColor)
        }
    }

    private fun addCoatLayers(armature: Armature) {
        // Every findBone here is asserted non-null. The armature needs Body, Head, HandLeft,
        // HandRight, HandUmbrella, LegLeft and LegRight bones, or a NullPointerException is
        // thrown.
        val bone = armature.findBone("Body")!!
        if (hasCollar) {
            bone.addWithLight("collar", topColor)
        }
        addScarf(armature)
        if (topType == jacketLongId) {
            bone.addWithLight("jacketLong", topColor)
        }
        if (topType == jacketShortId) {
            bone.addWithLight("jacketShort", topColor)
        }
        if (topType == shirtId) {
            bone.addWithLight("shirt", topColor)
        }
        if (topType == shirtLongId) {
            bone.addWithLight("shirtLong", topColor)
        }
        // Every top except the long jacket shows a pelvis layer in the leg colour.
        if (topType == shirtId || topType == shirtLongId || topType == jacketShortId) {
            bone.addWithLight("pelvis", legColor)
        }
        if (hasBackpack) {
            bone.addWithLight("backpack", backpackColor)
        }
    }

    private fun addHands(armature: Armature) {
        addHandLayers(armature, "Left")
        addHandLayers(armature, "Right")
        addHandLayers(armature, "Umbrella")
    }

    private fun addHead(armature: Armature) {
        val bone = armature.findBone("Head")!!
        // The head is scaled uniformly by the ratio of the small to the large creature scale for
        // the man's temperature.
        bone.origin.scaleY = CreatureScale.INSTANCE.getSmallScale(man.temperature) / CreatureScale.INSTANCE.getLargeScale(man.temperature)
        bone.origin.scaleX = bone.origin.scaleY
        addFaceLayers(bone)
        addHairDobs(bone)
        addHeadwearDobs(bone)
    }

    private fun addScarf(armature: Armature) {
        val bone = armature.findBone("Body")!!
        val item = bone.getFbChildByName("scarf")
        if (item != null) {
            if (hasScarf) {
                bone.addWithLight("scarf", scarfColor)
            }
            return
        }
        // Older skeletons keep the scarf in a bone of its own
        val bone2 = armature.findBone("Scarf")
        if (bone2 != null) {
            bone2.setVisible(hasScarf)
            if (hasScarf) {
                (bone2.display as DisplayObject).setColor(scarfColor)
            }
        }
    }

    override fun randomize() {
        randomizeSkinTone()
        handleColor = pickColor(ChildColor.HAIR)
        if (skinTone == 0x555555) handleColor = 0
        val temperature = man.momentWeather.feelsLikeTemperature.safeValue
        // Must run before hairStyle3 is chosen, because it sets the umbrellaState and hoodOn that
        // the next lines test.
        updateTemperatureWeights()

        // nextFaceId is 3 after the companion init, so this picks 0, 1 or 2 with equal odds; a hat
        // or a hood then forces short hair.
        hairStyle3 = (nextFaceId * Math.random()).toInt()
        if (umbrellaState != 0 || hoodOn) {
            hairStyle3 = hairShortId
        }
        // The scarf chance falls from 0.9 at 0° to 0 at 8°.
        var p = MathUtil.interpolate(temperature.toFloat(), 0.0f, 8.0f, 0.9f, 0.0f).toDouble()
        hasScarf = Math.random() < p
        // At 5° the long jacket weighs 1 and both shirts weigh 0. At 16° the long jacket weighs 0,
        // the long shirt 1 and the plain shirt 0.2.
        topWeights[jacketShortId] = MathUtil.trapezoid(temperature.toFloat(), -10.0f, 0.0f, 15.0f, 20.0f, 0.0f, 1.0f)
        topWeights[jacketLongId] = MathUtil.interpolate(temperature.toFloat(), 5.0f, 16.0f, 1.0f, 0.0f)
        topWeights[shirtId] = MathUtil.interpolate(temperature.toFloat(), 5.0f, 16.0f, 0.0f, 1.0f) * 0.2f
        topWeights[shirtLongId] = MathUtil.interpolate(temperature.toFloat(), 5.0f, 16.0f, 0.0f, 1.0f)
        topType = RandomUtil.pickWeighted(topWeights)
        var colors = ChildColor.COAT
        topColor = if (topType == jacketLongId) pickColor(longJacketColors) else pickColor(colors)
        // hasJacket only decides the legs. At 10° p is 0, so hasPants is always true. At 30° p is
        // 1, so hasPants is always false and the legs get the skin layer instead of pants.
        p = MathUtil.interpolate(temperature.toFloat(), 10.0f, 30.0f, 0f, 1f).toDouble()
        val hasJacket = Math.random() < p
        hasPants = !hasJacket
        // This p is the chance of long sleeves on a shirt: 1 at 15°, falling to 0.2 at 25°. Either
        // jacket forces long sleeves.
        p = (MathUtil.interpolate(temperature.toFloat(), 15.0f, 25.0f, 1.0f, 0.2f)).toDouble()
        hasBackpack = Math.random() < 0.1
        backpackColor = pickColor(backpackColors)
        longSleeves = topType == jacketLongId || topType == jacketShortId || (Math.random() < p)
        if (!longSleeves) {
            shortSleeves = Math.random() < 0.7
        }
        if (longSleeves) {
            p = MathUtil.interpolate(temperature.toFloat(), 0.0f, 10.0f, 1.0f, 0.0f).toDouble()
            hasCollar = Math.random() < p
        }
        tanHands = false
        if (longSleeves) {
            // Tan hands are only possible with long sleeves: certain at -5° and never at 15°.
            p = MathUtil.interpolate(temperature.toFloat(), -5.0f, 15.0f, 1.0f, 0.0f).toDouble()
            tanHands = Math.random() < p
        }
        colors = ChildColor.PANTS
        if (hasJacket) colors = ChildColor.COAT
        legColor = pickColor(colors)
        // Boots always weigh 1. At 15° shoes weigh the same, so each is picked half the time; at
        // 5° shoes get 0.01 of 1.01, about 1 percent.
        shoeWeights[shoeId] = MathUtil.interpolate(temperature.toFloat(), 5.0f, 15.0f, 0.01f, 1.0f)
        shoeWeights[bootId] = 1.0f
        shoeType = RandomUtil.pickWeighted(shoeWeights)
        colors = pantsColors
        // Above 10° the shoe colour comes from ManColor.SNEAKERS instead of pantsColors.
        if (temperature > 10) {
            colors = ManColor.SNEAKERS
        }
        shoeColor = pickColor(colors)
        colors = ManColor.SNEAKERS
        scarfColor = if (Math.random() < 0.5) colors[(Math.random() * colors.size).toInt()] else helmetColor
        var tint: Int
        if (Math.random().toFloat() < 0.6f) {
            // Edge colour is the hat colour made lighter or darker
            val hsl = HslUtil.colorToHsl(helmetColor, tempHsl)
            // For example, lightness 0.8 becomes 0.7 and 0.3 becomes 0.4.
            hsl.lightness = if (hsl.lightness > 0.5f) hsl.lightness - 0.1f else hsl.lightness + 0.1f
            tint = HslUtil.hslToColor(hsl)
        } else {
            tint = topColor
        }
        edgeColor = tint
        // handColor is only changed when tanHands is true; otherwise the hands use skinTone and
        // handColor is not read.
        if (tanHands) {
            handColor = if (Math.random().toFloat() < 0.5f) helmetColor else topColor
        }
        colors = OutfitColor.BEANIES
        extraColor = pickColor(colors)
    }

    private fun updateTemperatureWeights() {
        val temperature = man.momentWeather.feelsLikeTemperature.safeValue
        // Slot 0 is no hat. At 10° no hat, peaked cap and baseball cap weigh 2, 1 and 1. edgeId
        // and summerHatId never get a weight, so they stay 0 and are never picked here.
        hatWeights[0] = MathUtil.interpolate(temperature.toFloat(), 0.01f, 10.0f, 0.0f, 2.0f)
        hatWeights[peakedCapId] = MathUtil.interpolate(temperature.toFloat(), 0.0f, 10.0f, 0.0f, 1.0f)
        hatWeights[baseballCapId] = hatWeights[peakedCapId]
        hatWeights[cupId] = MathUtil.interpolate(temperature.toFloat(), 5.0f, 16.0f, 1.0f, 0.0f)
        hatWeights[beanieId] = hatWeights[cupId]
        hatWeights[ushankaId] = MathUtil.interpolate(temperature.toFloat(), -5.0f, 0.0f, 1.0f, 0.0f)
        val hatType = RandomUtil.pickWeighted(hatWeights)
        this.umbrellaState = hatType
        // && binds tighter than ||, so man.hood alone forces the hood. Otherwise a hood needs a
        // temperature above -10° and a chance of up to 0.2, which falls to 0 at 30°.
        hoodOn = man.hood || temperature > -10 && Math.random() < MathUtil.interpolate(temperature.toFloat(), 20.0f, 30.0f, 1.0f, 0.0f) * 0.2
        if (hoodOn) {
            this.umbrellaState = 0
        }
        // The laid-back hood is only drawn when no hood is raised and no ushanka is worn.
        hoodOff = !hoodOn && this.umbrellaState != ushankaId && Math.random() < 0.2
        // Uses the picked hat, not this.umbrellaState, so it holds even when a hood has cleared the hat.
        useEdgeColor = (hatType == cupId || hatType == beanieId) && Math.random() < 0.5
        randomizeHat()
    }

    private fun randomizeHat() {
        if (this.umbrellaState == ushankaId) {
            // An ushanka uses a snow palette plus a second colour 0.1 darker in lightness.
            // altHairColor is only updated here.
            helmetColor = pickColor(ManColor.SNOW)
            val hsl = HslUtil.colorToHsl(helmetColor, tempHsl)
            hsl.lightness = hsl.lightness - 0.1f
            altHairColor = HslUtil.hslToColor(hsl)
            return
        }
        helmetColor = pickColor(hairColors)
    }


    override fun createArmature(name: String): Armature {
        val armature = super.createArmature(name)
        addHead(armature)
        addCoatLayers(armature)
        addHands(armature)
        addLegs(armature)
        return armature
    }

    fun onInit() {
        randomize()
    }

    private fun addLegs(armature: Armature) {
        addLegLayers(armature, "Left")
        addLegLayers(armature, "Right")
    }

    private fun addLegLayers(armature: Armature, side: String)  {
        // With a Thigh bone the pants layer goes on it. Otherwise the thigh is drawn on the Leg
        // bone and a shallow "leg" container c takes the layers below. When c is null those layers
        // go straight onto the Leg bone.
        val bone = armature.findBone("Leg$side")!!
        val bone2 = armature.findBone("Thigh$side")
        var c: DisplayObjectContainer? = null
        if (bone2 != null) {
            bone2.addWithLight(null, "pants", legColor)
        } else {
            bone.addDob("thigh").setColor(legColor)
            c = bone.addShallowDob("leg") as DisplayObjectContainer
        }
        if (hasPants) {
            bone.addWithLight(c, "pants", legColor)
        } else {
            bone.addWithLight(c, "skin", skinTone)
        }
        if (shoeType == bootId) {
            bone.addWithColor(c, "boot", shoeColor)
        }
        if (shoeType == shoeId) {
            bone.addWithColor(c, "shoe", shoeColor)
        }
    }


    private fun addHandLayers(armature: Armature, side: String) {
        val bone = armature.findBone("Hand$side")!!
        if (longSleeves) {
            bone.addWithLight("sleeve", topColor)
        }
        if (shortSleeves) {
            bone.addWithLight("shortSleeve", topColor)
        }
        // When tanHands is set, handColor replaces the skin tone on all three hand bones.
        bone.addWithColor("skin", if (tanHands) handColor else skinTone)
    }

    companion object {
        private val longJacketColors = intArrayOf(
                0xd0d0d0,
                0x505050,
                0x505050,
                0x818080,
                0x705943,
                0x725232,
                0x364935,
                0x363d70,
                0x283459,
                0x8e7a57,
                0x83461b
        )

        private val hairColors = intArrayOf(0xeeeeee, 0x505050, 0x818080, 0x705943, 0x4f874c, 0x6b8e47, 0x2f3e70, 0x4369a2, 0x920a10, 0xc4a56f, 0xe4d361, 0xd38a56)
        private val pantsColors = intArrayOf(0x505050, 0x7b6e56, 0x57390e, 0x3b5188, 0x4f6c4e)
        /**
         * Repeated entries give a colour more draws: 0x505050 fills 6 of the 14 backpack slots and
         * appears twice in longJacketColors.
         */
        private val backpackColors = intArrayOf(0x505050, 0x505050, 0x505050, 0x505050, 0x505050, 0x505050, 0x3b5188, 0x3b5188, 0x4f6c4e, 0x4f6c4e, 0xd5bc91, 0x7aa4be, 0x601520, 0xd38a56)

        /**
         * hairShortId takes 0. The init block then sets nextFaceId to 3, which counts it and the
         * two fixed ids after it.
         */
        private var nextFaceId = 0
        private val hairShortId = nextFaceId++
        private val hair2Id = 1
        private val hair3Id = 2
        init {
            nextFaceId = 3
        }

        // Hat id 0 means no hat
        private var nextHatId = 1
        /**
         * Hat ids run from beanie at 1 to summer hat at 7, so nextHatId ends at 8, the size of
         * hatWeights.
         */
        private val beanieId = nextHatId++
        private val cupId = nextHatId++
        private val peakedCapId = nextHatId++
        private val ushankaId = nextHatId++
        private val baseballCapId = nextHatId++
        private val edgeId = nextHatId++
        private val summerHatId = nextHatId++
        // hatIds[i] is the id of the dob named hatNames[i]
        private val hatIds = intArrayOf(cupId, beanieId, peakedCapId, baseballCapId, ushankaId, edgeId, summerHatId)
        private val hatNames = arrayOf("cup", "beanie", "peakedCap", "baseballCap", "ushanka", "edge", "summerHat")

        private var nextTopId = 0
        /**
         * Top ids are shirt 0, long shirt 1, short jacket 2 and long jacket 3; foot ids are boot 0
         * and shoe 1.
         */
        private val shirtId = nextTopId++
        private val shirtLongId = nextTopId++
        private val jacketShortId = nextTopId++
        private val jacketLongId = nextTopId++

        private var nextFootId = 0
        private val bootId = nextFootId++
        private val shoeId = nextFootId++
    }
}
