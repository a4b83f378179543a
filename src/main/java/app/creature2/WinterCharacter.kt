/*
 * Randomizes a man's clothing, hat, hair and props, then attaches matching displays to an
 * armature's bones. randomize reads the feels-like temperature and resets the -1 sentinel fields.
 * It then picks an outfit through a routine chosen by gentleman.bodyType, and applyDefaults fills
 * whatever is still -1. Most weights come from MathUtil.map over the temperature, so cold favours
 * coats, hats and long sleeves. createArmature later reads these fields to add named layers to
 * bones, or, for three body types, puts a bear, moroz or claus costume on every bone, so randomize
 * has to run first.
 */
package app.creature2

import dragonBones.Armature
import dragonBones.ArmatureFactory
import dragonBones.Bone
import java.util.Arrays

import lib.core.random.WeightedChoice

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point
import rs.lib.util.MathUtil
import rs.lib.util.ObjectUtil
import rs.lib.util.RandomUtil

class WinterCharacter(private val gentleman: Gentleman, armatureFactory: ArmatureFactory): ManAccessories(gentleman, armatureFactory) {
    /**
     * Feels-like temperature stored by randomize; every MathUtil.map weight in this class is
     * computed from it.
     */
    private var temperature = 0f
    private var baldHair = false
    private var beard = false
    private var moustache = false
    /**
     * Outfit id from the companion counters, from outfitTShirt (0) to outfitWinterJacket (4).
     */
    private var outfit = 0
    private var scarf = false
    private var shirtChest = false
    private var bodyChest = false
    private var shirtCollar = false
    private var tie = false
    private var bowTie = false
    private var bowTieColor = 0x555555
    private var tShirtStripes = false
    private var stripeColor = 0xffffff
    private var buttons = false
    private var pants = false
    private var pantsColor = 0xffffff
    /**
     * Stays -1 until chooseSocks matches its pose rule; 1 draws a sock on each leg and 0 draws
     * none.
     */
    private var sockType = -1
    private var sockColor = 0xffffff
    /**
     * Sized stateCount (3); only the sitting and bench slots are ever written, so the standing
     * slot keeps weight 0.
     */
    private val stateWeights = FloatArray(stateCount)
    /**
     * Leg state id; addLegs uses it to choose "shoe", "shoe2" or no shoe and to decide whether
     * bare skin shows.
     */
    private var poseState2 = stateStanding
    private var hairKind = hairStyle4
    /**
     * Scratch weights sized poseCount (11, one per hat state including 0); randomizeHair reuses
     * slots 0 and 1 for the hair choice, which is why every user clears the whole array first.
     */
    private val poseWeights = FloatArray(poseCount)
    private val outfitWeights = FloatArray(outfitCounter)
    private var scarfColor: Int = 0xffffff
    /**
     * -1 means not yet chosen, 0 leaves the arms bare, otherwise sleeveLong or sleeveShort.
     */
    private var sleeveType = -1
    /**
     * -1 until rollUmbrella runs, then 0 or 1; when 1, addHand tints skin on separate Shoulder and
     * Forearm bones with umbrellaColor.
     */
    private var holdingUmbrella = -1
    private var umbrellaColor: Int = 0xffffff
    // weighted choice of the prop carried in hand, 0 means none
    var hatChooser = WeightedChoice(*arrayOf(
            0.8f to 0,
            0.1f to propDiplomat,
            0.02f to propPortfel,
            0.02f to propViolin
    ))
    /**
     * -1 until applyDefaults asks hatChooser; 0 means no prop, otherwise propDiplomat, propPortfel
     * or propViolin.
     */
    private var propType = -1
    private val propColor: Int = 0xffffff

    init {
        newspaperPose = 5
        variantCount = 9
    }

    /**
     * Bare arms (sleeveType 0) never roll; otherwise the chance falls from 1 at -5 degrees to 0 at
     * 15, so 0.5 at 5 degrees. It reads sleeveType, so applyDefaults calls it after chooseSleeve.
     */
    private fun rollUmbrella() {
        holdingUmbrella = 0
        if (sleeveType != 0) {
            var prob = MathUtil.map(temperature, -5f, 15f, 1f, 0f).toDouble()
            if (Math.random() < prob) {
                holdingUmbrella = 1
            }
        }
        if (holdingUmbrella != 0) {
            // The umbrella takes the hat colour or the top colour with equal odds.
            umbrellaColor = if (Math.random() < 0.5) helmetColor else topColor
        }
    }

