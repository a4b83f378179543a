/*
 * Maps keys to ArmatureFactory instances built from DragonBones data. It keeps every factory's
 * skins pointing at the one current sprite tree, whether that tree is given first or attached
 * later.
 */
package rs.lib.gl.armature;

import java.util.HashMap;

import dragonBones.ArmatureFactory;
import dragonBones.objects.DragonBonesData;
import rs.lib.gl.sprite.SpriteTree;

/**
 * Armature factories by key, one for each skeleton data file loaded.
 */
public class ArmatureFactoryCollection {
	private final HashMap<String, ArmatureFactory> factories = new HashMap<>();
	private SpriteTree spriteTree;

	public ArmatureFactoryCollection() {
		this(null);
	}

	/**
	 * With the sprite tree the armatures' displays come from, or null.
	 */
	public ArmatureFactoryCollection(SpriteTree spriteTree) {
		this.spriteTree = spriteTree;
	}

	public void addData(String key, DragonBonesData data) {
		ArmatureFactory factory = new ArmatureFactory(data);
		// The tree may still be null here, and attachSpriteTree updates this factory later too.
		// Adding the same key again replaces the earlier factory.
		factory.skins = spriteTree;
		factories.put(key, factory);
	}

	public ArmatureFactory getFactory(String key) {
		// Returns null for an unknown key.
		return factories.get(key);
	}

	public ArmatureFactory getArmatureFactory(String key) {
		return getFactory(key);
	}

	/**
	 * The sprite tree the armatures' displays come from, when it is loaded apart from the data.
	 */
	public void attachSpriteTree(SpriteTree spriteTree) {
		this.spriteTree = spriteTree;
		for (ArmatureFactory factory : factories.values()) {
			factory.skins = spriteTree;
		}
	}

	public SpriteTree getSpriteTree() {
		return spriteTree;
	}

	/** Drops the factories and the sprite tree; the tree itself is disposed by its owner. */
	public void dispose() {
		// The factories are only dropped here; none is disposed.
		factories.clear();
		spriteTree = null;
	}
}
