package dragonBones;

import dragonBones.objects.DragonBonesData;

/**
 * Stand-in for the dragonBones runtime's factory: builds armatures by name from skeleton data.
 */
public class ArmatureFactory {
	private final DragonBonesData data;
	/** Whether built armatures keep the pivot of the art in their displays (the stand-in holds no art, so no offset to apply). */
	public boolean includePivot;

	public ArmatureFactory(DragonBonesData data) {
		this.data = data;
	}

	public DragonBonesData getData() {
		return data;
	}

	public Armature buildArmature(String name) {
		DragonBonesData.ArmatureData a = data.armatures.get(name);
		if (a == null) return null;
		return new Armature(a, data.scale);
	}
}