    /**
     * Each id comes from post-incrementing a counter, so ids are consecutive: hair styles 0-1, hat
     * states poseSweat=1 to poseSideways=10 with 0 meaning no hat, outfits 0-4, props 1-3 and leg
     * states 0-2. Each counter ends one past its last id and sizes the matching weight array. Hat
     * states double as hatNames indices, so state 3 draws "hat" and state 10 "summerHat".
     */
    companion object ClothingIds {
        internal var idCounter = 0
        val hairStyle4 = idCounter++
        val baldStyle = idCounter++
        var poseCount = 1
        val poseSweat = poseCount++
        val poseShiver = poseCount++
        val poseHot = poseCount++
        val poseChilly = poseCount++
        val poseHandsIn = poseCount++
        val poseStanding = poseCount++
        val poseHandsOnHips = poseCount++
        val poseNeutral = poseCount++
        val poseArmsCrossed = poseCount++
        val poseSideways = poseCount++
        val hatNames = arrayOf("no", "cup", "cap", "hat", "ushanka", "baseballHat", "cylinder", "panama", "militaryHat", "peakedHat", "summerHat")
        var outfitCounter = 0
        val outfitTShirt = outfitCounter++
        val outfitLongShirt = outfitCounter++
        val outfitJacket = outfitCounter++
        val outfitCoat = outfitCounter++
        val outfitWinterJacket = outfitCounter++
        var sleeveLong = 1
        var sleeveShort = 2
        var propCounter = 1
        val propDiplomat = propCounter++
        val propPortfel = propCounter++
        val propViolin = propCounter++
        internal var stateCount = 0
        val stateStanding = stateCount++
        val stateSitting = stateCount++
        val stateSitBench = stateCount++
        private val costumeNames = arrayOf("bear", "moroz", "claus")
        // hat offset inside the bear costume head
        internal val headOffset = Point(-5.25f, -3.5874999f)
    }

    override fun randomize() {
        temperature = gentleman.getMomentWeather().feelsLikeTemperature.safeValue

        // The three costume body types roll nothing here; createArmature builds their costume
        // instead.
        when (gentleman.bodyType) {
            Gentleman.kalinkaStateId, Gentleman.danceStateId, Gentleman.toastStateId -> {
                return
            }
        }

        // Only the -1 sentinels and the skin, hair and backpack colours are reset; flags such as
        // tie, bowTie, shirtCollar, scarf and the chest flags keep earlier values unless the
        // chosen routine assigns them.
        randomizeAll()
        // Each listed body type has its own outfit routine; any other type gets the
        // temperature-driven chooseClothes.
        if (gentleman.bodyType == Gentleman.idleStateId) {
            applyFrostOutfit()
        } else if (gentleman.bodyType == Gentleman.sleepStateId) {
            applyCoatOutfit()
        } else if (gentleman.bodyType == Gentleman.walkStateId) {
            applyUmbrellaOutfit()
        } else if (gentleman.bodyType == Gentleman.sitStateId) {
            applyShortOutfit()
        } else if (gentleman.bodyType == Gentleman.drinkStateId) {
            applyRainOutfit()
        } else if (gentleman.bodyType == Gentleman.singStateId) {
            applyHandOutfit()
        } else {
            chooseClothes()
        }
        // Runs last, so it fills only what the routine above left at -1.
        applyDefaults()
    }

    /**
     * Order matters here: chooseSleeve reads outfit, rollUmbrella reads sleeveType, and
     * chooseSocks reads poseState2 and pants.
     */
    private fun applyDefaults() {
        pickPendingPose()
        rollEyewear()

        if (propType == -1) {
            // With the weights normalized by their total of 0.94, there is no prop about 85% of
            // the time and a diplomat about 11%.
            propType = hatChooser.choose()
        }

        // ACTIVE_STATE marks a held prop: addHands then shows HandDown, and getHandSide returns
        // it.
        if (hairStyle == -1) {
            hairStyle = IDLE_STATE
            if (propType != 0) {
                hairStyle = ACTIVE_STATE
            }
        }
        if (outfit == outfitCoat) {
            // Half of all coats get buttons; other outfits keep the previous buttons value.
            buttons = Math.random() < 0.5
        }
        if (sleeveType == -1) {
            chooseSleeve()
        }
        if (holdingUmbrella == -1) {
            rollUmbrella()
        }
        // Whichever routine ran, a collar always brings bodyChest, and a tie or bow tie always
        // brings shirtChest.
        if (shirtCollar) {
            bodyChest = true
        }
        if (tie || bowTie) {
            shirtChest = true
        }
        if (outfit == outfitTShirt || outfit == outfitLongShirt || outfit == outfitJacket) {
        }
        if (sockType == -1) {
            chooseSocks()
        }
    }

    private fun randomizeAll() {
        sleeveType = -1
        holdingUmbrella = -1
        sockType = -1
        propType = -1
        hairStyle = -1
        randomizeSkinTone()
        randomizeHair()
        chooseBackpack()
    }

