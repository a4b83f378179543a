/*
 * Dresses a girl figure in two steps. randomize rolls hair, clothing, footwear, hat and their
 * colors, many of them weighted by the weather's feels-like temperature, and stores the results in
 * fields. createArmature then builds the skeleton through the superclass and adds colored layers
 * to its bones from those fields: head first, then body, hands and legs. randomize must run before
 * createArmature for the layers to follow a roll; otherwise the field defaults apply. The style
 * indices and their counts come from counters in the companion object.
 */
package app.creature2

import base.lib.color.hslToRgb
import base.lib.color.pickColor
import base.lib.color.pickColorExcept
import base.lib.color.rgbToHsl
import dragonBones.Armature
import dragonBones.ArmatureFactory
import dragonBones.Bone
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.util.interpolate
import rs.lib.util.mapTwoRanges
import rs.lib.util.RandomUtil

open class GirlAppearance(girl: GirlCreature, armatureFactory: ArmatureFactory) : ManAccessories(girl, armatureFactory) {
    private val creature: GirlCreature = girl
    /**
     * Bangs are drawn only for loose, four, three and ponytail hair; bangsFlipped mirrors them
     * through a scaleX of -1.
     */
    private var hasBangs = false
    private var bangsFlipped = false

    private var hasCollar = false
    private var hasGloves = false
    /**
     * Read only when hasGloves is true; randomize picks it from 0xEEEEEE, helmetColor, topColor or
     * jacketColor.
     */
    private var gloveColor = 0xffffff

    /**
     * Rolled only when shoes are worn on bare legs; when true, the foot layer takes footColor
     * instead of bodyColor.
     */
    private var useAltFootColor = false
    private var footColor = 0xffffff

    private var hasZipper = false
    private var zipperColor = 0xffffff

    /**
     * One of the HAIR_ indices, drawn evenly from 0 to hairStyleCount - 1 in randomize.
     */
    private var hairStyle5 = HAIR_LOOSE
    private var pompomColor = 0xffffff

    /**
     * pickHatColor copies this into pompomColor, so the pompom and the edge share one color.
     */
    private var edgeColor = 0xffffff

    private var footwearStyle = BOOTS_STYLE
    /**
     * Indexed by BOOTS_STYLE and SHOES_STYLE, refilled on each randomize and handed to
     * RandomUtil.weightedIndex.
     */
    private val shoeWeights = FloatArray(footwearStyleCount)

    private var jacketColor = 0xffffff
    private var shirtColor = 0xffffff
    private var legColor = 0xffffff
    private var backpackColor = 0

    private var hasJacket = false
    private var hasShirt = false
    /**
     * True gives a shirt with legs in shirtColor and no coat; false gives a coat and rules out the
     * jacket.
     */
    private var usesShirtBody = false
    private var hasSleeves = false
    private var hasCoat = false

    /**
     * Five weights, from index 0 up to HAT_COLLAR; the index that updateTemperatureWeights picks
     * is stored in umbrellaState.
     */
    private val hatWeights = FloatArray(hatStyleCount)

    private fun addSkinLayers(bone: Bone) {
        bone.addWithLight("skin", skinTone)
        bone.addWithLight("face", skinTone)
    }

    private fun addHat(bone: Bone) {
        // Index 0 adds nothing. Every other style shares a beanie container with a cup in
        // helmetColor and at most one extra piece.
        if (umbrellaState == HAT_POMPOM || umbrellaState == HAT_PLAIN || umbrellaState == HAT_EDGE || umbrellaState == HAT_COLLAR) {
            val beanie = bone.addShallowDob("beanie") as DisplayObjectContainer
            bone.addWithColor(beanie, "cup", helmetColor)
            if (umbrellaState == HAT_POMPOM) {
                bone.addWithColor(beanie, "pompom", pompomColor)
            }
            if (umbrellaState == HAT_EDGE) {
                bone.addWithColor(beanie, "edge", edgeColor)
            }
            if (umbrellaState == HAT_COLLAR) {
                bone.addWithColor(beanie, "collar", 0xffffff)
            }
        }
    }

    /**
     * Layers go onto the Body bone in this sequence, collar first and backpack last. A shirt also
     * adds a pelvis in legColor, which is shirtColor when the shirt body was rolled.
     */
    private fun addClothing(armature: Armature) {
        val bone = armature.findBone("Body")
        val display = bone.display as DisplayObjectContainer
        if (hasCollar) bone.addWithLight("collar", topColor)
        if (hasJacket) bone.addWithLight("jacket", jacketColor)
        if (hasCoat) bone.addWithLight("coat", topColor)
        if (hasShirt) bone.addWithLight("shirt", topColor)
        if (hasShirt) bone.addWithColor("pelvis", legColor)
        if (hasZipper) bone.addWithColor("zipper", zipperColor)
        if (hasBackpack) bone.addWithLight("backpack", backpackColor)
    }

