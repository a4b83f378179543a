package dragonBones;

import dragonBones.objects.DragonBonesData;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.gl.sprite.SpriteTree;
import rs.lib.mp.pixi.DisplayObjectContainer;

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
	/** The symbols parts are made of, or null. */
	public SpriteTree skins;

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

	/**
	 * Adds the bone's part called name under parent (the bone's display when null) and returns it.
	 * The part is the skins' symbol of that name, else a new empty container named after it.
	 */
	public DisplayObject addDob(DisplayObjectContainer parent, String name) {
		DisplayObject dob = skins != null ? skins.createDob(name) : null;
		if (dob == null) {
			dob = new DisplayObjectContainer();
			dob.name = name;
		}
		(parent != null ? parent : display).addChild(dob);
		return dob;
	}

	public DisplayObject addDob(String name) {
		return addDob(null, name);
	}

	/** The part's own container only, for its sub-parts to be added to it one by one. */
	public DisplayObject addShallowDob(String name) {
		return addDob(null, name);
	}

	/** The part filled with the colour (flat, shading dropped). */
	public DisplayObject addWithColor(DisplayObjectContainer parent, String name, int color) {
		DisplayObject dob = addDob(parent, name);
		dob.setColor(color);
		return dob;
	}

	public DisplayObject addWithColor(String name, int color) {
		return addWithColor(null, name, color);
	}

	/** The part tinted by the colour, keeping its light and shade. */
	public DisplayObject addWithLight(DisplayObjectContainer parent, String name, int color) {
		DisplayObject dob = addDob(parent, name);
		dob.applyColorToTransform(color);
		return dob;
	}

	public DisplayObject addWithLight(String name, int color) {
		return addWithLight(null, name, color);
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
