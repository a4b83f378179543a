/*
 * Unlike the dragonBones runtime's armature, this stub has no slots. Parts hang directly in each
 * bone's display container.
 */
package dragonBones;

import java.util.ArrayList;
import java.util.HashMap;

import dragonBones.animation.Animation;
import dragonBones.objects.DragonBonesData;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * Stand-in for the dragonBones runtime's armature: a bone tree whose bone displays nest like the
 * bones, under one display container, driven by one Animation.
 */
public class Armature {
	public String name;
	private final DisplayObjectContainer display = new DisplayObjectContainer();
	private final ArrayList<Bone> bones = new ArrayList<>();
	private final Animation animation;
	private final float scale;
	private final HashMap<String, ArrayList<EventListener>> listeners = new HashMap<>();

	public Armature(DragonBonesData.ArmatureData data, float scale) {
		this.name = data.name;
		this.scale = scale;
		display.name = data.name;
		HashMap<String, Bone> byName = new HashMap<>();
		for (DragonBonesData.BoneData bd : data.bones) {
			Bone bone = new Bone(bd.name);
			DragonBonesData.Transform t = bd.transform;
			bone.origin.x = t.x;
			bone.origin.y = t.y;
			bone.origin.rotation = t.rotation;
			bone.origin.scaleX = t.scaleX;
			bone.origin.scaleY = t.scaleY;
			bone.parent = bd.parent != null ? byName.get(bd.parent) : null;
			(bone.parent != null ? bone.parent.display : display).addChild(bone.display);
			byName.put(bd.name, bone);
			bones.add(bone);
		}
		animation = new Animation(this, data);
		updateBones();
	}

	public DisplayObjectContainer getDisplay() {
		return display;
	}

	public ArrayList<Bone> getBones() {
		return bones;
	}

	public Bone findBone(String name) {
		for (int i = 0; i < bones.size(); i++) {
			if (bones.get(i).name.equals(name)) return bones.get(i);
		}
		return null;
	}

	public Animation getAnimation() {
		return animation;
	}

	/** Seconds. */
	public void advanceTime(float passedTime) {
		animation.advanceTime(passedTime);
	}

	public void updateBones() {
		for (int i = 0; i < bones.size(); i++) {
			bones.get(i).updateDisplay(scale);
		}
	}

	public void addEventListener(String type, EventListener listener) {
		ArrayList<EventListener> list = listeners.get(type);
		if (list == null) listeners.put(type, list = new ArrayList<>());
		if (!list.contains(listener)) list.add(listener);
	}

	public void removeEventListener(String type, EventListener listener) {
		ArrayList<EventListener> list = listeners.get(type);
		if (list != null) list.remove(listener);
	}

	@SuppressWarnings("unchecked")
	public void dispatchEvent(Event e) {
		ArrayList<EventListener> list = listeners.get(e.type);
		if (list == null) return;
		e.target = this;
		for (EventListener l : new ArrayList<>(list)) l.onEvent(e);
	}

	/**
	 * The dragonBones runtime's dispose also disposes the armature's animation and its bones. This
	 * stub only drops the listeners and disposes the root display.
	 */
	public void dispose() {
		listeners.clear();
		// the selected armature's display may have gone already with the container that held it
		if (!display.isDisposed()) display.dispose();
	}
}
