/*
 * Draws a delivery lorry whose cargo kind is rolled from cargoWeights on each rebuild. The kind
 * selects a CargoSpec, which names the lorry sprite in the symbol library, places it in
 * view-scaled units and supplies the color sets, one of which is picked. updateLighting multiplies
 * the picked ColorSet's three colors by the ambient tint onto the color1 to color3 layers, then
 * lights the neon logo, flag and pizza parts. The cargo kind also drives touch sounds, and state
 * changes mirror the neon logo.
 */
package app.ui.symbol;

import java.util.HashMap;
import java.util.Map;

import app.landscape.actors.StreetLife;

import rs.lib.gl.sprite.SpriteTree;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

public class LorrySymbol extends Vehicle {
    /**
     * Fallback color sets for cargo kinds that name none, such as bread.
     */
    private static final ColorSet[] defaultCargo = new ColorSet[]{
            new ColorSet(0xecd6af, 0xecd6af, 0x84b8d1),
            new ColorSet(0xf2e8cd, 0xecd6af, 0x84b8d1),
            new ColorSet(0xbf8055),
            new ColorSet(0xf2e8cd),
            new ColorSet(0xc7b390),
    };

    private static final ColorSet[] milkCargo = new ColorSet[]{
            new ColorSet(0xdbe3ea),
    };

    private static final ColorSet[] meatCargo = new ColorSet[]{
            new ColorSet(0xb5595e),
            new ColorSet(0xecd6af),
            new ColorSet(0xc7b390),
    };

    private static final ColorSet[] pizzaCargo = createPizzaCargo();

    private static final ColorSet[] iceCreamCargo = new ColorSet[]{
            new ColorSet(0xf2e8cd, 0xffb4bf, 0xffb4bf),
            new ColorSet(0xf2e8cd, 0xa4d2a8, 0xa4d2a8),
            new ColorSet(0xf2e8cd, 0x84b8d1, 0x84b8d1),
    };

    private static final ColorSet[] hotDogCargo = new ColorSet[]{
            new ColorSet(0xc7b390),
    };

    private static final ColorSet[] postCargo = new ColorSet[]{
            new ColorSet(0x4e7eaf, 0x84b8d1, 0x84b8d1),
    };

    /**
     * Counter that numbers the cargo constants below, from PIZZA at 0 to POST at 6. It ends at 7,
     * which sizes cargoWeights.
     */
    private static int cargoCount = 0;

    public static final int PIZZA = cargoCount++;
    public static final int ICE_CREAM = cargoCount++;
    public static final int HOT_DOG = cargoCount++;
    public static final int BREAD = cargoCount++;
    public static final int MILK = cargoCount++;
    public static final int MEAT = cargoCount++;
    public static final int POST = cargoCount++;

    /**
     * Must stay below the constants and color arrays. Static fields initialize in text order, so
     * placed earlier it would key every entry on 0 and capture arrays not yet built.
     */
    private static final Map<Integer, CargoSpec> cargoTypes = createCargoTypes();

    private CargoSpec cargoType;
    private ColorSet cargoSet;

    /**
     * Stays -1 until a cargo is chosen, so onTouched falls through to the inherited behaviour.
     */
    private int cargoKind = -1;
    private int tarantellaCount = 0;

    /**
     * Public, so callers can change the odds that findNearestVehicle reads on the next rebuild.
     */
    public float[] cargoWeights;

    /**
     * The lorry sprite for the current cargo, added to the parent container. It is disposed and
     * replaced on each cargo roll.
     */
    private DisplayObject lorryMc;

    private static HashMap<Integer, CargoSpec> createCargoTypes() {
        HashMap<Integer, CargoSpec> res = new HashMap<>();
        res.put(PIZZA, new CargoSpec("pizza", -65.75f, -128.05f, pizzaCargo));
        res.put(ICE_CREAM, new CargoSpec("iceCream", -70.3f, -113.65f, iceCreamCargo));
        res.put(HOT_DOG, new CargoSpec("hotDog", -109.6f, -138.05f, hotDogCargo));
        res.put(BREAD, new CargoSpec("bread", -66.2f, -91.9f));
        res.put(MILK, new CargoSpec("milk", -69.45f, -96.6f, milkCargo));
        res.put(MEAT, new CargoSpec("meat", -75.25f, -96.9f, meatCargo));
        res.put(POST, new CargoSpec("post", -31.8f, -79.0f, postCargo));
        return res;
    }

