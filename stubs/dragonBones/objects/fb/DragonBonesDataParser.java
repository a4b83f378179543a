package dragonBones.objects.fb;

import java.util.ArrayList;

import dragonBones.objects.DragonBonesData;

/**
 * Stand-in for the dragonBones runtime's binary parser: skeleton data from an FbArmature. Fields
 * by index (seconds for times, vectors hold tables):
 * root: 0 name, 1 armatures;
 * armature: 0 name, 1 bones, 2 animations;
 * bone: 0 name, 1 parent, 2..6 x, y, rotation, scaleX, scaleY;
 * animation: 0 name, 1 duration, 2 playTimes, 3 timelines;
 * timeline: 0 bone name, 1 frames;
 * frame: 0 time, 1..5 x, y, rotation, scaleX, scaleY.
 */
public class DragonBonesDataParser {
	private static final DragonBonesDataParser instance = new DragonBonesDataParser();

	public static DragonBonesDataParser geti() {
		return instance;
	}

	public DragonBonesData parseSkeletonData(FbArmature root) {
		DragonBonesData data = new DragonBonesData();
		data.name = root.getString(0);
		for (int i = 0, n = root.getTableCount(1); i < n; i++) {
			FbArmature fa = root.getTable(1, i);
			DragonBonesData.ArmatureData a = new DragonBonesData.ArmatureData();
			a.name = fa.getString(0);
			for (int j = 0, m = fa.getTableCount(1); j < m; j++) {
				FbArmature fb = fa.getTable(1, j);
				DragonBonesData.BoneData b = new DragonBonesData.BoneData();
				b.name = fb.getString(0);
				b.parent = fb.getString(1);
				readTransform(fb, 2, b.transform);
				a.bones.add(b);
			}
			for (int j = 0, m = fa.getTableCount(2); j < m; j++) {
				DragonBonesData.AnimationData anim = readAnimation(fa.getTable(2, j));
				a.animations.put(anim.name, anim);
			}
			data.armatures.put(a.name, a);
		}
		return data;
	}

	private static DragonBonesData.AnimationData readAnimation(FbArmature t) {
		DragonBonesData.AnimationData anim = new DragonBonesData.AnimationData();
		anim.name = t.getString(0);
		anim.duration = t.getFloat(1, 0);
		anim.playTimes = t.getInt(2, 0);
		for (int i = 0, n = t.getTableCount(3); i < n; i++) {
			FbArmature line = t.getTable(3, i);
			ArrayList<DragonBonesData.Frame> frames = new ArrayList<>();
			for (int j = 0, m = line.getTableCount(1); j < m; j++) {
				FbArmature ff = line.getTable(1, j);
				DragonBonesData.Frame f = new DragonBonesData.Frame();
				f.time = ff.getFloat(0, 0);
				readTransform(ff, 1, f.transform);
				frames.add(f);
			}
			anim.timelines.put(line.getString(0), frames);
		}
		return anim;
	}

	private static void readTransform(FbArmature t, int first, DragonBonesData.Transform out) {
		out.x = t.getFloat(first, 0);
		out.y = t.getFloat(first + 1, 0);
		out.rotation = t.getFloat(first + 2, 0);
		out.scaleX = t.getFloat(first + 3, 1);
		out.scaleY = t.getFloat(first + 4, 1);
	}
}