    /**
     * pickPose runs first because the jacket branch calls canWearHat, which reads the hat state
     * that pickPose sets.
     */
    private fun chooseClothes() {
        pickPose()
        // The coat slot stays 0, so only the winter jacket, long shirt, jacket and a fourfold
        // T-shirt compete.
        Arrays.fill(outfitWeights, 0f)
        outfitWeights[outfitWinterJacket] = gotoPose(outfitWinterJacket)
        outfitWeights[outfitLongShirt] = gotoPose(outfitLongShirt)
        outfitWeights[outfitJacket] = gotoPose(outfitJacket)
        outfitWeights[outfitTShirt] = gotoPose(outfitTShirt) * 4
        outfit = RandomUtil.weightedIndex(outfitWeights)
        var colors = if (outfit == outfitTShirt) ManColorsIcy.faceColors else ManColor.TOP_COLORS
        topColor = RandomUtil.randomElement(colors)
        if (outfit == outfitCoat) {
            tie = true
        } else if (outfit == outfitJacket) {
            // A tie or bow tie needs a hat state that canWearHat allows. A tie comes half the
            // time, otherwise a bow tie 90% of the time; with neither, the collar shows.
            if (canWearHat()) {
                tie = 0.5 < Math.random()
                if (!tie) {
                    bowTie = 0.1 < Math.random()
                    bowTieColor = RandomUtil.randomElement(ManColor.BOW_TIE_COLORS)
                }
            }
            if (!tie && !bowTie) {
                shirtCollar = true
            }
        } else if (outfit == outfitTShirt) {
            shirtCollar = Math.random() < 0.5
            tShirtStripes = Math.random() < 0.1
            stripeColor = RandomUtil.randomElement(ManColorsIcy.faceColors)
        } else if (outfit == outfitLongShirt) {
            shirtCollar = Math.random() < 0.5
        }
        // The scarf chance is half the mapped value: 0.5 at 0 degrees, 0.25 at 4 and 0 at 8.
        scarf = Math.random() < 0.5 * MathUtil.map(temperature, 0f, 8f, 1f, 0f).toDouble()
        scarfColor = if (Math.random() < 0.5) RandomUtil.randomElement(ManColor.SCARF_COLORS) else helmetColor
        pants = true
        if (outfit == outfitTShirt) {
            // Only a T-shirt can leave the legs bare; rollPants decides.
            pants = rollPants()
        }
        // Without pants, the colour comes from the same palette used for T-shirt tops and stripes.
        pantsColor = if (pants) RandomUtil.randomElement(ManColor.PANTS_COLORS) else RandomUtil.randomElement(ManColorsIcy.faceColors)
        // The sitting weight (shoe) rises from 0.01 at 5 degrees to 1 at 15 degrees, against a
        // fixed 1 for the bench slot (shoe2).
        stateWeights[stateSitting] = MathUtil.map(temperature, 5f, 15f, 0.01f, 1f)
        stateWeights[stateSitBench] = 1f
        // Worked example: at 5 degrees, sitting weighs 0.01 against 1 for the bench, under 1%; at
        // 15 degrees it is 1 against 1, even odds.
        poseState2 = RandomUtil.weightedIndex(stateWeights)
        val shoeColors = ManColor.SHOE_COLORS
        // Boots above 10 degrees, shoes at 10 or below.
        shoeColor = RandomUtil.randomElement(if (temperature > 10) ManColor.BOOT_COLORS else shoeColors)
    }

    /**
     * Used for sleepStateId: one base colour is shared by the top, the pants and, when already
     * set, the hat. The hat state is 0 one time in ten, otherwise poseNeutral (slot 8,
     * "militaryHat").
     */
    private fun applyCoatOutfit() {
        val shirtColor = RandomUtil.randomElement(ManColor.SHIRT_COLORS)
        umbrellaState = if (Math.random() < 0.1) 0 else poseNeutral
        if (helmetColor != -1) {
            helmetColor = shirtColor
        }
        Arrays.fill(outfitWeights, 0f)
        outfitWeights[outfitCoat] = gotoPose(outfitCoat)
        outfitWeights[outfitLongShirt] = gotoPose(outfitLongShirt)
        // The coat weight falls from 1 at 5 degrees to 0 at 16, while the fourfold T-shirt weight
        // grows from 18 degrees up.
        outfitWeights[outfitTShirt] = gotoPose(outfitTShirt) * 4
        outfit = RandomUtil.weightedIndex(outfitWeights)
        topColor = shirtColor
        if (outfit == outfitTShirt) {
            shirtCollar = Math.random() < 0.5
            if (!shirtCollar) {
                tie = 0.5 < Math.random()
            }
        }
        pants = true
        pantsColor = shirtColor
        poseState2 = stateSitting
        shoeColor = RandomUtil.randomElement(ManColor.SHOE_COLORS)
    }

    /**
     * Used for sitStateId: one of four hat states at equal weight, which noHatChance can reset to
     * 0, plus a jacket whose colour is shared with the pants, the shoes and an already set hat.
     */
    private fun applyShortOutfit() {
        val shirtColor = RandomUtil.randomElement(ManColor.BASE_COLORS)
        Arrays.fill(poseWeights, 0f)
        poseWeights[poseHot] = 1f
        poseWeights[poseHandsOnHips] = 1f
        poseWeights[poseShiver] = 1f
        poseWeights[poseSideways] = 1f
        val pose = RandomUtil.weightedIndex(poseWeights)
        umbrellaState = if (Math.random() < noHatChance()) 0 else pose
        if (helmetColor != -1) {
            helmetColor = shirtColor
        }
        outfit = outfitJacket
        topColor = shirtColor
        // 0.8 < random gives a bow tie 20% of the time; otherwise the collar shows.
        bowTie = 0.8 < Math.random()
        bowTieColor = RandomUtil.randomElement(ManColor.BOW_TIE_COLORS)
        if (!bowTie) {
            shirtCollar = true
        }
        pants = true
        pantsColor = shirtColor
        poseState2 = stateSitting
        shoeColor = shirtColor
    }

    /**
     * Used for singStateId: a fixed hat state and 0x303030 for the top, pants, shoes and an unset
     * hat. The outfit is a long shirt or T-shirt by plain gotoPose weights, without the fourfold
     * boost.
     */
    private fun applyHandOutfit() {
        umbrellaState = poseNeutral
        if (helmetColor == -1) {
            helmetColor = 0x303030
        }
        Arrays.fill(outfitWeights, 0f)
        outfitWeights[outfitLongShirt] = gotoPose(outfitLongShirt)
        outfitWeights[outfitTShirt] = gotoPose(outfitTShirt)
        outfit = RandomUtil.weightedIndex(outfitWeights)
        topColor = 0x303030
        pants = rollPants()
        pantsColor = 0x303030
        poseState2 = stateSitBench
        shoeColor = 0x303030
    }

