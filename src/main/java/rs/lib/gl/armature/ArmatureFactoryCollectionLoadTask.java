/*
 * Loads a set of binary armature files, plus a sprite tree when a data source is set, as subtasks
 * of one composite task. addFiles queues the loaders, and doInit adds them as children, so files
 * must be added before the task initializes. On success, doFinish parses each loaded buffer into
 * skeleton data, stamps it with its extra scale and gathers it under the loader's name into the
 * collection field. The elapsed time is logged in debug builds.
 */
package rs.lib.gl.armature;

import rs.lib.mp.Debug;

import dragonBones.objects.DragonBonesData;
import dragonBones.objects.fb.DragonBonesDataParser;
import dragonBones.objects.fb.FbArmature;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import engine.core.Log2;
import app.render.gl.SceneRenderer;

import rs.lib.gl.sprite.SpriteTree;
import rs.lib.gl.sprite.SpriteTreeLoader;
import rs.lib.gl.sprite.TextureAtlasDetector;
import rs.lib.gl.sprite.loader.BinaryArmatureLoader;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.TaskEvent;

public class ArmatureFactoryCollectionLoadTask extends CompositeTask {
	public ArmatureFactoryCollection collection;
	private String basePath;
	private String relativePath;
	private SceneRenderer dataSource;
	private ArrayList<BinaryArmatureLoader<FbArmature>> files = new ArrayList<BinaryArmatureLoader<FbArmature>>();
	private SpriteTreeLoader loader;
	private long startTime;
	
	public ArmatureFactoryCollectionLoadTask(String basePath) {
		// A non-null base gets a trailing slash, e.g. "armature" becomes "armature/"; null means
		// file names are used as given.
		this.basePath = basePath != null ? basePath + "/" : "";
		setName("ArmatureFactoryCollectionLoadTask(), basePath=" + basePath);
	}

	public void addFiles(String[] names, float extraScale) {
		int n = names.length;
		for (int i = 0; i < n; i++) {
			String path = basePath;
			String name = names[i];
			// A name with a slash replaces the base path: "a/b/c" loads "a/b/c.bin" and is keyed
			// as "c".
			int j = name.lastIndexOf("/");
			if (j != -1) {
				String extra = name.substring(j + 1);
				path = name.substring(0, j + 1);
				name = extra;
			}
			
			BinaryArmatureLoader<FbArmature> loader = new BinaryArmatureLoader<FbArmature>(path + name + ".bin", true, new BinaryArmatureLoader.ArmatureFactory<FbArmature>() {

				@Override
				public FbArmature create(ByteBuffer buffer) {
					return FbArmature.getRootAsFbArmature(buffer);
				}
				
			});
			loader.setName(name);
			// The scale travels with the loader as a parameter so doFinish can read it back per
			// file.
			loader.setParam("extra_scale", extraScale);
			files.add(loader);
		}
		
	}
	
	@Override
	protected void doInit() {
		if (dataSource != null) {
			loader = new SpriteTreeLoader(dataSource, basePath + relativePath);
			add(loader);
		}
		
		int n = files.size();
		for (int i = 0; i < n; i++) {
			BinaryArmatureLoader<FbArmature> item = files.get(i);
			add(item);
		}
	}
	
	@Override
	protected void doStart() {
		super.doStart();
		startTime = System.currentTimeMillis();
	}
	
	@Override
	protected void doFinish(TaskEvent stage) {
		// A failed run leaves collection null.
		if (!isSuccess()) return;
		SpriteTree spriteTree = null;
		
		if (loader != null) {
			spriteTree = loader.getSpriteTree();
			TextureAtlasDetector detector = spriteTree.getTextureAtlasDetector();
			detector.setMode(2);
		}
		// spriteTree stays null when no data source was set.
		ArmatureFactoryCollection arc = new ArmatureFactoryCollection(spriteTree);
		int n = files.size();
		for (int i = 0; i < n; i++) {
			BinaryArmatureLoader<FbArmature> item = files.get(i);
			String key = item.getName();
			DragonBonesData data = DragonBonesDataParser.geti().parseSkeletonData(item.getResult());
			data.scale = item.getParams().getFloat("extra_scale");
			arc.addData(key, data);
			// Each loader is detached once parsed, and the list is then dropped, so this task
			// cannot collect files again.
			remove(item);
		}
		files = null;
		collection = arc;
		if (Debug.enabled) {
			Log2.debug("ArmatureFactoryCollectionLoadTask", "doFinish: finished in %d ms", System.currentTimeMillis() - startTime);
		}
	}
}
