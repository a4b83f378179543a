/*
 * Builds and owns the stage's shared texture loads. On its first call, getRoot creates one
 * composite task holding the sky atlas, two sprite trees and six single textures, in that order.
 * Later calls return that same task, and the caller runs it. disposeTextures releases all of them
 * and clears the fields, and does nothing if getRoot was never called.
 */
package app.stage;

import app.render.gl.SceneRenderer;
import app.render.gl.SimpleTextureLoadTask;
import app.render.gl.TextureOwner;

import rs.lib.gl.sprite.SpriteTreeLoadTask;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.texture.TextureAtlasLoadTask;
import rs.lib.mp.task.CompositeTask;

public class TextureController {
	private SceneRenderer context;

	/** The sky atlas, there once its load task has finished. */
	public TextureAtlas sky;
	/**
	 * The load task is kept so its finish listener can copy the atlas into sky.
	 */
	private TextureAtlasLoadTask skyTask;

	public TextureOwner cloudTexture;
	public TextureOwner waveTexture;
	public TextureOwner rainTexture;
	public TextureOwner snowTexture;
	public TextureOwner rainbowTexture;
	public TextureOwner starTexture;

	public SpriteTreeLoadTask landscapeShare;
	public SpriteTreeLoadTask aircraftClip;

	public CompositeTask root;

	public TextureController(SceneRenderer context) {
		this.context = context;
	}

	public void disposeTextures() {
		if (root != null) {
			// The sky atlas is null if loading did not finish; the other textures exist from the
			// start and are released without a check.
			if (sky != null) {
				sky.dispose();
				sky = null;
			}
			skyTask.dispose();
			skyTask = null;

			// Each single texture releases its loaded texture first, then its owner.
			cloudTexture.getTexture().dispose();
			cloudTexture.dispose();
			cloudTexture = null;

			starTexture.getTexture().dispose();
			starTexture.dispose();
			starTexture = null;

			waveTexture.getTexture().dispose();
			waveTexture.dispose();
			waveTexture = null;

			rainTexture.getTexture().dispose();
			rainTexture.dispose();
			rainTexture = null;

			snowTexture.getTexture().dispose();
			snowTexture.dispose();
			snowTexture = null;

			landscapeShare.dispose();
			landscapeShare = null;

			aircraftClip.dispose();
			aircraftClip = null;

			rainbowTexture.getTexture().dispose();
			rainbowTexture.dispose();
			rainbowTexture = null;

			root.dispose();
			// After disposal root is null, so a later getRoot call builds a fresh set of loads.
			root = null;
		}
	}

	public CompositeTask getRoot() {
		if (root == null) {
			CompositeTask task = new CompositeTask();
			task.setName("YoStageTextureController");

			skyTask = new TextureAtlasLoadTask(context, "sky");
			skyTask.onFinishSignal.add(e -> {
				// The skyTask null check covers a finish that arrives after disposeTextures has
				// cleared the field. sky is set only when the load ends uncancelled and without
				// error.
				if (skyTask != null && skyTask.getError() == null && !skyTask.isCancelled()) {
					sky = skyTask.getAtlas();
				}
			});
			task.add(skyTask);

			landscapeShare = new SpriteTreeLoadTask(context, "landscape_share");
			task.add(landscapeShare);

			aircraftClip = new SpriteTreeLoadTask(context, "clip/stage/sky/aircrafts");
			task.add(aircraftClip);

			cloudTexture = new SimpleTextureLoadTask(context, "oc1.png");
			// The fields are typed as TextureOwner, and the cast back to SimpleTextureLoadTask is
			// what lets each one be added as a child task.
			task.add((SimpleTextureLoadTask)cloudTexture);

			starTexture = new SimpleTextureLoadTask(context, "star.png");
			task.add((SimpleTextureLoadTask)starTexture);

			waveTexture = new SimpleTextureLoadTask(context, "wave.png");
			task.add((SimpleTextureLoadTask)waveTexture);

			rainTexture = new SimpleTextureLoadTask(context, "rain.png");
			task.add((SimpleTextureLoadTask)rainTexture);

			snowTexture = new SimpleTextureLoadTask(context, "snow.png");
			task.add((SimpleTextureLoadTask)snowTexture);

			rainbowTexture = new SimpleTextureLoadTask(context, "rainbow_gradient.png");
			task.add((SimpleTextureLoadTask)rainbowTexture);

			root = task;
		}
		return root;
	}

	/** The load of the shared textures, built once. */
	public CompositeTask getPreloader() {
		return getRoot();
	}
}