    /**
     * Used for walkStateId: a striped, collared T-shirt without pants, with the sideways hat
     * unless the 10% no-hat roll hits; addHat draws that hat uncoloured.
     */
    private fun applyUmbrellaOutfit() {
        umbrellaState = if (Math.random() < 0.1) 0 else poseSideways
        outfit = outfitTShirt
        topColor = RandomUtil.randomElement(ManColor.COAT_COLORS)
        shirtCollar = true
        tShirtStripes = true
        stripeColor = RandomUtil.randomElement(ManColor.STRIPE_COLORS)
        pants = false
        pantsColor = 0xeeeeee
        poseState2 = stateSitting
        shoeColor = RandomUtil.randomElement(ManColor.BOOT_COLORS)
    }

    /**
     * Used for idleStateId: the hot and standing weights fall from 1 at 5 degrees to 0 at 25,
     * while shiver rises from 0 at -5 degrees to 1 at 10. At 5 degrees they are 1, 1 and about
     * 0.67. noHatChance is not applied here.
     */
    private fun applyFrostOutfit() {
        Arrays.fill(poseWeights, 0f)
        poseWeights[poseHot] = MathUtil.map(temperature, 5f, 25f, 1f, 0f)
        poseWeights[poseStanding] = MathUtil.map(temperature, 5f, 25f, 1f, 0f)
        poseWeights[poseShiver] = MathUtil.map(temperature, -5f, 10f, 0f, 1f)
        umbrellaState = RandomUtil.weightedIndex(poseWeights)
        if (helmetColor == -1) {
            helmetColor = RandomUtil.randomElement(ManColor.HATS)
        }
        Arrays.fill(outfitWeights, 0f)
        // The coat is the only outfit given weight here.
        outfitWeights[outfitCoat] = gotoPose(outfitCoat)
        outfit = RandomUtil.weightedIndex(outfitWeights)
        topColor = RandomUtil.randomElement(ManColor.TOP_COLORS)
        if (outfit == outfitTShirt) {
            shirtCollar = Math.random() < 0.5
            if (!shirtCollar) {
                tie = 0.5 < Math.random()
            }
        }
        // Independently of the outfit, half get a tie and the rest get a bow tie 90% of the time;
        // shirtChest follows directly from these.
        if (Math.random() < 0.5) {
            tie = true
        } else {
            bowTie = 0.1 < Math.random()
        }
        shirtChest = tie || bowTie
        pants = true
        pantsColor = RandomUtil.randomElement(ManColor.PANTS_COLORS)
        poseState2 = stateSitting
        shoeColor = RandomUtil.randomElement(ManColor.SHOE_COLORS)
    }

    /**
     * Used for drinkStateId: slot 0 (no hat) gains weight with warmth, from 0 at 5 degrees to 1 at
     * 25, against a fixed 1 for poseSweat and 0.5 for poseNeutral. At 25 degrees no hat wins 40%
     * of the time. pickPose is not called, so helmetColor keeps its earlier value unless it is -1.
     */
    private fun applyRainOutfit() {
        Arrays.fill(poseWeights, 0f)
        poseWeights[0] = MathUtil.map(temperature, 5f, 25f, 0f, 1f)
        poseWeights[poseSweat] = 1f
        poseWeights[poseNeutral] = 0.5f
        umbrellaState = RandomUtil.weightedIndex(poseWeights)
        if (helmetColor == -1) {
            helmetColor = 0x303030
        }
        Arrays.fill(outfitWeights, 0f)
        outfitWeights[outfitLongShirt] = gotoPose(outfitLongShirt)
        outfitWeights[outfitTShirt] = gotoPose(outfitTShirt)
        outfit = RandomUtil.weightedIndex(outfitWeights)
        topColor = 0x303030
        pants = rollPants()
        pantsColor = 0x303030
        poseState2 = stateSitBench
        shoeColor = RandomUtil.randomElement(ManColor.SHOE_COLORS)
    }

    /**
     * Returns a temperature weight per outfit. Coat and winter jacket fall from 1 at 5 degrees to
     * 0 at 16. The jacket rises from 0 at 8 to 1 at 15, the long shirt falls from 1 at 15 to 0 at
     * 25, and the T-shirt rises from 0 at 18 to 1 at 25. Any other id gets 0.
     */
    private fun gotoPose(outfitType: Int): Float {
        val tMiddle = MathUtil.map(temperature, 5f, 16f, 1f, 0f)
        if (outfitType == outfitCoat) {
            return tMiddle
        } else if (outfitType == outfitWinterJacket) {
            return tMiddle
        } else if (outfitType == outfitTShirt) {
            return MathUtil.map(temperature, 18f, 25f, 0f, 1f)
        } else if (outfitType == outfitLongShirt) {
            return MathUtil.map(temperature, 15f, 25f, 1f, 0f)
        } else if (outfitType == outfitJacket) {
            return MathUtil.map(temperature, 8f, 15f, 0f, 1f)
        }
        return 0f
    }

