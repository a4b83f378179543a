package dragonBones.objects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the dragonBones runtime's skeleton data: armatures by name, each with its bones
 * (rest transforms, parent) and its animations (per-bone key frames over time).
 */
public class DragonBonesData {
	public String name;
	public float scale = 1;
	public final HashMap<String, ArmatureData> armatures = new HashMap<>();

	public static class ArmatureData {
		public String name;
		public final ArrayList<BoneData> bones = new ArrayList<>();
		public final HashMap<String, AnimationData> animations = new HashMap<>();
	}

	public static class BoneData {
		public String name;
		public String parent;
		public final Transform transform = new Transform();
	}

	public static class AnimationData {
		public String name;
		/** Seconds. */
		public float duration;
		/** 0 loops for ever. */
		public int playTimes;
		/** Key frames by bone name, in time order; values are offsets from the bone's rest transform. */
		public final HashMap<String, ArrayList<Frame>> timelines = new HashMap<>();
	}

	public static class Frame {
		public float time;
		public final Transform transform = new Transform();
	}

	public static class Transform {
		public float x;
		public float y;
		public float rotation;
		public float scaleX = 1;
		public float scaleY = 1;
	}
}
