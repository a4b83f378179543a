/*
 * Places animal pictures into clouds of a CloudField, either on one chosen cloud or staggered over
 * all clouds without one. Each spawn builds a FrameAnimation from the "amelie" textures of
 * container, wraps it in a FloatingCloudAnimation added to the cloud and records it on the cloud,
 * so a cloud carries one at a time. container must be set before any spawn.
 */
package app.weather.clouds.classic;

import java.util.ArrayList;

import engine.core.Log2;
import app.render.gl.FrameAnimation;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import base.lib.random.RandomIndexPicker;

import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.util.RandomUtil;

public class CloudSpawner {
	private static final String[] animalNames = {"cat_00", "dog_small", "sheep_00", "teddy_drunk", "zyxel"};
	private CloudField cloudField;
	public TextureAtlas container;

	public CloudSpawner(CloudField cloudField) {
		this.cloudField = cloudField;
	}

	/**
	 * Runs the spawn later through the field's thread guard; spawnInCloud rechecks the cloud then,
	 * so one that gained an animation meanwhile is skipped.
	 */
	private void scheduleSpawn(Cloud cloud, long delay, int animalIndex) {
		cloudField.getThreadGuard().postDelayed(() -> {
			spawnInCloud(cloud, animalIndex);
			return null;
		}, delay);
	}

	/**
	 * Candidates are unanimated clouds no more than a quarter of their height above the top. Slow
	 * clouds (|drift| < 15) must lie within a field-wide window, shifted right by one cloud width
	 * for negative drift; faster ones must be in the half they drift away from, left half for
	 * non-negative drift. One candidate is picked at random, or null.
	 */
	private Cloud findSpawnableCloud() {
		float fieldRight = cloudField.getWidth();
		ArrayList<Cloud> cloudArray = new ArrayList<>();
		ArrayList<Cloud> clouds = cloudField.getClouds();
		int count = clouds.size();
		for (int i = 0; i < count; i++) {
			Cloud cloud = clouds.get(i);
			float driftSpeed = cloud.getDriftSpeed();
			TextureDisplayObject body = cloud.body;
			float cloudLeft = cloud.getX();
			float y = cloud.getY();
			float width = body.getScaledWidth();
			float height = body.getScaledHeight();
			float cloudRight = cloudLeft + width;
			boolean slowCloudCondition = driftSpeed >= 0 ? cloudLeft > 0 && cloudRight < fieldRight : cloudLeft > width && cloudRight < width + fieldRight;
			boolean fastCloudCondition = driftSpeed >= 0 ? cloudLeft > -width && cloudRight < fieldRight / 2 : cloudLeft > fieldRight / 2 && cloudRight < width + fieldRight;
			boolean appropriateSpeed = Math.abs(driftSpeed) < 15;
			boolean acceptableCloud = appropriateSpeed ? slowCloudCondition : fastCloudCondition;
			boolean hisTooHigh = y < -height / 4;
			if (hisTooHigh) {
				acceptableCloud = false;
			}
			if (acceptableCloud && cloud.getAnimation() == null) {
				cloudArray.add(cloud);
			}
		}
		if (cloudArray.size() != 0) {
			int spawnIndex = (int) Math.floor(Math.random() * cloudArray.size());

			Cloud spawnCloud = cloudArray.get(spawnIndex);
			return spawnCloud;
		}
		return null;
	}


	/**
	 * Without a candidate it falls back to the first cloud, unless there are none or it already
	 * has an animation.
	 */
	public void spawnOnRandomCloud() {
		Cloud cloud = findSpawnableCloud();
		if (cloud == null) {
			ArrayList<Cloud> clouds = cloudField.getClouds();
			if (clouds.size() == 0) {
				return;
			}
			cloud = clouds.get(0);
			if (cloud.getAnimation() != null) return;
		}
		;
		spawnInCloud(cloud, -1);
	}

	/**
	 * Each cloud without an animation gets a spawn delayed 400 ms per list index, e.g. the fourth
	 * cloud after 1200 ms, with animals drawn by RandomIndexPicker.
	 */
	public void scheduleSpawns() {
		ArrayList<Cloud> cloudArray = cloudField.getClouds();
		int l = cloudArray.size();
		RandomIndexPicker identities = new RandomIndexPicker(animalNames.length, 3);
		int itemCount = cloudArray.size();
		for (int i0 = 0; i0 < itemCount; i0++) {
			Cloud cloud = cloudArray.get(i0);
			if (cloud.getAnimation() != null) {
				l++;
				continue;
			}
			if (i0 == l) break;
			int delay = i0 * 400;
			int animalIndex = identities.next();
			scheduleSpawn(cloud, delay, animalIndex);
		}
	}

	public void reset() {
	}

	public void spawnInCloud(Cloud cloud, int animalIndex) {
		if (cloud.getAnimation() != null) return;
		// -1 asks for a random animal frame.
		if (animalIndex == -1) {
			animalIndex = RandomUtil.nextInt(0, animalNames.length - 1);
		}
		;
		String skin = "amelie";

		// All animals are frames of one texture sequence; animalIndex selects the frame.
		TextureRegion[] textureRegions = container.getTextures(skin);
		FrameAnimation animal = new FrameAnimation(textureRegions);
		animal.setVisible3(false);
		animal.setFrame(animalIndex);
		FloatingCloudAnimation animation = new FloatingCloudAnimation(cloud, animal);
		cloud.addChild(animation);
		TextureDisplayObject body = cloud.body;
		TextureRegion currentTexture = animation.getCloudImage().getFrames()[animalIndex];
		if (currentTexture == null) {
			Log2.warning("AmelieClouds.spawnInCloud(), currentTexture missing, skipped");
			return;
		}
		// Scales the picture so the chosen frame covers the cloud body's scaled size; about half
		// of the pictures are mirrored.
		animation.setScaleX(body.getScaledWidth() / currentTexture.getFrame().getWidth());
		animation.setScaleY(body.getScaledHeight() / currentTexture.getFrame().getHeight());
		if (Math.random() < 0.5) {
			animation.setMirrorX(true);
		}
		;
		cloud.setAnimation(animation);
	}
}