    /**
     * The hair colour is forced to 0 for skin tone 0x555555. Nine in ten get hairStyle4; the bald
     * style shows baldHair only half the time, so 5% get no hair layer at all. Beard and moustache
     * are separate 10% rolls.
     */
    private fun randomizeHair() {
        var colorVariant = ManColor.HAIR
        handleColor = RandomUtil.randomIntItem(colorVariant)
        if (skinTone == 0x555555) {
            handleColor = 0
        }
        Arrays.fill(poseWeights, 0f)
        poseWeights[hairStyle4] = 0.9f
        poseWeights[baldStyle] = 0.1f
        hairKind = RandomUtil.weightedIndex(poseWeights)
        baldHair = false
        if (hairKind == baldStyle) {
            baldHair = Math.random() < 0.5
        }
        beard = Math.random() < 0.1
        moustache = Math.random() < 0.1
        handleColor = RandomUtil.randomElement(ManColor.HAIR)
        if (skinTone == 0x555555) {
            handleColor = 0
        }
    }

    /**
     * Only when umbrellaState is -1 is a new hat state rolled. Otherwise the existing state is
     * kept and just the hat colour is rerolled. The weights are filled only when gentleman.bodyType
     * is 0.
     */
    private fun pickPose() {
        var pose = umbrellaState
        if (pose == -1) {
            Arrays.fill(poseWeights, 0f)
            if (gentleman.bodyType == 0) {
                poseWeights[poseNeutral] = 0.5f
                // Hands states grow from 10 to 25 degrees and sideways from 20 to 25, and shiver
                // rises from -5 to 10. Hot, sweat and chilly shrink as it warms, and neutral stays
                // at 0.5.
                poseWeights[poseHot] = MathUtil.map(temperature, 5f, 16f, 1f, 0f)
                poseWeights[poseShiver] = MathUtil.map(temperature, -5f, 10f, 0f, 1f)
                val hands = MathUtil.map(temperature, 10f, 25f, 0f, 1f)
                poseWeights[poseHandsIn] = hands
                poseWeights[poseHandsOnHips] = hands
                poseWeights[poseArmsCrossed] = hands
                poseWeights[poseSideways] = MathUtil.map(temperature, 20f, 25f, 0f, 1f)
                poseWeights[poseSweat] = MathUtil.map(temperature, 5f, 16f, 1f, 0f)
                poseWeights[poseChilly] = MathUtil.map(temperature, -5f, 0f, 1f, 0f)
            }
            pose = RandomUtil.weightedIndex(poseWeights)
            // The no-hat roll overrides whatever the weights picked.
            if (Math.random() < noHatChance()) {
                pose = 0
            }
            umbrellaState = pose
        }
        // Standing, hot and shiver use HATS, and neutral uses HATS with a 20% switch to
        // SHIRT_COLORS. Chilly and sweat use WARM_HATS, and every other state, 0 included, uses
        // DEFAULT_HATS. The colour is rerolled even when the state was kept.
        val colorGroup = when {
            pose == poseStanding || pose == poseHot || pose == poseShiver -> ManColor.HATS
            pose == poseNeutral -> {
                var cg = ManColor.HATS
                if (Math.random() < 0.2) {
                    cg = ManColor.SHIRT_COLORS
                }
                cg
            }
            pose == poseChilly || pose == poseSweat -> ManColor.WARM_HATS
            else -> ManColor.DEFAULT_HATS
        }
        helmetColor = RandomUtil.randomElement(colorGroup)
    }

    private fun rollPants(): Boolean {
        // The pants chance falls from 1 at 10 degrees to 0 at 30, so 0.5 at 20.
        val tMiddle = MathUtil.map(temperature, 10f, 30f, 1f, 0f)
        val pants = Math.random() < tMiddle
        return pants
    }

    /**
     * Long sleeves for every outfit but the T-shirt, which gets bare arms 20% and short sleeves
     * 80% of the time.
     */
    private fun chooseSleeve() {
        sleeveType = sleeveLong
        if (outfit == outfitTShirt) {
            sleeveType = if (Math.random() < 0.2) 0 else sleeveShort
        }
    }

    private fun chooseSocks() {
        // && binds tighter than ||, so socks are rolled for any sitting state, but on the bench
        // only without pants; a sock is drawn 30% of the time.
        if (poseState2 == stateSitting || poseState2 == stateSitBench && !pants) {
            sockType = if (Math.random() < 0.3) 1 else 0
            sockColor = RandomUtil.randomElement(ManColor.SOCK_COLORS)
        }
    }

    private fun chooseBackpack() {
        plainColor = RandomUtil.randomElement(ManColor.PLAIN_COLORS)
    }

    /**
     * Costume body types get their builder and skip everything below. Otherwise costume displays
     * are stripped first. Then come the head, body, SitFront pelvis and hands, and finally the
     * legs through addArms.
     */
    override fun createArmature(name: String): Armature {
        val armature = super.createArmature(name)
        if (gentleman.bodyType == Gentleman.kalinkaStateId) {
            buildHatCharacter(armature)
            return armature
        } else if (gentleman.bodyType == Gentleman.danceStateId) {
            buildMoroz(armature)
            return armature
        } else if (gentleman.bodyType == Gentleman.toastStateId) {
            buildClaus(armature)
            return armature
        }
        detachCostumeParts(armature)
        buildHeadParts(armature)
        addBodyParts(armature)
        if (ObjectUtil.equal(armature.name, "SitFront")) {
            updatePelvis(armature)
        }
        addHands(armature)
        addArms(armature)
        return armature
    }