    private fun addArms(_armature: Armature) {
        addHandLayers(_armature, "Left")
        addHandLayers(_armature, "Right")
        // The umbrella hand gets the same sleeve, skin and glove layers as the left and right
        // hands.
        addHandLayers(_armature, "Umbrella")
    }

    private fun addHead(armature: Armature) {
        val headBone = armature.findBone("Head")
        // The head is scaled evenly by the ratio of the small to the large CreatureScale value at
        // the man's temperature, so a ratio of 0.8 sets both scaleX and scaleY to 0.8.
        headBone.origin.scaleY =
            CreatureScale.INSTANCE.getSmallScale(man.temperature) / CreatureScale.INSTANCE.getLargeScale(man.temperature)
        headBone.origin.scaleX = headBone.origin.scaleY
        addSkinLayers(headBone)
        // Hair goes on before the hat, and addHair reads umbrellaState to leave out most hair
        // layers when a hat is worn.
        addHair(armature, headBone)
        addHat(headBone)
    }

    private fun addLegs(_armature: Armature) {
        addLegLayers(_armature, "Left")
        addLegLayers(_armature, "Right")
    }

    // Index 0 is the weight of wearing no hat
    private fun updateTemperatureWeights() {
        val job = man.getMomentWeather()
        val la = job.feelsLikeTemperature.safeValue
        // interpolate receives the feels-like temperature with fixed bounds. The no-hat weight
        // uses bounds 0 and 16 with ends 0 and 1; the three beanie styles share one weight with
        // bounds 5 and 16 and ends 1 and 0; the collar style uses bounds -5 and 5.
        hatWeights[0] = interpolate(la, 0f, 16f, 0f, 1f)
        hatWeights[HAT_POMPOM] = interpolate(la, 5f, 16f, 1f, 0f)
        hatWeights[HAT_PLAIN] = hatWeights[HAT_POMPOM]
        hatWeights[HAT_EDGE] = hatWeights[HAT_POMPOM]
        hatWeights[HAT_COLLAR] = interpolate(la, -5f, 5f, 1f, 0f)
        // The picked hat index lands in umbrellaState, which both addHat and addHair read.
        umbrellaState = RandomUtil.weightedIndex(hatWeights)
    }

    private fun pickHatColor() {
        helmetColor = pickColor(ColorPalettes.clothesColors)
        // r splits the edge color: below 0.2 white, up to 0.6 the hat color with shifted
        // lightness, up to 0.8 jacketColor, otherwise topColor. jacketColor and topColor must
        // therefore be rolled before this runs.
        var r = Math.random().toFloat().toDouble()
        if (r < 0.2) {
            edgeColor = 0xffffff
        } else if (r < 0.6) {
            val hsl = rgbToHsl(helmetColor, tempHsl)
            val l = hsl.lightness
            // Lightness moves 0.1 toward the middle, so 0.7 becomes 0.6 and 0.3 becomes 0.4; any
            // input from 0 to 1 stays in that range.
            hsl.lightness = if (l > 0.5) l - 0.1f else l + 0.1f
            edgeColor = hslToRgb(hsl)
        } else if (r < 0.8) {
            edgeColor = jacketColor
        } else {
            edgeColor = topColor
        }
        pompomColor = edgeColor
    }

    public override fun createArmature(name: String): Armature {
        // The superclass builds the skeleton; the calls below only attach layers to its bones,
        // using the fields that randomize set.
        val armature = super.createArmature(name)
        addHead(armature)
        addClothing(armature)
        addArms(armature)
        addLegs(armature)
        return armature
    }

    private fun addLegLayers(_armature: Armature, end: String) {
        val bone = _armature.findBone("Leg$end")
        val thighBone = _armature.findBone("Thigh$end")
        // Without a separate Thigh bone, the thigh layer goes onto the Leg bone.
        if (thighBone != null) {
            thighBone.addWithLight("thigh", legColor)
        } else bone.addWithLight("thigh", legColor)
        bone.addWithLight("leg", legColor)
        if (footwearStyle == BOOTS_STYLE) bone.addWithColor("boot", shoeColor)
        // Shoes add a foot layer and then a shoe layer; the foot takes footColor when
        // useAltFootColor is true, else bodyColor.
        if (footwearStyle == SHOES_STYLE) bone.addWithColor(
            "foot",
            if (useAltFootColor) footColor else bodyColor
        )
        if (footwearStyle == SHOES_STYLE) bone.addWithColor("shoe", shoeColor)
    }