    private static ColorSet[] createPizzaCargo() {
        return new ColorSet[]{
                new ColorSet(0xf2e8cd, 0x927d58, 0x927d58),
                new ColorSet(0xf2e8cd),
                new ColorSet(0xecd6af),
                new ColorSet(0xc7b390),
                new ColorSet(0xf2e8cd, 0x84b8d1, 0x84b8d1),
                new ColorSet(0xecd6af, 0xd96446, 0x388d38),
        };
    }


    public LorrySymbol(StreetLife streetLife) {
        super(streetLife, "LorrySymbol");

        setLength(160.55f);
        setHeadLightOffset(72, -27);
        // Entries not set below stay 0; ICE_CREAM gets none here.
        cargoWeights = new float[cargoCount];
        cargoWeights[PIZZA] = 0.5f;
        cargoWeights[POST] = 0.5f;
        cargoWeights[PIZZA] = 0.5f;
        cargoWeights[MILK] = 0.5f;
        cargoWeights[MEAT] = 0.5f;
        cargoWeights[BREAD] = 0.5f;
        cargoWeights[HOT_DOG] = 0.1f;
        defaultSoundNames = new String[]{"honk-chrysler"};
    }

    /**
     * The neon logo takes the light tint, while the flag and pizza take the ambient tint. Only
     * visible parts count. If none was tinted, as on lorries without these parts, the whole lorry
     * sprite takes the ambient tint instead.
     */
    private void applyNeonColors() {
        boolean sussess = false;

        DisplayObjectContainer dobc;
        if (lorryMc instanceof DisplayObjectContainer) {
            dobc = (DisplayObjectContainer)lorryMc;

            DisplayObject dob = dobc.findDob("neonLogo");
            if (dob != null && dob.isVisible()) {
                dob.setColorTransform(lightTint);
                sussess = true;
            }

            dob = dobc.findDob("flag");
            if (dob != null && dob.isVisible()) {
                dob.setColorTransform(ambientTint);
                sussess = true;
            }

            dob = dobc.findDob("pizza");
            if (dob != null && dob.isVisible()) {
                dob.setColorTransform(ambientTint);
                sussess = true;
            }
        }

        if (!sussess && lorryMc != null) lorryMc.setColorTransform(ambientTint);
    }

    /**
     * State 2 keeps the neon logo's scaleX at 1 and other states mirror it. Lorries without a neon
     * logo are left alone.
     */
    private void updateNeonScale() {
        DisplayObjectContainer dobc;
        DisplayObject dob = null;

        if (lorryMc instanceof DisplayObjectContainer) {
            dobc = (DisplayObjectContainer) lorryMc;
            dob = dobc.findDob("neonLogo");
        }

        if (dob == null) return;

        boolean sign = getState() == 2;
        dob.setScaleX(sign ? 1 : -1);
    }

    @Override
    protected void onTouched() {
        if (cargoKind == PIZZA) {
            String name = "tarantella-01";
            if (getVariant() == 1) {
                // The counter alternates variant-1 touches: the first gives tarantella-02, the
                // second tarantella-03, and so on.
                name = ++tarantellaCount % 2 == 0 ? "tarantella-03" : "tarantella-02";
            }
            playSound(name);
        }
        else if (cargoKind == ICE_CREAM) {
            String name = "entertainer-01";
            if (getVariant() == 1) name = "entertainer-03";
            // This 20% roll overrides the variant choice.
            if (Math.random() < 0.2) name = "entertainer-02";
            playSound(name);
        }
        else if (cargoKind == MILK) {
            int i = RandomUtil.randomInt(1, 4);
            String id = StringUtil.Companion.zeroPad(i);
            playSound("moo-" + id);
        }
        else {
            super.onTouched();
        }
    }

