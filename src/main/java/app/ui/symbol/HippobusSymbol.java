/*
 * Draws a bus whose paint is picked at construction. When flowering is set before the variant is
 * applied, random flower sprites are placed on five fixed spots. Each flower is taken from the
 * symbol library, positioned in view-scaled units and kept in flowerLayers, so updateLighting can
 * apply the ambient tint to it. Touching a flowering bus plays one of the hippi sounds instead of
 * the inherited touch behaviour.
 */
package app.ui.symbol;

import java.util.ArrayList;

import app.landscape.actors.StreetLife;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

public class HippobusSymbol extends Vehicle {
    private static final int[] bodyColorsA = new int[]{0xe3d1c0, 0xd3bfa1, 0x98cce7, 0x98cdb2};
    private static final int[] bodyColorsB = new int[]{0x5ae3fc, 0x6991be, 0x98cce7, 0xfc8482, 0xe95c5c, 0x95cd69, 0xf5ce92,};
    private static final int[] flowerColors = new int[]{0xa0dbee, 0xa0dbee, 0xc0bfdf, 0xfcc825, 0xf0c3c3, 0xfce025,};
    private static final int[] spotColors = new int[]{0xc0bfdf, 0xfff9c6, 0xfcc825, 0xa0dbee, 0xf0c3c3, 0xffe92c, 0xceeae7, 0xffffff, 0xffffff,};
    /**
     * Offsets are in unscaled units and get multiplied by the view-based scale. The third value is
     * the sprite scale, which is applied unscaled.
     */
    private static final FlowerSpot[] flowerSpots = new FlowerSpot[]{
            new FlowerSpot(-44, -37, 0.75f),
            new FlowerSpot(-12, -35, 1f),
            new FlowerSpot(19, -34, 0.65f),
            new FlowerSpot(48, -41, 0.65f),
            new FlowerSpot(72, -31, 0.57f),
    };
    private static final String[] flowerNames = new String[]{
            "HippoFlower",
            "HippoPacific",
            "HippoHeart"
    };
    /**
     * Parallel to flowerNames: 1.0 for HippoFlower and 0.1 for each of the other two.
     */
    private static final float[] flowerWeights = new float[]{
            1.0f,
            0.1f,
            0.1f
    };


    private ArrayList<DisplayObject> flowerLayers;
    public boolean flowering = false;

    public HippobusSymbol(StreetLife streetLife) {
        super(streetLife, "HippobusSymbol");

        setLength(183);
        setHeadLightOffset(87, -33);
        // 80% of buses are cream with an accent from bodyColorsB. The rest use one color from
        // bodyColorsA for both body and accent.
        if (Math.random() < 0.8) {
            bodyColor = 0xe4d9c8;
            accentColor = RandomUtil.pickInt(bodyColorsB);
        } else {
            bodyColor = RandomUtil.pickInt(bodyColorsA);
            accentColor = bodyColor;
        }

        defaultSoundNames = HonkSounds.honkSounds;
    }

    @Override
    protected void applyVariant() {
        if (!flowering) return;

        // With a view scale of 1, baseScale is 0.85, so the spot (-12, -35, 1f) lands at (-10.2,
        // -29.75) at full size.
        float baseScale = landscapeView.getViewScale() * 0.85f;

        // A new list is made on each call. It stays null on a bus that never flowered, which
        // updateLighting checks for.
        flowerLayers = new ArrayList<>();
        int numSpots = flowerSpots.length;
        for (int i = 0; i < numSpots; i++) {
            // The fifth spot is left empty 20% of the time, giving four or five flowers.
            if (i == 4 && Math.random() < 0.2) continue;

            FlowerSpot spot = flowerSpots[i];

            int flowerId = RandomUtil.weightedIndex(flowerWeights);
            String flowerName = flowerNames[flowerId];
            DisplayObject flower = streetLife.getSymbolLibrary().findDob(flowerName);
            flower.setX(spot.offsetX * baseScale);
            flower.setY(spot.offsetY * baseScale);
            flower.setScaleX(spot.scale);
            flower.setScaleY(spot.scale);

            // The two other flowers only get a random tilt within ±60 degrees. The plain flower is
            // recolored on three layers and spun to any angle, with degrees converted to radians.
            if (flowerId == 1) {
                flower.setRotation(RandomUtil.randomFloat((float)-Math.PI / 3, (float)Math.PI / 3));
            } else if (flowerId == 2) {
                flower.setRotation(RandomUtil.randomFloat((float)-Math.PI / 3, (float)Math.PI / 3));
            } else {
                DisplayObjectContainer flowerDobc = (DisplayObjectContainer)flower;
                flowerDobc.findDob("color1").applyColorToTransform(RandomUtil.pickInt(HippobusSymbol.flowerColors));
                flowerDobc.findDob("color2").applyColorToTransform(RandomUtil.pickInt(HippobusSymbol.spotColors));
                // Half the time the third layer stays white.
                flowerDobc.findDob("color3").applyColorToTransform(Math.random() < 0.5 ? RandomUtil.pickInt(HippobusSymbol.spotColors) : 0xffffff);
                flower.setRotation((float)(Math.random() * 360 * Math.PI / 180));
            }

            flowerLayers.add(flower);
            // Flowers are added to this symbol itself, not to the parent container.
            addChild(flower);
        }
    }

    @Override
    protected void onTouched() {
        if (flowering) {
            int i = RandomUtil.randomInt(1, 4);
            String name = "hippi-" + StringUtil.Companion.zeroPad(i);
            playSoundEffect(name, 1.0f);
        } else {
            super.onTouched();
        }
    }

    @Override
    protected void updateLighting() {
        super.updateLighting();

        if (flowerLayers != null) {
            int n = flowerLayers.size();
            for (int i = 0; i < n; i++) {
                DisplayObject layer = flowerLayers.get(i);
                layer.setColorTransform(ambientTint);
            }
        }
    }
}