    public override fun randomize() {
        // The rolls below run in a fixed sequence because later picks read earlier ones. The coat
        // depends on usesShirtBody, and the jacket on the coat. Collar and gloves depend on
        // hasSleeves, the leg color on the shirt choice, and pickHatColor on topColor and
        // jacketColor.
        randomizeSkinTone()
        hasBangs = Math.random() < 0.5
        bangsFlipped = Math.random() < 0.5
        handleColor = pickColor(ColorPalettes.hairColors)
        if (skinTone == 0x555555) handleColor = 0x000000

        // Above a temperature of 7, a 10% roll replaces the hair color with one of two fixed
        // colors. This runs after the skin-tone rule, so it can override it.
        if (man.temperature > 7 && Math.random() < 0.1) handleColor =
            pickColor(intArrayOf(0xFFB3B3, 0x4FCAFE))
        val job =
            man.getMomentWeather()
        val la = job.feelsLikeTemperature.safeValue
        updateTemperatureWeights()
        hairStyle5 = (hairStyleCount * Math.random()).toInt()

        // mapTwoRanges gives the shirt chance with result ends 0 and 0.1; a shirt body rules out
        // the coat.
        val shirtChance = mapTwoRanges(la, 0f, 15f, 15f, 30f, 0f, 0.1f)
        usesShirtBody = Math.random() < shirtChance
        shirtColor = pickColor(ColorPalettes.shoeColors)
        hasCoat = !usesShirtBody

        topColor = pickColor(ColorPalettes.clothesColors)
        hasShirt = usesShirtBody

        // A jacket needs no coat, which here means a shirt body; hasZipper is rolled only when a
        // jacket is worn.
        hasJacket = Math.random() < 0.5 && !hasCoat
        jacketColor = pickColor(ColorPalettes.clothesColors)
        if (hasJacket) hasZipper = Math.random() < 0.5
        hasBackpack = Math.random() < 0.1
        backpackColor = pickColor(BACKPACK_COLORS)
        // interpolate gets bounds 15 and 25 with ends 1 and 0.2 for the sleeve chance; collar and
        // gloves are rolled only with sleeves.
        hasSleeves = Math.random() < interpolate(la, 15f, 25f, 1f, 0.2f)
        if (hasSleeves) {
            hasCollar = Math.random() < interpolate(la, 0f, 10f, 1f, 0f)
        }

        // Gloves are reset on each roll, so a sleeveless roll never keeps gloves from an earlier
        // one.
        hasGloves = false
        if (hasSleeves) {
            hasGloves = Math.random() < interpolate(la, -5f, 15f, 1f, 0f)
            if (hasGloves) {
                // r picks the glove color: below 0.2 gives 0xEEEEEE, up to 0.5 helmetColor, up to
                // 0.7 topColor, otherwise jacketColor.
                val r =
                    Math.random().toFloat().toDouble()
                // Uses helmetColor from the previous call, because pickHatColor runs later in this
                // method.
                if (r < 0.2) gloveColor = 0xEEEEEE else if (r < 0.5) gloveColor =
                    helmetColor else if (r < 0.7) gloveColor = topColor else gloveColor =
                    jacketColor
            }
        }
        // pickColorExcept keeps bodyColor, and the bare-leg color below, apart from the skin tone.
        bodyColor = pickColorExcept(BodyPalettes.colors, skinTone)
        var hasLeggings = false
        // With a shirt body the legs take shirtColor. Otherwise leggings take LEGGING_COLORS, and
        // bare legs take a body color.
        if (usesShirtBody) legColor = shirtColor else {
            hasLeggings = Math.random() < interpolate(la, 5f, 20f, 0.8f, 0.1f)
            legColor =
                if (hasLeggings) pickColor(LEGGING_COLORS) else pickColorExcept(BodyPalettes.colors, skinTone)
        }
        // The shoe weight uses bounds 5 and 15 with ends 0.01 and 1, and the boot weight uses
        // bounds 5 and 20 with ends 1 and 0.1. weightedIndex then picks BOOTS_STYLE (0) or
        // SHOES_STYLE (1).
        shoeWeights[SHOES_STYLE] = interpolate(la, 5f, 15f, 0.01f, 1f)
        shoeWeights[BOOTS_STYLE] = interpolate(la, 5f, 20f, 1f, 0.1f)
        footwearStyle = RandomUtil.weightedIndex(shoeWeights)
        shoeColor = pickColor(BOOT_COLORS)
        // The alternate foot color is rolled only for shoes on bare legs, with no shirt body and
        // no leggings.
        if (footwearStyle == SHOES_STYLE && !usesShirtBody && !hasLeggings) {
            useAltFootColor = Math.random() < 0.3
            footColor = pickColor(ColorPalettes.bodyColors)
        }
        // Runs last so the edge and pompom colors can copy the jacketColor and topColor just
        // rolled.
        pickHatColor()
        extraColor = pickColor(CreaturePalettes.swatchesQuaternary)
    }