    @Override
    protected void updateLighting() {
        super.updateLighting();

        // Each existing layer gets its cargo color times the ambient tint, and missing layers are
        // skipped. cargoSet must already be set, by findNearestVehicle or setCargo.
        DisplayObjectContainer dobc = getParentContainer();
        DisplayObject dob = dobc.findDob("color1");
        if (dob != null) {
            VectorUtils.setColor(colorTint, cargoSet.primaryColor);
            VectorUtils.multiply(colorTint, ambientTint);
            dob.setColorTransform(colorTint);
        }

        dob = dobc.findDob("color2");
        if (dob != null) {
            VectorUtils.setColor(colorTint, cargoSet.secondaryColor);
            VectorUtils.multiply(colorTint, ambientTint);
            dob.setColorTransform(colorTint);
        }

        dob = dobc.findDob("color3");
        if (dob != null) {
            VectorUtils.setColor(colorTint, cargoSet.tertiaryColor);
            VectorUtils.multiply(colorTint, ambientTint);
            dob.setColorTransform(colorTint);
        }

        applyNeonColors();
    }

    @Override
    public void onRebuild() {
        // Cargo and lorry sprite are chosen before the superclass rebuild runs.
        findNearestVehicle();
        super.onRebuild();
    }

    /**
     * Sets kind and colors without loading a sprite. kind must be one of the cargo constants,
     * because cargoType is dereferenced. A null colorSet is picked from the kind's sets.
     * findNearestVehicle rolls cargoKind anew, so a kind set here is replaced on the next rebuild.
     */
    public void setCargo(int kind, ColorSet colorSet) {
        cargoKind = kind;
        cargoType = cargoTypes.get(cargoKind);
        if (colorSet == null) {
            ColorSet[] colorSets = cargoType.colorSets != null ? cargoType.colorSets : defaultCargo;
            colorSet = RandomUtil.pick(colorSets);
        }
        cargoSet = colorSet;
    }

    public void findNearestVehicle() {
        float baseScale = landscapeView.getViewScale() * 0.85f;

        SpriteTree lib = streetLife.getSymbolLibrary();

        // For example, a PIZZA roll with a view scale of 1 places the sprite at (-65.75, -128.05)
        // × 0.85 = (-55.89, -108.84).
        cargoKind = RandomUtil.weightedIndex(cargoWeights);
        cargoType = cargoTypes.get(cargoKind);
        ColorSet[] colorSets = cargoType.colorSets != null ? cargoType.colorSets : defaultCargo;
        cargoSet = RandomUtil.pick(colorSets);

        String lorryName = "Lorry" + StringUtil.Companion.capitalize(cargoType.label);
        if (lorryMc != null) lorryMc.dispose();
        lorryMc = lib.findDob(lorryName);
        lorryMc.setX(cargoType.offsetX * baseScale);
        lorryMc.setY(cargoType.offsetY * baseScale);
        getParentContainer().addChild(lorryMc);

        if (cargoKind == PIZZA) {
            DisplayObjectContainer lorryDobc = (DisplayObjectContainer)lorryMc;

            DisplayObject neonLogo = lorryDobc.findDob("neonLogo");
            // Neon logo and flag each show half the time. Without the flag, the logo moves 8
            // scaled units along y.
            neonLogo.setVisible3(Math.random() < 0.5);

            DisplayObject flag = lorryDobc.findDob("flag");
            flag.setVisible3(Math.random() < 0.5);

            if (!flag.isVisible()) neonLogo.setY(neonLogo.getY() + 8 * baseScale);
        }
    }

    @Override
    public void setState(int value) {
        if (getState() == value) return;
        super.setState(value);

        updateNeonScale();
    }

    /**
     * Layout for one cargo kind. label builds the sprite name, and the offsets are unscaled and
     * get multiplied by the view-based scale. The three-argument constructor uses defaultCargo.
     */
    private static class CargoSpec {
        public String label;
        public float offsetX;
        public float offsetY;
        public ColorSet[] colorSets;

        public CargoSpec(String name, float x, float y) {
            this(name, x, y, defaultCargo);
        }

        public CargoSpec(String name, float x, float y, ColorSet[] sets) {
            label = name;
            offsetX = x;
            offsetY = y;
            colorSets = sets;
        }
    }
}