    /**
     * While dancing, each part gets the "moroz" display instead of the base body-and-handle
     * handling.
     */
    override fun addBodyAndHandle(bone: Bone, part: DisplayObjectContainer?) {
        val isDancing = gentleman.bodyType == Gentleman.danceStateId
        if (isDancing) {
            bone.addDob(part, "moroz")
        }
        if (!isDancing) {
            super.addBodyAndHandle(bone, part)
        }
    }

    /**
     * HandDown is shown and dressed only while a prop is held (hairStyle ACTIVE_STATE); the other
     * three hands are always tried and skipped when their bones are absent.
     */
    private fun addHands(armature: Armature) {
        val upHand = armature.findBone("HandDown")
        if (upHand != null) {
            upHand.isVisible = hairStyle == ACTIVE_STATE
            if (upHand.isVisible) {
                addHand(armature, "Down")
            }
        }
        addHand(armature, "Left")
        addHand(armature, "Right")
        addHand(armature, "Umbrella")
    }

    /**
     * Handles three bone layouts: a Hand<name> bone, separate Shoulder<name> and Forearm<name>
     * bones, or neither, in which case nothing is drawn. Each hand bone that is not hidden
     * receives the prop display.
     */
    private fun addHand(armature: Armature, name: String) {
        var hand = armature.findBone("Hand" + name)
        var arm: Bone? = null
        var forearm: Bone? = null

        if (hand != null) {
            // With a prop held, the hand whose name equals side is hidden and left undressed.
            if (hairStyle != IDLE_STATE && ObjectUtil.equal(side, name)) {
                hand.isVisible = false
                return
            }
            if (propType == propDiplomat) {
                hand.addWithLight("diplomat", propColor)
            }
            if (propType == propPortfel) {
                hand.addWithLight("portfel", propColor)
            }
            if (propType == propViolin) {
                hand.addWithLight("violin", propColor)
            }
        } else {
            arm = armature.findBone("Shoulder" + name)
            if (arm != null) {
                forearm = armature.findBone("Forearm" + name)
                hand = arm
            }
        }

        if (hand == null) return

        // bodyColor is used only on the separate-bone path below; the hand-bone path draws skin
        // with skinTone.
        bodyColor = skinTone
        if (holdingUmbrella == 1) {
            bodyColor = umbrellaColor
        }

        // Worked example: long sleeves put "sleeve" on both the shoulder and forearm, plus forearm
        // skin. Short sleeves put "shortSleeve" and skin on the shoulder and skin on the forearm.
        // sleeveType 0 gives skin on both.
        if (arm != null) {
            if (sleeveType == sleeveLong) {
                arm.addWithLight("sleeve", topColor)
            }
            if (sleeveType == sleeveShort) {
                arm.addWithLight("shortSleeve", topColor)
            }
            if (sleeveType == 0 || sleeveType == sleeveShort) {
                arm.addWithLight("skin", bodyColor)
            }
            if (sleeveType == sleeveLong && forearm != null) {
                forearm.addWithLight("sleeve", topColor)
            }
            if (forearm != null) {
                forearm.addWithLight("skin", bodyColor)
            }
            return
        }

        // Hands with a "shoulder" child get shoulder and forearm sub-containers that take the
        // sleeve and skin layers; the forearm only ever gets the long sleeve.
        if (hand.getFbChildByName("shoulder") != null) {
            val shoulder = hand.addShallowDob("shoulder") as DisplayObjectContainer
            val forearm2 = hand.addShallowDob("forearm") as DisplayObjectContainer
            if (sleeveType == sleeveLong) {
                hand.addWithLight(shoulder, "sleeve", topColor)
            } else if (sleeveType == sleeveShort) {
                hand.addWithLight(shoulder, "shortSleeve", topColor)
            }
            hand.addWithLight(shoulder, "skin", skinTone)
            if (sleeveType == sleeveLong) {
                hand.addWithLight(forearm2, "sleeve", topColor)
            }
            hand.addWithLight(forearm2, "skin", skinTone)
        } else {
            if (sleeveType == sleeveLong) {
                hand.addWithLight("sleeve", topColor)
            } else if (sleeveType == sleeveShort) {
                hand.addWithLight("shortSleeve", topColor)
            }
            hand.addWithLight("skin", skinTone)
        }
    }

    private fun addLegs(armature: Armature, name: String) {
        val leg = armature.findBone("Leg" + name)
        val thigh = armature.findBone("Thigh" + name)
        var legDob: DisplayObjectContainer? = null
        // With a Thigh bone, the pants colour goes there; otherwise the leg's own "thigh" display
        // is tinted, and a "leg" sub-container takes the remaining layers.
        if (thigh != null) {
            thigh.addWithLight(null, "pants", pantsColor)
        } else {
            leg.addDob("thigh").applyColorToTransform(pantsColor)
            legDob = leg.addShallowDob("leg") as DisplayObjectContainer
        }
        if (pants) {
            leg.addWithLight(legDob, "pants", pantsColor)
        }
        // Skin shows for both seated states or whenever pants are off; only the standing state
        // with pants hides it.
        if (poseState2 == stateSitting || poseState2 == stateSitBench || !pants) {
            leg.addWithLight(legDob, "skin", skinTone)
        }
        if (sockType == 1) {
            leg.addWithColor(legDob, "sock", sockColor)
        }
        // Each seated state draws its own shoe art; standing draws none.
        if (poseState2 == stateSitting) {
            leg.addWithColor(legDob, "shoe", shoeColor)
        }
        if (poseState2 == stateSitBench) {
            leg.addWithColor(legDob, "shoe2", shoeColor)
        }
    }

