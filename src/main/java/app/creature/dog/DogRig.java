/*
 * Dog armature view that mirrors every armature it builds and, for the Profile skin, colors
 * BodyAll and the twelve L bones with one color. The first rig builds the shared two-entry tint
 * table. initColor draws a tint through RandomUtil.randomItem, but only its first draw is kept.
 * Bones take whatever currentColor holds when the Profile armature is built, so initColor has to
 * run before that to have any color picked.
 */
package app.creature.dog;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.util.RandomUtil;

import app.creature.CreatureView;

public class DogRig extends CreatureView {
    private static int colorCount = 0;
    /**
     * Indices come from incrementing colorCount in declaration order, so LIGHT_INDEX is 0,
     * DARK_INDEX is 1 and colorCount ends at 2, which sizes the table.
     */
    private static final int LIGHT_INDEX = colorCount++;
    private static final int DARK_INDEX = colorCount++;
    private static Tint[] colors;
    public int currentColor = -1;

    public DogRig(DogCreature creature, ArmatureFactory factory) {
        super(creature, factory);
        if(colors == null) {
            int count = colorCount;
            colors = new Tint[count];
            colors[LIGHT_INDEX] = new Tint(0xeeeeee);
            colors[DARK_INDEX] = new Tint(0x303030);
        }

    }



    private void applyBoneColors(Armature armature) {
        colorBone(armature, "BodyAll");
        colorBone(armature, "L11");
        colorBone(armature, "L12");
        colorBone(armature, "L13");

        colorBone(armature, "L21");
        colorBone(armature, "L22");
        colorBone(armature, "L23");

        colorBone(armature, "L31");
        colorBone(armature, "L32");
        colorBone(armature, "L33");

        colorBone(armature, "L41");
        colorBone(armature, "L42");
        colorBone(armature, "L43");
    }

    @Override
    public Armature createArmature(String fakeParam) {
        String skin = fakeParam;
            Armature armature = factory.buildArmature(skin);
            DisplayObject display = armature.getDisplay();
            // Negating the current scaleX mirrors the display and keeps whatever magnitude the
            // factory set.
            display.setScaleX(display.getScaleX() * -1);
            if(skin == "Profile") {
                applyBoneColors(armature);
            }
           return armature;


    }

    public void initColor() {
        Tint tint = RandomUtil.randomItem(colors);
        if(currentColor == -1) {
           currentColor = tint.color;
        }
    }

    private void colorBone(Armature armature, String boneName) {
        DisplayObject bone = (DisplayObject) armature.findBone(boneName).getDisplay();
        bone.applyColorToTransform(currentColor);
    }
}
