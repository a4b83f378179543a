package dragonBones;

import dragonBones.objects.DragonBonesData;
import rs.lib.mp.u.DisplayObject;
import rs.lib.mp.u.DisplayObjectContainer;

/**
 * Stand-in for the dragonBones runtime's bone: a display container whose transform is its rest
 * transform (origin) combined with the current animation offset (tween).
 */
public class Bone {
	public String name;
	public Bone parent;
	public final DragonBonesData.Transform origin = new DragonBonesData.Transform();
	public final DragonBonesData.Transform tween = new DragonBonesData.Transform();
	public DisplayObjectContainer display = new DisplayObjectContainer();

	public Bone(String name) {
		this.name = name;
		display.name = name;
	}

	public DisplayObject getDisplay() {
		return display;
	}

	public boolean isVisible() {
		return display.isVisible();
	}

	public void setVisible(boolean value) {
		display.setVisible3(value);
	}

	public boolean getVisible() {
		return isVisible();
	}

	public void addDob(DisplayObject dob) {
		display.addChild(dob);
	}

	public DisplayObject getFbChildByName(String name) {
		return display.findDob(name);
	}

	void updateDisplay(float scale) {
		display.setX((origin.x + tween.x) * scale);
		display.setY((origin.y + tween.y) * scale);
		display.setRotation(origin.rotation + tween.rotation);
		display.setScaleX(origin.scaleX * tween.scaleX);
		display.setScaleY(origin.scaleY * tween.scaleY);
	}
}
