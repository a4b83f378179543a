package dragonBones;

import dragonBones.objects.DragonBonesData;
import rs.lib.gl.sprite.SpriteTree;

/**
 * Stand-in for the dragonBones runtime's factory: builds armatures by name from skeleton data.
 */
public class ArmatureFactory {
	private final DragonBonesData data;
	/** Whether built armatures keep the pivot of the art in their displays (the stand-in holds no art, so no offset to apply). */
	public boolean includePivot;
	/** The symbols the bones' parts are made of (the art's skins), or null. */
	public SpriteTree skins;

	public ArmatureFactory(DragonBonesData data) {
		this.data = data;
	}

	public DragonBonesData getData() {
		return data;
	}

	public Armature buildArmature(String name) {
		DragonBonesData.ArmatureData a = data.armatures.get(name);
		if (a == null) return null;
		Armature armature = new Armature(a, data.scale);
		for (Bone bone : armature.getBones()) {
			bone.skins = skins;
		}
		return armature;
	}
}
