/*
 * Keeps a flock of birds on the landscape while the stage is lit, and sizes the flock from the
 * current weather. On attach and on light changes, updateFlock picks a bird count, and
 * setFlockActive then either builds the flock through createFlock or disposes it. The flock field
 * is set while birds are active and is null otherwise. createFlock places the flock at the land
 * layer's bottom, sets its speed from the view scale and tints it through updateFlockClip. Play
 * state only toggles the flock's visibility.
 */
package yo.lib.gl.stage.landscape.parts;

import engine.core.Log2;
import app.render.gl.TextureRegion;

import app.bird.BirdsNest;
import app.core.time.StageChanges;

import rs.lib.mp.pixi.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.weather.model.MomentWeather;

public class BirdsPart extends LandscapePart {
	public String birdType = "crow";
	private BirdsNest flock;
	/**
	 * Last count chosen by calcBirdCount; it stays zero when the stage is dark.
	 */
	private int birdCount = 0;
	private float birdAreaWidth;
	/**
	 * Unscaled lift set by setSpeed; createFlock multiplies it by the view scale.
	 */
	private float speed = 0.0F;

	public BirdsPart(float birdAlpha, String name, String layer) {
		super(name, layer);
		this.birdAreaWidth = birdAlpha;
		this.setZ(birdAlpha);
	}

	private void createFlock() {
		float ts = this.getViewScale();
		DisplayObjectContainer container = this.getContainer();
		if (container == null) {
			Log2.error("BirdsPart.updateClipLife(), parent instanceof missing");
		}

		LandLayer layer = this.getView().landPart;
		float bottom = layer.getBottom();
		float left = layer.getWidth();
		// Example: speed 30 and view scale 2 give an offset of 60, so the flock sits at bottom -
		// 60 and init receives 60.
		float offset = this.speed * ts;
		TextureRegion[] textures = this.getYostage().getTextures().landscapeShare.getSpriteTree().getTextures("SimpleBird");
		this.flock = new BirdsNest(textures, this.getSoundManager());
		this.flock.setBirdKind(this.birdType);
		float speed = ts * 20.0F;
		this.flock.minSpeed = this.flock.maxSpeed = speed;
		this.flock.setMaxBirds(this.birdCount);
		// Example: view scale 2 and birdAreaWidth 400 give 2 * 200 / 400 = 1.
		this.flock.speedScale = ts * 200.0F / this.birdAreaWidth;
		this.flock.setX(0.0F);
		this.flock.setY(bottom - offset);
		this.flock.init(left, offset, 10.0F);
		this.flock.spawnAll();
		container.addChild(this.flock);
		this.flock.setVisibleSelf(this.isPlay());
		this.updateFlockClip();
	}

	private int calcBirdCount() {
		// Math.random() * 4 + 4 lies in [4, 8), so flooring gives 4, 5, 6 or 7; the 2% branch
		// below overrides it with 12.
		int birds = (int)Math.floor(Math.random() * 4.0D + 4.0D);
		if (Math.random() < 0.02D) {
			birds = 12;
		}

		MomentWeather w = this.stageModel.model.weather;
		// Without weather data the random count stands unchanged.
		if (!w.have) {
			return birds;
		} else {
			float t = w.temperature.getValue();
			if (!Float.isNaN(t) && -10.0F < t && t > 30.0F) {
				return 0;
			} else {
				float windSpeed = w.wind.speed.getValue();
				// Wind of 12 forces exactly 5 birds, and wind of 16 gives none.
				if (windSpeed > 10.0F) {
					if (windSpeed > 15.0F) {
						return 0;
					}

					birds = 5;
				}

				// Light precipitation caps the count: 7 becomes 5, and 4 stays 4.
				return w.sky.precipitation.have() && "light".equals(w.sky.precipitation.intensity) ? Math.min(birds, 5) : birds;
			}
		}
	}

	private void updateFlock() {
		boolean flockActive = !this.stageModel.light.isDark();
		this.birdCount = 0;
		if (flockActive) {
			this.birdCount = this.calcBirdCount();
		}

		if (this.birdCount == 0) {
			flockActive = false;
		}

		this.setFlockActive(flockActive);
		if (flockActive) {
			// An existing flock makes setFlockActive return early, so this path refreshes the tint
			// and the maximum bird count of that flock.
			if (this.flock == null) {
				return;
			}

			this.updateFlockClip();
			this.flock.setMaxBirds(this.birdCount);
		}
	}

	private void updateFlockClip() {
		float a = this.birdAreaWidth;
		this.stageModel.fillColor(this.flock.identityMatrix, a);
		this.flock.applyTint();
	}

	private void setFlockActive(boolean isActive) {
		// No-op when the state already matches: a flock exists and is active, or there is no flock
		// and it is inactive.
		if ((this.flock != null) == isActive) {
			return;
		}

		if (!isActive) {
			if (this.flock != null) {
				this.flock.dispose();
				this.flock = null;
			}
		} else {
			this.createFlock();
		}
	}

	@Override
	protected void doPlay(boolean play) {
		if (this.flock == null) {
			return;
		}

		this.flock.setVisibleSelf(this.isPlay());
	}

	@Override
	protected void doAttach() {
		this.updateFlock();
	}

	@Override
	protected void doDetach() {
		// Disposing on detach means the next attach builds a fresh flock.
		this.setFlockActive(false);
	}

	@Override
	protected void onUpdate(StageChanges changes) {
		if (changes.all || changes.light) {
			this.updateFlock();
		}

	}

	public void setSpeed(float value) {
		this.speed = value;
	}
}
