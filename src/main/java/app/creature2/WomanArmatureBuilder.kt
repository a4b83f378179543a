/*
 * Builds a randomized woman figure on top of ManAccessories. randomize() draws clothing, headwear,
 * hair, bag, shoes and the hand pose from the creature's felt temperature and from random numbers,
 * and stores each outcome in fields. createArmature() then reads those fields to attach colored
 * layers to named bones, so a roll only shows up once randomize() has run first. Several choices
 * in one roll depend on earlier ones: the strap needs a coat without a jacket, and shoe and bag
 * colors reuse the hat, glove and top colors. The companion gives each group consecutive ids, and
 * the final counter values size the weight arrays.
 */
package app.creature2

import dragonBones.Armature
import dragonBones.ArmatureFactory
import dragonBones.Bone
import kit.core.color.HslUtil
import lib.core.random.WeightedChoice
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.util.MathUtil
import rs.lib.util.ObjectUtil
import rs.lib.util.RandomUtil

open class WomanArmatureBuilder(private val woman: WomanCreature, armatureFactory: ArmatureFactory) :
    ManAccessories(woman, armatureFactory) {

    private var hairStyle2: Int = HAIR_SHORT_STYLE
    private val hairStyleWeights = FloatArray(HAIR_STYLE_COUNT)
    private val shoeTypeWeights = FloatArray(SHOE_TYPE_COUNT)
    private var shoeType: Int = SHOE_TYPE
    private var strapColor: Int = 0xffffff
    private var skirtColor: Int = 0x303030
    private val collarWeights = FloatArray(COLLAR_TYPE_COUNT)
    /**
     * Default bag odds are 80% no bag (id 0), 10% hand bag and 10% big bag.
     */
    private var bagTypeWeights = WeightedChoice(
        0.8f to 0,
        0.1f to HAND_BAG_TYPE,
        0.1f to BIG_BAG_TYPE
    )
    private val skirtWeights = FloatArray(SKIRT_TYPE_COUNT)
    /**
     * 0 means no skirt, because the skirt ids start at 1.
     */
    private var skirtStyle: Int = 0

    private var hasJacket: Boolean = false
    private var jacketColor: Int = 0xffffff
    private var bagStyle: Int = 0
    private var bagColor: Int = 0xffffff
    private var hasBlouse: Boolean = false
    private var blouseColor: Int = 0xffffff
    private var hasStrap: Boolean = false
    private var hasCollar: Boolean = false
    private var hasScarf: Boolean = false
    private var hasCoat: Boolean = false
    private var hasGloves: Boolean = false
    private var gloveColor: Int = 0xffffff
    private var hasSleeves: Boolean = false

    init {
        variantCount = 9
    }

    /**
     * The replacement only takes effect at the next randomize(), where choose() is called.
     */
    fun setBagTypeWeights(v: WeightedChoice<Int>) {
        bagTypeWeights = v
    }

    /**
     * Every step reads fields set by randomize(). Hand layers come after updateHandVisibility has
     * decided which hand bones are shown.
     */
    override fun createArmature(name: String): Armature {
        val a = super.createArmature(name)

        addHeadLayers(a)
        addCoatLayers(a)

        updateHandVisibility(a)
        addLowerBodyLayers(a)

        return a
    }


    override fun randomize() {

        super.randomize()


        // One felt temperature drives all the later odds for coat, sleeves, collar, gloves and
        // shoes, so they stay consistent within a roll.
        val temp = woman.getMomentWeather().feelsLikeTemperature.safeValue


        pickHairStyle()
        // This sets the color used for brows and hair. For the one skin tone tested below, it is
        // forced to 0 instead of a random pick.
        handleColor = RandomUtil.randomItem(ManColor.HAIR)
        if (skinTone == 0x555555) handleColor = 0
        hairStyleWeights[0] = 0f
        hairStyleWeights[HAIR_LONG_STYLE] = 0.5f
        hairStyleWeights[HAIR_SHORT_STYLE] = 0.5f
        hairStyleWeights[HAIR_1_STYLE] = 0.5f
        hairStyleWeights[HAIR_2_STYLE] = 0.5f
        hairStyleWeights[HAIR_3_STYLE] = 0.5f
        // All five hair ids get weight 0.5, so each style is equally likely.
        hairStyle2 = RandomUtil.weightedIndex(hairStyleWeights)
        pickPendingPose()

        rollEyewear()

        // For example, at 10 degrees the coat chance is 0.5. At 20 degrees it is 0 + 0.3 = 0.3,
        // because the extra 0.3 only applies from 20 degrees up.
        val scarfP = MathUtil.map(temp, 0f, 20f, 1f, 0f) + 0.3f * if (temp < 20f) 0f else 1f
        hasCoat = Math.random() < scarfP
        topColor = RandomUtil.randomItem(WomanColor.DRESS)
        // A jacket comes with a 50% chance, or always when there is no coat and it is below 20
        // degrees.
        hasJacket = Math.random() < 0.5 || !hasCoat && temp < 20f
        jacketColor = RandomUtil.randomItem(WomanColor.DRESS)

        // A strap needs a coat and no jacket, then a 50% draw. Its color is the top color with
        // saturation scaled by 0.85, so 0.6 becomes 0.51.
        hasStrap = hasCoat && !hasJacket && Math.random() < 0.5f
        if (hasStrap) {
            HslUtil.colorToHsl(topColor, tempHsl)
            tempHsl.saturation = tempHsl.saturation * 0.85f
            strapColor = HslUtil.hslToColor(tempHsl)
        }

        // Without a coat or jacket, a blouse is the visible top layer.
        if (!hasCoat && !hasJacket) {
            hasBlouse = true
            blouseColor = RandomUtil.randomItem(WomanColor.DRESS)
        }

        skirtStyle = 0
        // Under a coat, skirtStyle stays 0 and no skirt is drawn. Otherwise it is 80% a skirt and
        // 20% a mini skirt.
        if (!hasCoat) {
            skirtWeights[0] = 0f
            skirtWeights[SKIRT_TYPE] = 0.8f
            skirtWeights[MINI_SKIRT_TYPE] = 0.2f
            skirtStyle = RandomUtil.weightedIndex(skirtWeights)
            skirtColor = RandomUtil.randomItem(WomanColor.SKIRT)
        }

        // Sleeves need a coat or jacket. At 20 degrees the sleeve chance is 0.6, and it falls
        // toward 0.2 at 25.
        val sleevesP = MathUtil.map(temp, 15f, 25f, 1f, 0.2f)
        hasSleeves = (hasCoat || hasJacket) && Math.random() < sleevesP

        // Slot 0 is the no-collar weight. At 0 degrees the weights are collar 1 (0 if there are no
        // sleeves), scarf 0.5 and none 0.5. At 10 degrees, only none has weight.
        collarWeights[COLLAR_TYPE] = MathUtil.map(temp, 0f, 10f, 1f, 0f)
        if (!hasSleeves) collarWeights[COLLAR_TYPE] = 0f
        collarWeights[SCARF_TYPE] = MathUtil.map(temp, -10f, 10f, 1f, 0f)
        collarWeights[0] = MathUtil.map(temp, -10f, 10f, 0f, 1f)
        val collarStyle = RandomUtil.weightedIndex(collarWeights)
        hasCollar = collarStyle == COLLAR_TYPE
        hasScarf = collarStyle == SCARF_TYPE

        // For example, at 5 degrees the glove chance is 0.6.
        val glovesP = MathUtil.map(temp, -5f, 15f, 1f, 0.2f)
        hasGloves = Math.random() < glovesP
        if (hasGloves) {
            val r = Math.random().toFloat()
            // Glove color is 20% dark gray, 30% hat color, 20% top color and 30% jacket color.
            gloveColor = when {
                r < 0.2 -> 0x222222
                r < 0.5 -> helmetColor
                r < 0.7 -> topColor
                else -> jacketColor
            }
        }

        bagStyle = bagTypeWeights.choose()
        // -1 means the hand pose has not been chosen yet
        if (hairStyle == -1) {
            hairStyle = ManAccessories.UMBRELLA_STATE_OPEN
            if (bagStyle == BIG_BAG_TYPE || bagStyle != 0 && Math.random() < 0.2) {
                hairStyle = ManAccessories.UMBRELLA_STATE_CLOSED
            }
        }

        // Boot and shoe ids are 0 and 1. At 10 degrees the weights are shoe 0.505 and boot 0.7,
        // and shoes win as it gets warmer.
        shoeTypeWeights[SHOE_TYPE] = MathUtil.map(temp, 5f, 15f, 0.01f, 1f)
        shoeTypeWeights[BOOT_TYPE] = MathUtil.map(temp, 5f, 20f, 1f, 0.1f)
        shoeType = RandomUtil.weightedIndex(shoeTypeWeights)
        if (shoeType == BOOT_TYPE) {
            shoeColor = RandomUtil.randomItem(WomanColor.BOOT)
        } else {
            val r = Math.random().toFloat()
            // Non-boot shoes are 10% black, 30% hat color, 30% glove color and 30% top color. They
            // are then capped at saturation 0.4 and lightness 0.5 so they stay muted.
            shoeColor = when {
                r < 0.1 -> 0
                r < 0.4 -> helmetColor
                r < 0.7 -> gloveColor
                else -> topColor
            }
            val hsl = HslUtil.colorToHsl(shoeColor, tempHsl)
            hsl.saturation = minOf(hsl.saturation, 0.4f)
            hsl.lightness = minOf(hsl.lightness, 0.5f)
            shoeColor = HslUtil.hslToColor(hsl)
        }

        if (bagStyle != 0) {
            // The bag matches either the hat or the shoes, with even odds.
            bagColor = if (Math.random() < 0.5) {
                helmetColor
            } else {
                shoeColor
            }
        }

        umbrellaBackground = RandomUtil.randomItem(WomanColor.UMBRELLA)
        // The umbrella color is pushed to saturation of at least 0.9 and lightness of at most
        // 0.25.
        val hsl = HslUtil.colorToHsl(umbrellaBackground, tempHsl)
        hsl.saturation = maxOf(hsl.saturation, 0.9f)
        hsl.lightness = minOf(hsl.lightness, 0.25f)
        umbrellaBackground = HslUtil.hslToColor(hsl)

        umbrellaType = "plain"
    }


    /**
     * This picks umbrellaState as a headwear id, where 0 means none, and fills helmetColor if it
     * is unset.
     */
    private fun pickHairStyle() {

        val temp = woman.getMomentWeather().feelsLikeTemperature.safeValue
        // t is the chance of wearing no headwear. At 4 degrees t is 0.1, and at 20 degrees it is
        // 0.5.
        val t = if (temp < 15) {
            MathUtil.map(temp, -2f, 10f, 0f, 0.2f)
        } else {
            MathUtil.map(temp, 15f, 25f, 0.2f, 0.8f)
        }
        umbrellaState = if (Math.random() < t) {
            0
        } else {
            (Math.random() * (HAT_TYPE_COUNT - 1)).toInt() + 1
        }
        if (helmetColor == -1) {
            helmetColor = RandomUtil.randomItem(WomanColor.DRESS)
        }
    }

    /**
     * The color of sleeves on this side comes from the jacket when there is one, otherwise from
     * the top.
     */
    private fun addHandLayers(armature: Armature, side: String) {

        var color = topColor
        if (hasJacket) {
            color = jacketColor
        }
        var bone = armature.findBone("Hand" + side)
        var shoulderBone: Bone? = null
        var forearmBone: Bone? = null
        if (bone != null) {
            // This hides the hand bone on the carrying side unless the pose is open, and hides the
            // right hand for pose 2.
            if (hairStyle != ManAccessories.UMBRELLA_STATE_OPEN && ObjectUtil.equal(this.side, side)
                || hairStyle == 2 && ObjectUtil.equal(side, "Right")
            ) {
                bone.isVisible = false
                return
            }
            if (bagStyle == HAND_BAG_TYPE) {
                bone.addWithLight("handBag", bagColor)
            }
            if (bagStyle == BIG_BAG_TYPE) {
                bone.addWithLight("bigBag", bagColor)
            }
        } else {
            bone = armature.findBone("Shoulder" + side)
            if (bone != null) {
                shoulderBone = bone
                forearmBone = armature.findBone("Forearm" + side)
            }
        }
        if (bone == null) return
        // Three arm layouts are handled: separate shoulder and forearm bones, one bone with a
        // shoulder child holding two sub-containers, or one flat bone. In each case skin is added
        // unless both gloves and sleeves cover it.
        if (shoulderBone != null) {
            if (hasSleeves) {
                shoulderBone.addWithLight("sleeve", color)
            } else {
                shoulderBone.addWithLight("skin", skinTone)
            }


            // A Shoulder bone without its matching Forearm bone throws IllegalStateException here.
            checkNotNull(forearmBone)

            if (hasSleeves) {
                forearmBone.addWithLight("sleeve", color)
            }
            if (hasGloves) {
                forearmBone.addWithLight("glove", gloveColor)
            }
            if (!hasGloves || !hasSleeves) {
                forearmBone.addWithLight("skin", skinTone)
            }
        } else if (bone.getFbChildByName("shoulder") != null) {


            // Layers for the split arm go into these two containers inside the single bone.
            val shoulderBox = bone.addShallowDob("shoulder") as DisplayObjectContainer


            val forearmBox = bone.addShallowDob("forearm") as DisplayObjectContainer


            if (hasSleeves) {
                bone.addWithLight(shoulderBox, "sleeve", color)
            } else {
                bone.addWithLight(shoulderBox, "skin", skinTone)
            }

            if (hasSleeves) {
                bone.addWithLight(forearmBox, "sleeve", color)
            }
            if (hasGloves) {
                bone.addWithLight(forearmBox, "glove", gloveColor)
            }
            if (!hasSleeves || !hasGloves) {
                bone.addWithLight(forearmBox, "skin", skinTone)
            }
        } else {
            if (hasSleeves) {
                bone.addWithLight("sleeve", color)
            }
            if (hasGloves) {
                bone.addWithLight("glove", gloveColor)
            }
            if (!hasGloves || !hasSleeves) {
                bone.addWithLight("skin", skinTone)
            }
        }
    }

    private fun addLegLayers(armature: Armature, side: String) {

        val leg = armature.findBone("Leg" + side)
        // Skin is always added, with boots or shoes layered after it depending on the rolled type.
        leg.addWithLight("skin", skinTone)
        if (shoeType == BOOT_TYPE) leg.addWithLight("boot", shoeColor)
        if (shoeType == SHOE_TYPE) leg.addWithLight("shoe", shoeColor)
    }

    private fun addThighLayers(armature: Armature, side: String) {

        val thigh = armature.findBone("Thigh" + side)
        thigh.addWithLight("skin", skinTone)
    }

    private fun addFaceLayers(head: Bone) {
        head.addWithLight("face", skinTone)
        head.addWithLight("skin", skinTone)
        // Brows take the same color as the hair.
        head.addWithColor("brow", handleColor)
        // pendingPose selects glasses or sunglasses, and eyewearWorn adds a mask independently.
        if (pendingPose == ManAccessories.GLASSES_TYPE) {
            head.addDob("glasses")
        } else if (pendingPose == ManAccessories.SUNGLASSES_TYPE) {
            head.addDob("sunglasses")
        }
        if (eyewearWorn) {
            head.addDob("medMask")
        }
    }

    private fun addHairDobs(head: Bone) {

        // The map lookup returns null for an id with no name, and then no hair is drawn.
        val hairDobName = hairStyleNames[hairStyle2]
        if (hairDobName != null) {
            head.addDob(hairDobName).color = handleColor
        }
    }

    private fun addHeadwearDobs(head: Bone) {

        // umbrellaState 0 matches no branch, so no headwear is drawn. The hat gets a back layer in
        // the same color.
        when (umbrellaState) {
            HAT_TYPE -> {
                head.addDob("hat").color = helmetColor
                val hatBackDo = head.addDob("hatBack")
                hatBackDo?.color = helmetColor
            }
            CAP_TYPE -> {
                head.addDob("cap").color = helmetColor
            }
            BERET_TYPE -> {
                head.addDob("beret").color = helmetColor
            }
        }
    }

    private fun addCoatLayers(armature: Armature) {

        // All torso clothing goes on the CoatBody bone, in this order. Collar and scarf share the
        // top color.
        val coatBone = armature.findBone("CoatBody")
        if (hasCollar) coatBone.addWithLight("collar", topColor)
        if (hasScarf) coatBone.addWithLight("scarf", topColor)
        if (hasJacket) coatBone.addWithLight("jacket", jacketColor)
        if (hasCoat) coatBone.addWithLight("coat", topColor)
        if (hasBlouse) {
            coatBone.addWithLight("blouse", blouseColor)
        }
        if (skirtStyle == SKIRT_TYPE) {
            coatBone.addWithLight("skirt", skirtColor)
        }
        if (skirtStyle == MINI_SKIRT_TYPE) {
            coatBone.addWithLight("miniSkirt", skirtColor)
        }
        if (hasStrap) {
            coatBone.addWithLight("strap", strapColor)
        }
        if (hasCoat || hasJacket) {
            coatBone.addDob("buttons")
        }
    }

    /**
     * A HandDown bone is shown only for the closed pose, and a HandBabyCarriage bone only for pose
     * 2. The left, right and umbrella hands are always processed, and addHandLayers decides
     * whether to hide each one.
     */
    private fun updateHandVisibility(armature: Armature) {

        var bone: Bone? = armature.findBone("HandDown")
        if (bone != null) {
            bone.isVisible = hairStyle == ManAccessories.UMBRELLA_STATE_CLOSED
            if (bone.isVisible) addHandLayers(armature, "Down")
        }

        bone = armature.findBone("HandBabyCarriage")
        if (bone != null) {
            bone.isVisible = hairStyle == 2
            if (bone.isVisible) addHandLayers(armature, "BabyCarriage")
        }

        addHandLayers(armature, "Left")
        addHandLayers(armature, "Right")
        addHandLayers(armature, "Umbrella")
    }

    private fun addHeadLayers(armature: Armature) {

        val head = armature.findBone("Head")
        addFaceLayers(head)

        addHairDobs(head)


        addHeadwearDobs(head)

        // A helmet is added only when umbrellaOpen is set.
        if (umbrellaOpen) addHelmet(head)
    }

    private fun addLowerBodyLayers(armature: Armature) {
        addThighLayers(armature, "Left")
        addThighLayers(armature, "Right")
        addLegLayers(armature, "Left")
        addLegLayers(armature, "Right")
    }

    /**
     * This returns the hand bone name that matches the current pose, and falls back to the
     * side-specific Hand bone.
     */
    override fun getHandSide(armature: Armature): String {
        return if (hairStyle == ManAccessories.UMBRELLA_STATE_CLOSED) {
            "HandDown"
        } else if (hairStyle == 2) {
            "HandBabyCarriage"
        } else {
            "Hand" + sideFor(armature)
        }
    }

    companion object {
        const val suitcase = ManAccessories.suitcase
        const val bag = ManAccessories.bag

        // Each counter hands out consecutive ids for its group; its final value is the size of that group's weight array.
        private var HAIR_STYLE_COUNT: Int = 0
        private val HAIR_SHORT_STYLE: Int
        private val HAIR_LONG_STYLE: Int
        private val HAIR_1_STYLE: Int
        private val HAIR_2_STYLE: Int
        private val HAIR_3_STYLE: Int
        private val hairStyleNames: HashMap<Int, String>
        private var HAT_TYPE_COUNT: Int = 1
        private val HAT_TYPE: Int
        private val CAP_TYPE: Int
        private val BERET_TYPE: Int
        private var SHOE_TYPE_COUNT: Int = 0
        private val BOOT_TYPE: Int
        private val SHOE_TYPE: Int
        private var COLLAR_TYPE_COUNT: Int = 1
        private val COLLAR_TYPE: Int
        private val SCARF_TYPE: Int
        private var SKIRT_TYPE_COUNT: Int = 1
        private val SKIRT_TYPE: Int
        private val MINI_SKIRT_TYPE: Int
        private var BAG_TYPE_COUNT: Int = 1
        val HAND_BAG_TYPE: Int
        val BIG_BAG_TYPE: Int


        init {
            HAIR_SHORT_STYLE = HAIR_STYLE_COUNT++
            HAIR_LONG_STYLE = HAIR_STYLE_COUNT++
            HAIR_1_STYLE = HAIR_STYLE_COUNT++
            HAIR_2_STYLE = HAIR_STYLE_COUNT++
            HAIR_3_STYLE = HAIR_STYLE_COUNT++
            hairStyleNames = hashMapOf(
                HAIR_SHORT_STYLE to "hairShort",
                HAIR_LONG_STYLE to "hairLong",
                HAIR_1_STYLE to "hair1",
                HAIR_2_STYLE to "hair2",
                HAIR_3_STYLE to "hair3"
            )

            // Hat ids are 1 to 3, which leaves HAT_TYPE_COUNT at 4.
            HAT_TYPE = HAT_TYPE_COUNT++
            CAP_TYPE = HAT_TYPE_COUNT++
            BERET_TYPE = HAT_TYPE_COUNT++

            BOOT_TYPE = SHOE_TYPE_COUNT++
            SHOE_TYPE = SHOE_TYPE_COUNT++

            COLLAR_TYPE = COLLAR_TYPE_COUNT++
            SCARF_TYPE = COLLAR_TYPE_COUNT++

            SKIRT_TYPE = SKIRT_TYPE_COUNT++
            MINI_SKIRT_TYPE = SKIRT_TYPE_COUNT++

            HAND_BAG_TYPE = BAG_TYPE_COUNT++
            BIG_BAG_TYPE = BAG_TYPE_COUNT++
        }
    }
}