    private fun addArms(armature: Armature) {
        addLegs(armature, "Left")
        addLegs(armature, "Right")
    }

    private fun buildHeadParts(armature: Armature) {
        val head = armature.findBone("Head")
        addFaceParts(head)
        addHairParts(head)
        addHat(head)
    }

    private fun addFaceParts(head: Bone) {
        head.addWithLight("skin", skinTone)
        head.addWithColor("brow", handleColor)
        // Eyewear follows pendingPose compared with the ManAccessories ids; medMask is separate
        // and is added whenever eyewearWorn is set.
        if (pendingPose == ManAccessories.glassesId()) {
            head.addDob("glasses")
        } else if (pendingPose == ManAccessories.sunglassesId()) {
            head.addDob("sunglasses")
        }
        if (eyewearWorn) {
            head.addDob("medMask")
        }
    }

    private fun addHairParts(head: Bone) {
        if (hairKind == hairStyle4) {
            head.addWithColor("hair", handleColor)
        }
        if (baldHair) {
            head.addWithColor("baldHair", handleColor)
        }
        if (beard) {
            head.addWithColor("beard", handleColor)
        }
        if (moustache) {
            head.addWithColor("moustache", handleColor)
        }
    }

    /**
     * Layers go on in a fixed sequence: outfit base, T-shirt layers (for both T-shirt and long
     * shirt), then collar, chest, tie, scarf and buttons. The pants-coloured pelvis goes on every
     * armature but SitFront, and only for a T-shirt, long shirt or jacket; updatePelvis handles
     * SitFront.
     */
    private fun addBodyParts(armature: Armature) {
        val bodyBone = armature.findBone("Body")
        val body = bodyBone.getDisplay() as DisplayObjectContainer
        if (outfit == outfitCoat) {
            bodyBone.addWithLight("coat", topColor)
        }
        if (outfit == outfitWinterJacket) {
            bodyBone.addWithLight("winterJacket", topColor)
        }
        if (outfit == outfitJacket) {
            bodyBone.addWithLight("jacket", topColor)
        }

        val isTShirt = outfit == outfitTShirt || outfit == outfitLongShirt
        if (isTShirt) {
            bodyBone.addWithLight("tshirt", topColor)
        }
        if (isTShirt && tShirtStripes) {
            bodyBone.addWithLight("tShirtStripes", stripeColor)
        }
        if (outfit == outfitLongShirt) {
            bodyBone.addWithLight("shirtLong", topColor)
        }
        if (shirtCollar) {
            bodyBone.addWithLight("shirtCollar", topColor)
        }
        if (shirtChest) {
            bodyBone.addWithColor("shirtChest", bottomColor)
        }
        if (bodyChest) {
            bodyBone.addWithLight("bodyChest", skinTone)
        }
        if (tie) {
            bodyBone.addDob("tie")
        }
        if (bowTie) {
            bodyBone.addWithColor("bowTie", bowTieColor)
        }
        if (scarf) {
            addScarf(armature)
        }
        if (buttons) {
            bodyBone.addDob("buttons")
        }
        if (!ObjectUtil.equal(armature.name, "SitFront") && (outfit == outfitTShirt || outfit == outfitLongShirt || outfit == outfitJacket)) {
            bodyBone.addWithLight("pelvis", pantsColor)
        }
    }

    /**
     * Dance costume: fixed skin and hair colours, "moroz" on every bone, and the face, beard and
     * moustache regardless of the rolled hair.
     */
    private fun buildMoroz(armature: Armature) {
        skinTone = 0xffffff
        handleColor = 0xeeeeee
        addToAllBones(armature, "moroz")
        val head = armature.findBone("Head")
        addFaceParts(head)
        head.addWithColor("beard", handleColor)
        head.addWithColor("moustache", handleColor)
    }

    private fun addToAllBones(armature: Armature, name: String) {
        val bones = armature.getBones()
        for (i in bones.indices) {
            val bone = bones[i]
            bone.addDob(name)
        }
    }

    /**
     * Toast costume: like buildMoroz, but the hand-prop bones are hidden first and every bone gets
     * "claus".
     */
    private fun buildClaus(armature: Armature) {
        skinTone = 0xffffff
        handleColor = 0xeeeeee
        hideHandProps(armature)
        addToAllBones(armature, "claus")
        val head = armature.findBone("Head")
        addFaceParts(head)
        head.addWithColor("beard", handleColor)
        head.addWithColor("moustache", handleColor)
    }

    /**
     * Uses each findBone result directly, so all three bones must exist on this armature.
     */
    private fun hideHandProps(armature: Armature) {
        var bone = armature.findBone("HandDown")
        bone.isVisible = false
        bone = armature.findBone("HandUmbrella")
        bone.isVisible = false
        bone = armature.findBone("Umbrella")
        bone.isVisible = false
    }

