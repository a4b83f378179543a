/*
 * Builds the cargo graphics for one freight car by pulling named sprites out of a SpriteTree,
 * placing them at TrainConfig map points, attaching them to the car's display tree and tinting
 * them. buildCargo is the entry point: it maps a car type to one add* method, using loadType or,
 * when that is "random", the settings' kind. The setters must run before buildCargo, because each
 * add* method reads the fields only at the moment it runs. For each choice an explicit field such
 * as color6 wins over CargoSettings, and a random palette pick fills any color still at -1.
 * CargoSettings.resolveDefaults can fill the settings with random kind, subtype and colors before
 * they are passed in.
 */
package app.stage.train

import rs.lib.gl.sprite.SpriteTree
import rs.lib.mp.color.VectorUtils
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.util.ArrayUtil
import yo.lib.gl.stage.landscape.LandscapeView

/**
 * The car's weight is fixed once at construction, and the sprite tree is kept so every add* method
 * can look up its graphics from it.
 */
class CargoCar(train: Train, spriteTree: SpriteTree, landscapeView: LandscapeView, dob: DisplayObject)
    : TrainCar(train, landscapeView, dob) {
    private val spriteTree: SpriteTree
    /**
     * First choice for the open-car load in addVanContainer, ahead of settings.fallbackKind; null
     * lets the settings decide.
     */
    private var cargoKind: String? = null
    /**
     * When non-null, replaces settings.subtype as the variant in addContainer, addNtvVan and
     * addTank.
     */
    private var variant: String? = null
    /**
     * When non-null, replaces settings.label as the name of the sprite inside the container that
     * is tinted with the body color.
     */
    private var overlayName: String? = null
    /**
     * "random" defers to settings.kind in buildCargo; any other value selects the builder
     * directly.
     */
    private var loadType: String = "random"
    /**
     * -1 means unset; any other value overrides settings.color in the container, NTV van and tank
     * builders.
     */
    private var color6 = -1
    /**
     * May stay null; every read goes through a safe call, so a null falls through to the next
     * default or to a random pick.
     */
    private var settings: CargoSettings? = null

    init {
        this.spriteTree = spriteTree
        // Weight scales linearly with vectorScale, e.g. a vectorScale of 2 gives 514.4.
        weight = 257.2f * vectorScale
    }

    /**
     * Adds the barrels and then the flat car to the parent container, both at scaled map points,
     * so the flat car is appended after the barrels and sits later in the display order.
     */
    private fun addBarrelsAndFlatCar() {
        paintTrolleyTop()

        val barrels = spriteTree.findDob("Barrels") as DisplayObject
        barrels.x = TrainConfig.getMapPointJ().x * vectorScale
        barrels.y = TrainConfig.getMapPointJ().y * vectorScale

        val parent = this.parentContainer
        parent.addChild(barrels)
        barrels.name = "barrels"
        VectorUtils.tint(barrels.colorTransform, 0x8F7147)
        barrels.applyColorTransform()

        val flatCar = spriteTree.findDob("FlatCar") as DisplayObject
        flatCar.x = TrainConfig.getMapPointG().x * vectorScale
        flatCar.y = TrainConfig.getMapPointG().y * vectorScale

        parent.addChild(flatCar)
        flatCar.name = "flatCar"
        VectorUtils.tint(flatCar.colorTransform, 0x785440)
        flatCar.applyColorTransform()

    }

    /**
     * Coal is inserted at index 0 of the parent container, so it lies behind every other child,
     * and it is placed at the unscaled map point A.
     */
    private fun addCoal() {
        val coal = spriteTree.findDob("Coal") as DisplayObjectContainer
        coal.x = TrainConfig.getMapPointA().x
        coal.y = TrainConfig.getMapPointA().y
        val parent = this.parentContainer
        parent.addChildAt(coal, 0)
        coal.name = "coal"
        VectorUtils.fill(coal.colorTransform, 0x222222)
    }

    /**
     * Builds a closed container whose variant comes from variant or settings.subtype. The color is
     * color6, else settings.color, else a random palette color; for example, with color6 at -1 and
     * settings.color at -1, the palette pick decides.
     */
    private fun addContainer() {
        paintTrolleyTop()
        val dob = spriteTree.findContainer("Container") as DisplayObject
        dob.x = TrainConfig.getMapPointD().x * vectorScale
        dob.y = TrainConfig.getMapPointD().y * vectorScale

        val parent = this.parentContainer
        parent.addChild(dob)
        dob.name = "container"
        val container = dob as DisplayObjectContainer

        var kind = variant ?: settings?.subtype
        var resolvedColor = if (color6 != -1) color6 else (settings?.color ?: -1)
        if (resolvedColor == -1) {
            resolvedColor = ArrayUtil.randomItem(TrainConfig.getPaletteColors()) as Int
        }
        val labelName: String? = overlayName ?: settings?.label
        // The named label sprite is tinted with the color as it stands here, before any variant
        // below can change it.
        if (labelName != null) {
            val container2 = spriteTree.findDob(container, checkNotNull(labelName)) as DisplayObject
            VectorUtils.tint(container2.colorTransform, resolvedColor)
            container2.applyColorTransform()
        }

        // Each variant check reveals its own artwork, marks it "mirror" and, for most variants,
        // dims it to 0.8 alpha; kind holds one value, so at most one of these blocks runs.
        if (kind == "horizon") {
            val horizon = spriteTree.findDob(container, "horizon") as DisplayObject
            horizon.alpha = 0.8f
            horizon.userData = "mirror"
        }

        if (kind == "chinese") {
            val chinese = spriteTree.findDob(container, "chinese") as DisplayObject
            chinese.userData = "mirror"
        }

        if (kind == "sunrise") {
            val sunrise = spriteTree.findDob(container, "sunrise") as DisplayObject
            sunrise.alpha = 0.8f
            sunrise.userData = "mirror"
        }

        if (kind == "colombos") {
            val colombos = spriteTree.findDob(container, "colombos") as DisplayObject
            colombos.alpha = 0.8f
            colombos.userData = "mirror"
        }

        if (kind == "wheat") {
            val wheat = spriteTree.findDob(container, "wheat") as DisplayObject
            wheat.alpha = 0.8f
            wheat.userData = "mirror"
        }

        if (kind == "bananas") {
            val bananas = spriteTree.findDob(container, "bananas") as DisplayObject
            bananas.alpha = 0.8f
            bananas.userData = "mirror"
        }

        // The green variant also replaces the body color, so the body gets 0x3A9C5F even when the
        // label above was tinted with the earlier pick.
        if (kind == "green") {
            resolvedColor = 0x3A9C5F
            val green = spriteTree.findDob(container, "green") as DisplayObject
            green.alpha = 0.8f
            green.userData = "mirror"
        }

        // Body tinting comes last so that it picks up any variant override of resolvedColor.
        val body = spriteTree.findDob(container, "body") as DisplayObject
        VectorUtils.tint(body.colorTransform, resolvedColor)
        body.applyColorTransform()

        val label = spriteTree.findDob(container, "label") as DisplayObject
        label.alpha = 0.5f
    }

    /**
     * Builds an NTV van at scaled map point K; an unset color falls back to a random shade color
     * rather than a palette color, and the body and top share that one tint.
     */
    private fun addNtvVan() {
        paintTrolleyTop()
        val ntv = spriteTree.findContainer("NtvVan") as DisplayObjectContainer

        ntv.x = TrainConfig.getMapPointK().x * vectorScale
        ntv.y = TrainConfig.getMapPointK().y * vectorScale

        val parent = this.parentContainer
        parent.addChild(ntv)

        ntv.name = "ntv"

        var resolvedColor = if (color6 != -1) color6 else (settings?.color ?: -1)
        if (resolvedColor == -1) {
            resolvedColor = ArrayUtil.randomItem(TrainConfig.getShadeColors()) as Int
        }
        val kind: String? = variant ?: settings?.subtype

        val body = spriteTree.findDob(ntv, "body") as DisplayObject
        VectorUtils.tint(body.colorTransform, resolvedColor)
        body.applyColorTransform()

        val top = spriteTree.findDob(ntv, "top") as DisplayObject
        VectorUtils.tint(top.colorTransform, resolvedColor)
        top.applyColorTransform()

        val label = spriteTree.findDob(ntv, "label") as DisplayObject
        label.alpha = 0.5f

        if (kind == "post") {
            spriteTree.findDob(ntv, "horn") as DisplayObject
        }

    }

    /**
     * Builds an open car: its box goes into target rather than the parent container, sits at the
     * unscaled map point C and always gets the same brown tint, and this method does not repaint
     * the trolley top.
     */
    private fun addVanContainer() {
        val container = spriteTree.findDob("VanContainer") as DisplayObjectContainer
        container.x = TrainConfig.getMapPointC().x
        container.y = TrainConfig.getMapPointC().y

        val parent = target as DisplayObjectContainer
        parent.addChild(container)

        container.name = "container"

        val body = container.findDob("body") as DisplayObject
        var tr = body.colorTransform
        VectorUtils.tint(tr, 0x61403B)
        body.applyColorTransform()

        // Load order is cargoKind, then settings.fallbackKind, then "empty"; only "coal" and
        // "sand" add a load sprite, and any other value leaves the car with no load.
        var kind: String? = cargoKind ?: settings?.fallbackKind ?: "empty"

        if (kind == "coal") {
            addCoal()
        } else if (kind == "sand") {
            addSand()
        }

    }

    /**
     * Like coal, sand goes to index 0 of the parent container at an unscaled map point, so it is
     * drawn behind the rest.
     */
    private fun addSand() {
        val sand = spriteTree.findDob("Sand") as DisplayObject
        sand.x = TrainConfig.getMapPointB().x
        sand.y = TrainConfig.getMapPointB().y
        val parent = this.parentContainer
        parent.addChildAt(sand, 0)
        sand.name = "sand"
        VectorUtils.fill(sand.colorTransform, 0xA68C3C)
    }

    /**
     * Builds a tank car at unscaled map point E. The variant picks which artwork is revealed and
     * may fix or randomize the body color; the body, right plate and, when visible, the rails are
     * then tinted with that one color.
     */
    private fun addTank() {
        paintTrolleyTop()
        val kind: String? = variant ?: settings?.subtype
        var resolvedColor = if (color6 != -1) color6 else (settings?.color ?: -1)
        // Overlay color comes only from settings; -1 leaves the oink artwork's own color in place.
        val oinkColor = settings?.overlayColor ?: -1
        val tank = spriteTree.findContainer("Tank") as DisplayObjectContainer
        tank.x = TrainConfig.getMapPointE().x
        tank.y = TrainConfig.getMapPointE().y

        val parent = this.parentContainer
        parent.addChild(tank)
        tank.name = "tank"

        val body = spriteTree.findDob(tank, "body") as DisplayObject
        val rails = spriteTree.findDob(tank, "rails") as DisplayObject
        val leftPlate = spriteTree.findDob(tank, "leftPlate") as DisplayObject
        val rightPlate = spriteTree.findDob(tank, "rightPlate") as DisplayObject
        var dobName: String? = null

        if (kind == "milk") {
            val milk = spriteTree.findDob(tank, "milk") as DisplayObjectContainer
            val label = milk.findDob("label") as DisplayObject
            label.userData = "mirror"
        } else if (kind == "chem") {
            if (resolvedColor == -1) {
                resolvedColor = TrainConfig.getPaintColors().pick() as Int
            }
            val chem = spriteTree.findDob(tank, "chem") as DisplayObjectContainer
            val item: String? = settings?.chemical ?: TrainConfig.getHazardIcons().pick() as String

            spriteTree.findDob(chem, checkNotNull(item)) as DisplayObject

            spriteTree.findDob(chem, "stripe")
            if (Math.random() < 0.2) {
                spriteTree.findDob(chem, "dirt")
            }

            val label = spriteTree.findDob(chem, "label") as DisplayObject
            label.userData = "mirror"
        } else if (kind == "sulfuric") {
            val chem = spriteTree.findDob(tank, "chem") as DisplayObjectContainer
            val biohazard = spriteTree.findDob(chem, "biohazard") as DisplayObject
            biohazard.color = 0xE1B365
            val dirt = spriteTree.findDob(chem, "dirt") as DisplayObject
            dirt.color = 0x474747
            val sulfuric = spriteTree.findDob(chem, "sulfuric") as DisplayObjectContainer
            spriteTree.findDob(chem, "plateRight") as DisplayObject
            val plateRight = spriteTree.findDob(chem, "plateRight") as DisplayObject
            plateRight.color = 0x555555

            val label = sulfuric.findDob("label") as DisplayObject
            label.userData = "mirror"
            // Sulfuric tanks always end up this gray, overriding color6 and settings.color.
            resolvedColor = 0x686867
        } else if (kind == "propane") {
            val chem = spriteTree.findDob(tank, "chem") as DisplayObjectContainer

            val propane = spriteTree.findDob(chem, "propane") as DisplayObjectContainer
            val plateRight = spriteTree.findDob(chem, "plateRight") as DisplayObject
            plateRight.color = 0x555555
            propane.userData = "mirror"
        } else if (kind == "alcohol") {
            val alcohol = spriteTree.findDob(tank, "alcohol") as DisplayObjectContainer
            alcohol.userData = "mirror"
        } else if (kind == "oink") {
            // An unset oink color is white or dark with equal odds; a white tank then gets dark
            // label and plate text so it stays legible.
            if (resolvedColor == -1) {
                resolvedColor = if (Math.random() < 0.5) 0xFFFFFF else 0x46413A
            }
            // A white tank gets dark label text
            val oinkTextColor = if (resolvedColor == 0xFFFFFF) 0x46413A else -1

            val oink = spriteTree.findDob(tank, "oink") as DisplayObjectContainer
            if (oinkColor != -1) {
                oink.color = oinkColor
            }
            val label = oink.findDob("label") as DisplayObject
            label.userData = "mirror"
            if (oinkTextColor != -1) {
                label.color = oinkTextColor
            }
            val plateLabel = oink.findDob("plateLabel") as DisplayObject
            if (oinkTextColor != -1) {
                plateLabel.color = oinkTextColor
            }
        } else if (kind == "vegOil") {
            val vegOil = spriteTree.findDob(tank, "vegOil") as DisplayObjectContainer
            val label = vegOil.findDob("label") as DisplayObject
            label.userData = "mirror"
            val plateLabel = vegOil.findDob("plateLabel") as DisplayObject
            plateLabel.userData = "mirror"
            // vegOil and water return here, so their body, plates and rails keep their untinted
            // look.
            return
        } else if (kind == "water") {
            val water = spriteTree.findDob(tank, "water") as DisplayObjectContainer
            val label = water.findDob("label") as DisplayObject
            label.userData = "mirror"
            val plateLabel = water.findDob("plateLabel") as DisplayObject
            plateLabel.userData = "mirror"
            return
        } else if (kind == "oil") {
            // Only the oil branch forces the rails visible, which makes the rails tint at the end
            // apply for oil tanks.
            rails.setVisible3(true)
            dobName = "Oil"

            resolvedColor = 0x46413A
        } else if (kind == "well") {
            dobName = "WellLogo"
            resolvedColor = 0xFFDC6B
        } else if (kind == "empty") {
            resolvedColor = 0x46413A
        }

        // Only oil and well set dobName; the logo sprite is placed at scaled map point F inside
        // the tank, and the oil one is made nearly transparent at 0.15 alpha.
        if (dobName != null) {
            val dobTank = spriteTree.findDob(dobName) as DisplayObject

            dobTank.x = TrainConfig.getMapPointF().x * vectorScale
            dobTank.y = TrainConfig.getMapPointF().y * vectorScale
            if (kind == "oil") {
                dobTank.alpha = 0.15f
            }
            dobTank.userData = "mirror"

            tank.addChild(dobTank)
        }

        VectorUtils.tint(body.colorTransform, resolvedColor)
        body.applyColorTransform()

        VectorUtils.tint(rightPlate.colorTransform, resolvedColor)
        rightPlate.applyColorTransform()

        // Rails are tinted only when visible; apart from oil, that depends on the sprite's
        // existing visibility.
        if (rails.isVisible) {
            VectorUtils.tint(rails.colorTransform, resolvedColor)
            rails.applyColorTransform()
        }
    }

    /**
     * Adds wood, then poles, then the flat car, all at scaled map points, so each is appended
     * after the one before it in the parent container.
     */
    private fun addWood() {
        paintTrolleyTop()

        val wood = spriteTree.findDob("Wood") as DisplayObject
        wood.x = TrainConfig.getMapPointI().x * vectorScale
        wood.y = TrainConfig.getMapPointI().y * vectorScale

        val parent = this.parentContainer
        parent.addChild(wood)
        wood.name = "wood"
        VectorUtils.tint(wood.colorTransform, 0xD99647)
        wood.applyColorTransform()

        val poles = spriteTree.findDob("FlatCarPoles") as DisplayObject
        poles.x = TrainConfig.getMapPointH().x * vectorScale
        poles.y = TrainConfig.getMapPointH().y * vectorScale

        parent.addChild(poles)
        poles.name = "poles"
        VectorUtils.tint(poles.colorTransform, 0x785440)
        poles.applyColorTransform()

        val flatCar = spriteTree.findDob("FlatCar") as DisplayObject
        flatCar.x = TrainConfig.getMapPointG().x * vectorScale
        flatCar.y = TrainConfig.getMapPointG().y * vectorScale

        parent.addChild(flatCar)
        flatCar.name = "flatCar"
        VectorUtils.tint(flatCar.colorTransform, 0x785440)
        flatCar.applyColorTransform()
    }

    /**
     * Recolors the top of the trolley sprite found in the parent container; the barrels,
     * container, NTV van, tank and wood builders call it first, while coal, sand and the open car
     * do not.
     */
    private fun paintTrolleyTop() {
        val trolley = parentContainer.findDob("trolley") as DisplayObjectContainer
        val top = trolley.findDob("top") as DisplayObject
        VectorUtils.tint(top.colorTransform, 0x5555555)
        top.applyColorTransform()
    }

    /**
     * An unmatched type builds nothing. For example, loadType "random" with settings.kind "tank"
     * calls addTank, while null settings leave type as "random" and no branch runs.
     */
    fun buildCargo() {
        var type = loadType
        // "random" takes the car type from the settings, when they have one
        if (type == "random") {
            type = settings?.kind ?: type
        }
        when (type) {
            "openContainer" -> addVanContainer()
            "tank" -> addTank()
            "wood" -> addWood()
            "barrels" -> addBarrelsAndFlatCar()
            "ntv" -> addNtvVan()
            "container" -> addContainer()
        }
    }

    /**
     * Stores the reference, so changes made to the settings object before buildCargo are seen when
     * the cargo is built.
     */
    fun setCargoSettings(settings: CargoSettings?) {
        this.settings = settings
    }

    fun setCargoKind(cargoKind: String?) {
        this.cargoKind = cargoKind
    }

    fun setLoadType(loadType: String) {
        this.loadType = loadType
    }

    /**
     * Default choices for one car. fallbackKind, chemical and overlayColor have private setters,
     * so outside code can only read them and resolveDefaults is what changes them.
     */
    class CargoSettings {
        var fallbackKind: String? = "empty"
            private set
        var color = -1
        var kind: String? = null
        var chemical: String? = null
            private set
        val label: String? = null
        var subtype: String? = null
        var overlayColor = -1
            private set

        // Fills in the car type and variant when unset and picks matching colors
        fun resolveDefaults() {
            // kind and subtype are picked only when null, but for container, milk and chem tanks
            // the color is overwritten even if it was already set, whereas ntv keeps a color that
            // is not -1.
            if (kind == null) {
                kind = TrainConfig.getContainerCargoTypes().pick() as String
            }

            if (kind == "ntv" && color == -1) {
                color = ArrayUtil.randomItem(TrainConfig.getShadeColors()) as Int
            }

            if (kind == "container") {
                if (subtype == null) {
                    subtype = TrainConfig.getFieldTypes().pick() as String
                }
                if (subtype == "chinese") {
                    color = TrainConfig.getLampColors().pick() as Int
                } else if (subtype == "sunrise") {
                    color = TrainConfig.getBannerColors().pick() as Int
                } else if (subtype == "colombos") {
                    color = TrainConfig.getAccentColors().pick() as Int
                } else if (subtype == "wheat") {
                    color = TrainConfig.getStripeColors().pick() as Int
                } else if (subtype == "bananas") {
                    color = TrainConfig.getTintColors().pick() as Int
                } else {
                    color = ArrayUtil.randomItem(TrainConfig.getPaletteColors()) as Int
                }
            }

            // The picked name becomes the open car's load when no cargoKind is set;
            // addVanContainer draws extra sprites only for "coal" and "sand".
            if (kind == "openContainer") {
                fallbackKind = ArrayUtil.randomStringItem(TrainConfig.getCargoNames())
            }

            if (kind == "tank") {
                if (subtype == null) {
                    subtype = TrainConfig.getTankCargoTypes().pick() as String
                }

                if (subtype == "milk") {
                    color = TrainConfig.getLightColors().pick() as Int
                }

                if (subtype == "chem") {
                    color = TrainConfig.getPaintColors().pick() as Int
                    chemical = TrainConfig.getHazardIcons().pick() as String
                }

                // Oink tanks are white or dark with equal odds, and a dark one gets the pink
                // overlay with probability 0.7, so about 0.5 × 0.7 = 35% of oink tanks carry the
                // overlay.
                if (subtype == "oink") {
                    val oinkTint: Int = if (Math.random() < 0.5) 0xFFFFFF else 0x46413A
                    color = oinkTint
                    if (oinkTint == 0x46413A) {
                        if (Math.random() < 0.7) {
                            overlayColor = 0xD77AA2
                        }
                    }
                }
            }

        }
    }
}
