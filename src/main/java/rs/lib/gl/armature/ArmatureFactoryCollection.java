package rs.lib.gl.armature;

import java.util.HashMap;

import dragonBones.ArmatureFactory;
import dragonBones.objects.DragonBonesData;

/**
 * Armature factories by key, one for each skeleton data file loaded.
 */
public class ArmatureFactoryCollection {
	private final HashMap<String, ArmatureFactory> factories = new HashMap<>();

	public void addData(String key, DragonBonesData data) {
		factories.put(key, new ArmatureFactory(data));
	}

	public ArmatureFactory getFactory(String key) {
		return factories.get(key);
	}

	public ArmatureFactory getArmatureFactory(String key) {
		return getFactory(key);
	}
}
