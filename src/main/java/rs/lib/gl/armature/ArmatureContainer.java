/*
 * Caches armatures by name and shows at most one of them, the selected one, as a child of the
 * given display container, driving its animation. selectArmature swaps the shown child, restarts
 * the stored animation name when the playing flag is set, then runs the onArmatureSelected hook
 * and signals listeners. requestArmature builds missing armatures through createArmature, and
 * addArmature applies any stored time scale so cached and new armatures run at the same speed.
 * advance ticks only the selected armature, and only while enabled.
 */
package rs.lib.gl.armature;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;

import java.util.HashMap;
import java.util.Map;

import engine.core.Log2;
import rs.lib.mp.event.Signal;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.ObjectUtil;

public class ArmatureContainer {
	public Signal armatureListeners = new Signal();
	public DisplayObjectContainer display;
	protected ArmatureFactory factory;
	protected Armature armature;
	protected HashMap<String, Armature> armaturesByName = new HashMap<String, Armature>();
	/**
	 * NaN means no time scale has been set; addArmature then leaves a new armature's own scale
	 * alone.
	 */
	private float timeScale = Float.NaN;
	private String animationName = null;
	private boolean enabled = false;
	private boolean playing = false;
	
	public ArmatureContainer(DisplayObjectContainer display) {
		this.display = display;
	}

	
	/**
	 * Deselects first so the shown child is detached, then disposes every cached armature; the map
	 * is dropped, so the container cannot request or rescale armatures afterwards.
	 */
	public void dispose4() {
		selectArmature(null);
		
		for(Map.Entry<String, Armature> entry: armaturesByName.entrySet()) {
			Armature dbArmature = entry.getValue();
			dbArmature.dispose();
		}
		
		armaturesByName = null;
	}
	
	public void setTimeScale2(float value) {
		if (timeScale == value) return;
		timeScale = value;
		for(Map.Entry<String, Armature> entry: armaturesByName.entrySet()) {
			Armature a = entry.getValue();
			a.getAnimation().setTimeScale(value);
		}
	}

	public Armature selectArmature(String key) {
		// Reselecting the current name returns it without re-adding the child or notifying
		// listeners.
		if (armature != null && ObjectUtil.equals(armature.name, key)) return armature;
		
		if (armature != null) {
			// unselect current armature
			DisplayObject ch = armature.getDisplay();
			if (ch.parent != null) {
				display.removeChild(ch);
			}
			if (playing) {
				armature.getAnimation().stop();
				armature = null;
			}
		}
		
		// A null key only deselects; no hook runs and no listener is notified.
		if (key == null) return null;
		
		Armature a = requestArmature(key);
		DisplayObjectContainer mc = a.getDisplay();
		display.addChild(mc);
		
		armature = a;
		// Resumes the stored animation on the new armature so a switch keeps playback going.
		if (playing) {
			armature.getAnimation().gotoAndPlay(animationName);
		}
		
		onArmatureSelected();
		armatureListeners.dispatch();
		
		return a;
	}

	protected void onArmatureSelected() {
	}

	public void setAnimationName(String animationName) {
		// Only records the name, compared by reference; it takes effect on the next play2 or
		// selectArmature, not on the running animation.
		if (this.animationName == animationName) return;
		this.animationName = animationName;
		
	}

	public void play2() {
		if (playing) return;
		// The flag is set before the checks, so even when playback is skipped here, a later
		// selectArmature starts the animation.
		playing = true;
		if (armature == null || animationName == null) {
			Log2.error("no armature selected or track name is not set, skipped");
			return;
		}
		// Jumps to the named animation only when nothing is playing, then resumes the current
		// state either way.
		if (!armature.getAnimation().isPlaying()) {
			armature.getAnimation().gotoAndPlay(animationName);
		}
		armature.getAnimation().getState().play();
	}

	public void stop2() {
		if (!playing) return;
		playing = false;
		if (armature != null && armature.getAnimation().isPlaying()) {
			armature.getAnimation().stop();
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}


	public void advance(float time) {
		if (!enabled) return;
		Armature a = armature;
		if (a == null) {
			Log2.warning("myArmature is null");
			return;
		}
		
		armature.advanceTime(time);
	}
	
	public Armature createArmature(String key) {
		throw null;
	}
	
	public Armature requestArmature(String key) {
		Armature a = armaturesByName.get(key);
		if (a == null) {
			if (factory == null) {
				Log2.error("ArmatureContainer.requestArmature(), Armature missing, no ArmatureFactory, name=" + key);
				return null;
			}
			a = createArmature(key);
			addArmature(a);
		}
		return a;
	}
	
	public void addArmature(Armature v) {
		armaturesByName.put(v.name, v);
		if (!Float.isNaN(timeScale)) {
			v.getAnimation().setTimeScale(timeScale);
		}
		
	}


	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
	}


	public Armature getArmature() {
		return armature;
	}
}
