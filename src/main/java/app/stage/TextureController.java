package app.stage;

import app.render.gl.SceneRenderer;
import app.render.gl.SimpleTextureLoadTask;
import app.render.gl.TextureOwner;

import rs.lib.gl.texture.BallState;
import rs.lib.gl.texture.Kicker;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.texture.TextureHandle;
import rs.lib.mp.task.CompositeTask;

/**
 * Owns the shared stage textures: getRoot builds them all in one task, and disposeTextures frees
 * them.
 */
public class TextureController {
	private SceneRenderer context;

	public TextureAtlas sky;

	public TextureOwner cloudTexture;
	public TextureOwner waveTexture;
	public TextureOwner rainTexture;
	public TextureOwner snowTexture;
	public TextureOwner rainbowTexture;
	public TextureOwner starTexture;

	public BallState landscapeShare;
	public BallState aircraftClip;

	public CompositeTask root;

	public TextureController(SceneRenderer context) {
		this.context = context;
	}

	public void disposeTextures() {
		// Everything is created together in getRoot, so a non-null root means every field below is
		// set; without it nothing was loaded and nothing is freed.
		if (root != null) {
			// The sky handle may still be null if loading did not finish, so it is checked; the
			// other textures are released without a check.
			TextureHandle h = sky.getTexture();
			if (h != null) {
				h.release();
			}
			sky.dispose();
			sky = null;

			cloudTexture.getTexture().release();
			cloudTexture.dispose();
			cloudTexture = null;

			starTexture.getTexture().release();
			starTexture.dispose();
			starTexture = null;

			waveTexture.getTexture().release();
			waveTexture.dispose();
			waveTexture = null;

			rainTexture.getTexture().release();
			rainTexture.dispose();
			rainTexture = null;

			snowTexture.getTexture().release();
			snowTexture.dispose();
			snowTexture = null;

			landscapeShare.dispose();
			landscapeShare = null;

			aircraftClip.dispose();
			aircraftClip = null;

			rainbowTexture.getTexture().release();
			rainbowTexture.dispose();
			rainbowTexture = null;

			root.dispose();
			root = null;
		}
	}

	public CompositeTask getRoot() {
		// Built once; later calls return the same task until disposeTextures clears it.
		if (root == null) {
			CompositeTask task = new CompositeTask();
			task.setName("YoStageTextureController");

			sky = new TextureAtlas(context, "sky");
			// Priority 2 is set on the sky atlas only; the other loads keep their default.
			sky.priority = 2;
			task.add(sky);

			landscapeShare = new Kicker(context, "landscape_share");
			task.add(landscapeShare);

			aircraftClip = new Kicker(context, "clip/stage/sky/aircrafts");
			task.add(aircraftClip);

			cloudTexture = new SimpleTextureLoadTask(context, "oc1.png");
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
}