    /**
     * Kalinka costume: the hat state is 0 three times in four; otherwise it is a random pick from
     * poseChilly, plus poseShiver and poseSideways above 15 degrees. pickPose keeps that state
     * because it is not -1, and only rolls the colour.
     */
    private fun buildHatCharacter(armature: Armature) {
        val list = ArrayList<Int>()
        list.add(poseChilly)
        if (temperature > 15) {
            list.add(poseShiver)
            list.add(poseSideways)
        }
        umbrellaState = 0
        if (Math.random() < 0.25) {
            val poseVector = list.toTypedArray()
            umbrellaState = RandomUtil.randomItem(poseVector)
        }
        pickPose()
        hideHandProps(armature)
        addToAllBones(armature, "bear")
        val head = armature.findBone("Head")
        val hat = addHat(head)
        if (hat != null) {
            // Chilly scales by 1.3 and other states by 1.5. The hat moves by headOffset times
            // gentleman.alpha5; with alpha5 of 2, the shift is -10.5 by about -7.17.
            var s = if (umbrellaState == poseChilly) 1.3f else 1.5f
            hat.scaleX = s
            hat.scaleY = s
            hat.x = hat.x + headOffset.x * gentleman.alpha5
            hat.y = hat.y + headOffset.y * gentleman.alpha5
        }
    }

    // the hat index in hatNames is the chosen hat state
    private fun addHat(head: Bone): DisplayObject? {
        // Scans states 1 to 10 and returns the hat display for the current state; poseSideways
        // draws uncoloured, and the rest take helmetColor. State 0 or any value outside 1-10 falls
        // through and adds the helmet when umbrellaOpen is set. Both cases return null, which
        // callers must check.
        var last = hatNames.size
        run {
            var i = 1
            while (i < last) {
                val name = hatNames.get(i)
                if (umbrellaState == i) {
                    if (i == poseSideways) {
                        return head.addDob(name)
                    }
                    return head.addWithColor(name, helmetColor)
                }
                i++
            }
        }
        if (umbrellaOpen) {
            addHelmet(head)
        }
        return null
    }

    /**
     * Returns true only for states 0, poseHot, poseChilly, poseStanding and poseSideways;
     * chooseClothes allows a jacket tie or bow tie only then.
     */
    private fun canWearHat(): Boolean {
        var state = umbrellaState
        if (state == poseShiver ||
                state == poseSweat ||
                state == poseHandsIn ||
                state == poseHandsOnHips ||
                state == poseNeutral ||
                state == poseArmsCrossed) {
            return false
        }
        return true
    }

    // chance of going without a hat, grows with the temperature
    private fun noHatChance(): Float {
        // Worked example: 0 at 0 degrees, 0.4 at 15 and 0.8 at 30.
        return MathUtil.map(temperature, 0f, 30f, 0f, 1f) * 0.8f
    }

    /**
     * On SitFront, the front pelvis shows only under a T-shirt, tinted in the pants colour.
     */
    private fun updatePelvis(armature: Armature) {
        val pelvisSit = armature.findBone("PelvisFront")
        val pelvisFront = pelvisSit.getDisplay() as DisplayObject
        val isVisible = outfit == outfitTShirt
        pelvisSit.isVisible = isVisible
        if (isVisible) {
            pelvisFront.applyColorToTransform(pantsColor)
        }
    }

    private fun addScarf(armature: Armature) {
        // Front, Back and SitFront armatures carry the scarf on the head bone; every other
        // armature carries it on the body bone.
        val part = armature.findBone(if (ObjectUtil.equal(armature.name, "Front") || ObjectUtil.equal(armature.name, "Back") || ObjectUtil.equal(armature.name, "SitFront")) "Head" else "Body")
        part.addWithLight("scarf", scarfColor)
    }

    /**
     * From each bone's container display, removes whatever findDob returns for "bear", "moroz" and
     * "claus", so ordinary body types show no costume layer. Non-container displays and names that
     * are not found are skipped.
     */
    private fun detachCostumeParts(armature: Armature) {
        val bones = armature.getBones()

        for (i in 0..<bones.size) {
            val bone = bones[i]
            if (bone.getDisplay() is DisplayObjectContainer) {
                val display = bone.getDisplay() as DisplayObjectContainer

                for (j in costumeNames.indices) {
                    val name = costumeNames[j]

                    val dob = display.findDob(name)
                    if (dob == null) continue
                    val parent = dob.parent ?: continue

                    parent.removeChild(dob)
                }
            }
        }
    }

    override fun getHandName(armature: Armature): String {
        // Profile and Front defer to getHandSide; other armatures name the opposite hand, so side
        // Left gives HandRight and anything else gives HandLeft.
        if (ObjectUtil.equal(armature.name, "Profile") || ObjectUtil.equal(armature.name, "Front")) {
            return getHandSide(armature)
        }
        return "Hand" + if (ObjectUtil.equal(sideFor(armature), "Left")) "Right" else "Left"
    }

    override fun getHandSide(armature: Armature): String {
        // HandDown while a prop is held, otherwise "Hand" plus this armature's side.
        return if (hairStyle == ACTIVE_STATE) "HandDown" else "Hand" + sideFor(armature)
    }
}
