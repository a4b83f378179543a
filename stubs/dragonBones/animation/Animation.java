package dragonBones.animation;

import java.util.ArrayList;

import dragonBones.Armature;
import dragonBones.Bone;
import dragonBones.events.AnimationEvent;
import dragonBones.objects.DragonBonesData;

/**
 * Stand-in for the dragonBones runtime's animation player: plays one animation of an armature,
 * advancing by time and setting each bone's tween from its key frames (linear in between).
 */
public class Animation {
	private final Armature armature;
	private final DragonBonesData.ArmatureData data;
	private DragonBonesData.AnimationData current;
	private float time;
	private int loops;
	private float timeScale = 1;
	private boolean playing;
	private int playTimes = -1;
	private final State state = new State();

	public class State {
		public void play() {
			if (current != null) playing = true;
		}

		public void stop() {
			playing = false;
		}
	}

	public Animation(Armature armature, DragonBonesData.ArmatureData data) {
		this.armature = armature;
		this.data = data;
	}

	/**
	 * The pose jumps to the new animation's start at once here, while the dragonBones runtime's
	 * gotoAndPlay can fade in from the previous animation over a fade-in time.
	 */
	public void gotoAndPlay(String name) {
		if (!select(name)) return;
		playing = true;
	}

	/** Plays the animation playTimes times (0 for ever), whatever its data says. */
	public void gotoAndPlay(String name, int playTimes) {
		if (!select(name)) return;
		this.playTimes = playTimes;
		playing = true;
	}

	public void gotoAndStop(String name) {
		if (!select(name)) return;
		playing = false;
	}

	public void stop() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setTimeScale(float value) {
		timeScale = value;
	}

	public float getTimeScale() {
		return timeScale;
	}

	public State getState() {
		return state;
	}

	public String getLastAnimationName() {
		return current != null ? current.name : null;
	}

	private boolean select(String name) {
		current = data.animations.get(name);
		playTimes = -1;
		time = 0;
		loops = 0;
		if (current == null) return false;
		apply();
		return true;
	}

	/** Seconds. */
	public void advanceTime(float passedTime) {
		if (!playing || current == null) return;
		time += passedTime * timeScale;
		float duration = current.duration;
		String event = null;
		if (duration <= 0) {
			time = 0;
		}
		while (duration > 0 && time >= duration) {
			loops++;
			int times = playTimes >= 0 ? playTimes : current.playTimes;
			if (times != 0 && loops >= times) {
				time = duration;
				playing = false;
				event = AnimationEvent.COMPLETE;
				break;
			}
			time -= duration;
			event = AnimationEvent.LOOP_COMPLETE;
		}
		apply();
		// Only complete and loopComplete are raised here, while the dragonBones runtime also
		// raises start, fade and frame events.
		if (event != null) armature.dispatchEvent(new AnimationEvent(event, current.name));
	}

	private void apply() {
		ArrayList<Bone> bones = armature.getBones();
		for (int i = 0; i < bones.size(); i++) {
			Bone bone = bones.get(i);
			ArrayList<DragonBonesData.Frame> frames = current.timelines.get(bone.name);
			if (frames == null || frames.isEmpty()) continue;
			DragonBonesData.Frame a = frames.get(0);
			DragonBonesData.Frame b = a;
			for (int j = 1; j < frames.size(); j++) {
				b = frames.get(j);
				if (b.time > time) break;
				a = b;
			}
			// Frames are blended linearly only here, while dragonBones frames can carry easing or
			// curves between key frames.
			float k = b.time > a.time ? (time - a.time) / (b.time - a.time) : 0;
			k = Math.max(0, Math.min(1, k));
			DragonBonesData.Transform t = bone.tween, ta = a.transform, tb = b.transform;
			t.x = ta.x + (tb.x - ta.x) * k;
			t.y = ta.y + (tb.y - ta.y) * k;
			t.rotation = ta.rotation + (tb.rotation - ta.rotation) * k;
			t.scaleX = ta.scaleX + (tb.scaleX - ta.scaleX) * k;
			t.scaleY = ta.scaleY + (tb.scaleY - ta.scaleY) * k;
		}
		armature.updateBones();
	}
}