    private fun addHair(_armature: Armature, bone: Bone) {
        // pass2 is true only with no hat (index 0). The short hair, hair3, hair4, ponytail and
        // pigtail layers need it, while bangs do not.
        val pass2 = umbrellaState == 0
        if (pass2 && (hairStyle5 == HAIR_PONYTAIL || hairStyle5 == HAIR_PIGTAILS || hairStyle5 == HAIR_LOOSE)) bone.addWithColor(
            "hairShort",
            handleColor
        )
        if (pass2 && hairStyle5 == HAIR_THREE) bone.addWithColor("hair3", handleColor)
        if (pass2 && hairStyle5 == HAIR_FOUR) bone.addWithColor("hair4", handleColor)
        var container: DisplayObjectContainer? = null
        // Without a HeadPonytail bone, the ponytail uses a ponyTail container on the head bone.
        // With one, container stays null when passed to addWithColor.
        var ponytailBone = _armature.findBone("HeadPonytail")
        if (ponytailBone == null) {
            ponytailBone = bone
            container = bone.addShallowDob("ponyTail") as DisplayObjectContainer?
        }
        if (pass2 && hairStyle5 == HAIR_PONYTAIL) {
            ponytailBone.addWithColor(container, "elastic", helmetColor)
            ponytailBone.addWithColor(container, "hair", handleColor)
        }
        if (pass2 && hairStyle5 == HAIR_PIGTAILS) {
            // Pigtails are one display whose elastic and hair children are recolored in place; the
            // elastic takes helmetColor, like the ponytail elastic.
            val pigTails = bone.addDob("pigTails") as DisplayObjectContainer
            val elastic = pigTails.findDob("elastic") as DisplayObject
            elastic.color = helmetColor
            val hair = pigTails.findDob("hair") as DisplayObject
            hair.color = handleColor
        }
        // Pigtails get no bangs. addWithColor may return null, so the flip is applied only when a
        // layer came back.
        if (hasBangs && (hairStyle5 == HAIR_PONYTAIL || hairStyle5 == HAIR_LOOSE || hairStyle5 == HAIR_FOUR || hairStyle5 == HAIR_THREE)) {
            val hairBangs = bone.addWithColor("hairBangs", handleColor)
            if (hairBangs != null) {
                hairBangs.scaleX = if (bangsFlipped) -1f else 1f
            }
        }
    }

    private fun addHandLayers(_armature: Armature, end: String) {
        val bone = _armature.findBone("Hand$end")
        // Skin is added unless gloves and sleeves are both on, and the glove layer is added
        // whenever hasGloves is true.
        if (hasSleeves) bone.addWithLight("sleeve", topColor)
        if (!hasGloves || !hasSleeves)
            bone.addWithLight("skin", skinTone)
        if (hasGloves) bone.addWithLight("glove", gloveColor)
    }

    companion object {
        /**
         * Each postfix increment hands out the current count, so HAIR_LOOSE is 0, HAIR_PONYTAIL is
         * 4 and hairStyleCount ends at 5.
         */
        private var hairStyleCount = 0
        private val HAIR_LOOSE = hairStyleCount++
        private val HAIR_FOUR = hairStyleCount++
        private val HAIR_THREE = hairStyleCount++
        private val HAIR_PIGTAILS = hairStyleCount++
        private val HAIR_PONYTAIL = hairStyleCount++

        // Hat style 0 means no hat
        private var hatStyleCount = 1
        /**
         * Starting at 1 gives HAT_POMPOM 1 up to HAT_COLLAR 4, and hatStyleCount ends at 5, the
         * size of hatWeights.
         */
        private val HAT_POMPOM = hatStyleCount++
        private val HAT_PLAIN = hatStyleCount++
        private val HAT_EDGE = hatStyleCount++
        private val HAT_COLLAR = hatStyleCount++

        private var footwearStyleCount = 0
        /**
         * BOOTS_STYLE is 0 and SHOES_STYLE is 1, leaving footwearStyleCount at 2 as the size of
         * shoeWeights.
         */
        private val BOOTS_STYLE = footwearStyleCount++
        private val SHOES_STYLE = footwearStyleCount++

        private val LEGGING_COLORS = intArrayOf(0x525252, 0xB0B0B0, 0xEEDECB)
        private val BOOT_COLORS = intArrayOf(0x19788E, 0x0A4185, 0x964B8D, 0x4F7C4C, 0x9A2423, 0xD5BC91, 0x57390E)
        private val BACKPACK_COLORS = intArrayOf(
            0x964B8D, 0x4F7C4C, 0x9A2423, 0xD5BC91, 0x7AA4BE,
            0x2C5E7C, 0xFFEB67, 0x601520, 0xD38A56
        )
    }
}
