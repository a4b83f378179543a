/*
 * Colors the cat armature from a shared palette of five fill and stripe pairs. A new armature is
 * flipped horizontally when built. The "Profile" armature gets the current colors on a fixed list
 * of bones, and "SitUp" or "SitDown" color their body and stripe bones. applyColors and
 * setColorState only change the stored colors, which reach the display the next time an armature
 * is built.
 */
package app.cat;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;
import dragonBones.Bone;

import app.creature.CreatureView;
import engine.core.Log2;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;

public class CatArmature extends CreatureView {
	public static final int STATE_DEFAULT;
	public static final int STATE_WARM;
	public static final int STATE_COOL;
	public static final int STATE_DARK;
	public static final int STATE_LIGHT;

	private static int colorCount = 0;
	private static ColorPair[] colors = null;

	private int bodyColor = 0;
	private int stripeColor = 0;

	static {
		// define states

		STATE_DEFAULT = colorCount++;
		// The states are numbered in assignment order, DEFAULT 0, WARM 1, COOL 2, LIGHT 3, DARK 4,
		// which differs from the declaration order. colorCount ends at 5 and sizes the palette.
		STATE_WARM = colorCount++;
		STATE_COOL = colorCount++;
		STATE_LIGHT = colorCount++;
		STATE_DARK = colorCount++;
	}

	public CatArmature (Cat creature, ArmatureFactory archive) {
		super(creature, archive);
		// The first armature built fills the palette, and every later instance shares it. The
		// one-argument pairs keep the outline at -1, which hides the stripe.
		if (colors == null) {
			colors = new ColorPair[colorCount];

			colors[STATE_DEFAULT] = new ColorPair(0xD59A56, 0xC9772D);
			colors[STATE_WARM] = new ColorPair(0x8A8A8A, 0x707070);
			colors[STATE_COOL] = new ColorPair(0xDDDDDD, 0xAAAAAA);
			colors[STATE_LIGHT] = new ColorPair(0xEEEEEE);
			colors[STATE_DARK] = new ColorPair(0x303030);
		}
	}

	@Override
	public Armature createArmature (String identity) {
		Armature armature = factory.buildArmature(identity);
		DisplayObject display = armature.getDisplay();
		// Negating scale X mirrors the display, so a scale of 1 becomes -1.
		display.setScaleX(display.getScaleX() * -1);

		// Any other identity is returned flipped but not colored.
		if (ObjectUtil.areEqual(identity, "Profile")) {
			applyProfileBones(armature);
		}
		else if (ObjectUtil.areEqual(identity, "SitUp") || ObjectUtil.areEqual(identity, "SitDown")) {

			applyBodyColors(armature);
		}
		return armature;
	}

	public void applyColors () {
		// A random pair is picked from the five, so any state can come up.
		ColorPair cp = RandomUtil.randomItem(colors);
		bodyColor = cp.fillColor;
		stripeColor = cp.outlineColor;
	}

	private void applyProfileBones(Armature armature) {
		colorBone(armature, "Head");
		colorBone(armature, "Body");
		colorBone(armature, "Tail");
		colorBone(armature, "L11");
		colorBone(armature, "L12");
		colorBone(armature, "L13");
		colorBone(armature, "L14");
		colorBone(armature, "L21");
		colorBone(armature, "L22");
		colorBone(armature, "L23");
		colorBone(armature, "L24");
		colorBone(armature, "L31");
		colorBone(armature, "L32");
		colorBone(armature, "L33");
		colorBone(armature, "L41");
		colorBone(armature, "L42");
		colorBone(armature, "L43");
	}

	private void applyBodyColors(Armature armature) {
		Bone bodyBone = armature.findBone("body");
		DisplayObject body = (DisplayObject)bodyBone.getDisplay();
		Bone stripeBone = armature.findBone("stripe");
		DisplayObject stripe = (DisplayObject)stripeBone.getDisplay();
		body.setColor(bodyColor);
		// An outline of -1 hides the stripe bone, and only a visible stripe is recolored.
		stripeBone.setVisible(stripeColor != -1);
		if (stripeBone.isVisible()) {
			stripe.setColor(stripeColor);
		}
	}

	private void colorBone(Armature armature, String boneName) {
		Bone bone = armature.findBone(boneName);
		if (bone == null) Log2.log("bone not found, name=" + boneName);
		DisplayObject dob = (DisplayObject)bone.getDisplay();
		// For a container, its "body" child takes the fill color in place of the container, and a
		// "stripe" child is shown and colored the same way as in applyBodyColors.
		if (dob instanceof DisplayObjectContainer) {
			DisplayObjectContainer doc = (DisplayObjectContainer)dob;
			DisplayObject body = doc.findDob("body");
			if (body != null) {
				dob = body;
			}
			DisplayObject stripe = doc.findDob("stripe");
			if (stripe != null) {
				boolean isVisible = stripeColor != -1;
				stripe.setVisible3(isVisible);
				if (stripe.isVisible()) {
					stripe.setColor(stripeColor);
				}
			}
		}

		dob.setColor(bodyColor);
	}
	
	public void setColorState (int state) {
		// state must be one of the five state indexes, and the palette must already exist, which
		// the constructor ensures.
		ColorPair color = colors[state];
		bodyColor = color.fillColor;
		stripeColor = color.outlineColor;
	}

}
