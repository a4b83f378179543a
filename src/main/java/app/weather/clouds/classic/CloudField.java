/*
 * Keeps a population of drifting cloud sprites in a LayoutBox, sized from the field area and two
 * densities, plus a full-field overlay. Clouds come from a pool filled lazily with textures picked
 * by a seeded random index; removeCloud keeps the active clouds at the front of the pool so
 * getOrCreateCloud reuses the slot just past them. Setters only flag layout, alpha or matrix as
 * invalid and call invalidate; onValidate then rebuilds on first use and otherwise recounts,
 * refades or recolors. updateClouds moves every cloud by wind and depth and wraps it across the
 * field, and setSize adds or drops clouds on resize.
 */
package app.weather.clouds.classic;

import java.util.ArrayList;

import engine.core.Log2;
import lib.core.FloatRange;
import app.render.gl.TextureRegion;
import base.lib.random.RandomIndexPicker;

import rs.lib.gl.control.LayoutBox;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.Debug;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.color.VectorUtils;
import rs.lib.util.MathUtil;
import rs.lib.util.ObjectUtil;
import rs.lib.util.StringUtil;

public class CloudField extends LayoutBox {

	/**
	 * Crossfade between the primary and secondary densities, applied by updateAlpha to the
	 * visibleClouds only.
	 */
	private float cloudsAlpha = 1;
	/**
	 * The extra clouds by which the larger density count exceeds the smaller; only these get their
	 * alpha changed.
	 */
	private ArrayList<Cloud> visibleClouds = new ArrayList<Cloud>();
	private float density = 0.5f;
	private float offsetY = 0;
	private float secondaryDensity = 0.5f;
	private float altOffsetY = 0;
	/**
	 * Counts last computed for density with offsetY and secondaryDensity with altOffsetY; equal
	 * new counts make updateCloudCount a no-op.
	 */
	private int primaryCount = 0;
	private int secondaryCount = 0;
	private LayoutBox cloudGroup;
	private ArrayList<Cloud> clouds;
	/**
	 * Every cloud created so far, reused in order; the first clouds.size() entries hold the active
	 * clouds.
	 */
	private ArrayList<Cloud> cloudPool;
	/**
	 * Horizontal speed in px per second before depth scaling; negative values move clouds left.
	 */
	private float windSpeed = -12;
	/**
	 * Depths are drawn uniformly from this range, 1000 to 20000 by default.
	 */
	private FloatRange altitudeRange;
	/**
	 * Extra height below the field, included in the overlay size and in the top used by setSize.
	 */
	private float bottomMargin = 400;
	private float scale = 1;
	private boolean myInited = false;
	private boolean alphaValid = false;
	private boolean layoutValid = false;
	private TextureAtlas container;
	private RandomIndexPicker textureRandom;
	private String cloudTexturePrefix;
	private boolean matrixValid = false;
	private CloudSpawner spawner;

	public CloudField(TextureAtlas container, String cloudTexturePrefix, int seed) {
		new Point();
		this.container = container;
		this.cloudTexturePrefix = cloudTexturePrefix;
		this.textureRandom = new RandomIndexPicker(seed, seed, seed);
		name = "ClassicCloudField";
		cloudGroup = new LayoutBox();
		this.addChild(cloudGroup);
		overlay = new CloudOverlay();
		this.addChild(overlay);

		clouds = new ArrayList<Cloud>();
		cloudPool = new ArrayList<Cloud>();
		altitudeRange = new FloatRange(1000, 20000);
		spawner = new CloudSpawner(this);
	}

	private void addCloud(Cloud cloud) {
		cloudGroup.addChild(cloud);
		clouds.add(cloud);
	}

	/**
	 * Count grows with area: width × height / 20000 × density, truncated; e.g. 1000 × 800 at
	 * density 0.5 gives 20. Zero or NaN density gives 0, the latter with a warning.
	 */
	private int countForDensity(float density, float height) {
		if (density == 0) {
			return 0;
		}
		;
		if (Float.isNaN(density)) {
			Log2.warning("MaggieCloudField.createClouds(), density is NaN");
			return 0;
		}
		;
		int count = (int) (getWidth() * height / 20000 * density);
		return count;
	}

	/**
	 * Keeps max(primary, secondary) clouds in play; the extra ones form visibleClouds, whose alpha
	 * updateAlpha crossfades. E.g. counts 10 and 4 keep 10 clouds with 6 fading.
	 */
	private void updateCloudCount() {
		float primaryHeight = cloudGroup.getHeight() - offsetY;
		int pc = countForDensity(density, primaryHeight);
		float secondaryHeight = cloudGroup.getHeight() - altOffsetY;
		int sc = countForDensity(secondaryDensity, secondaryHeight);
		if (this.primaryCount == pc && this.secondaryCount == sc) {
			return;
		}
		this.primaryCount = pc;
		this.secondaryCount = sc;
		int moreCount = Math.max(pc, sc);
		int lessCount = Math.min(pc, sc);
		int visibleCount = moreCount - lessCount;
		int l = visibleClouds.size();
		// Fully opaque clouds drop out of visibleClouds, keeping only those mid-fade; index and
		// bound step back after each removal.
		for (int i = 0; i < l; i++) {
			Cloud cloud = visibleClouds.get(i);
			if (!clouds.contains(cloud)) {
				throw new IllegalStateException("cloud is missing in myClouds");
			}
			;
			if (cloud.getAlpha() != 1) continue;
			visibleClouds.remove(i);
			i--;
			l--;
		}
		;
		// Surplus clouds are removed first from the fading ones, last-added first, with alpha
		// reset to 1 for reuse, then from the end of clouds.
		int removeCount = clouds.size() - moreCount;
		if (removeCount < 0) {
			removeCount = 0;
		}
		;
		for (int i = 0, visibleSize = visibleClouds.size(); i < visibleSize; i++) {
			if (removeCount == 0) break;
			Cloud cloud = visibleClouds.remove(visibleClouds.size() - 1);
			if (!clouds.contains(cloud)) {
				throw new RuntimeException("cloud is missing in myClouds");
			}
			;
			removeCloud(cloud);
			removeCount--;
			cloud.setAlpha(1);
		}
		;
		if (removeCount > clouds.size()) {
			throw new RuntimeException("Unexpected removeCount=" + removeCount + ", myClouds.size()=" + clouds.size());
		}
		for (int i = 0; i < removeCount; i++) {
			int itemIndex = clouds.size() - 1;
			Cloud cloud = clouds.get(itemIndex);
			removeCloud(cloud);
		}
		;
		// New clouds use the offset of whichever density has more clouds.
		float offsetY = this.offsetY;
		if (primaryCount <= secondaryCount) {
			offsetY = altOffsetY;
		}
		;
		if (moreCount > clouds.size()) {
			int addCount = moreCount - clouds.size();
			for (int i = 0; i < addCount; i++) {
				Cloud cloud = obtainCloud();
				addCloud(cloud);
				// x spans from one body width left of the field to one body width past its right,
				// shifted to the centered origin; y falls between -group height and -(offset +
				// body height).
				double minX = -cloud.getBodyWidth();
				double range = getWidth() + cloud.getBodyWidth() * 2;
				double randomX = minX + range * Math.random();
				float x = (float) randomX - getWidth() / 2;
				double minY = -offsetY - cloud.getBodyHeight();
				double rangeY = (cloudGroup.getHeight() - offsetY - cloud.getBodyHeight());
				minY = minY - (rangeY * Math.random());
				float y = (float) minY;
				cloud.setX(x);
				cloud.setY(y);
				if (visibleClouds.size() < visibleCount) {
					visibleClouds.add(cloud);
				}
				;
			}
		}
		;
		// If too few clouds are fading, more are taken by scanning round the list from a random
		// index for one not yet in visibleClouds.
		if (visibleClouds.size() < visibleCount) {
			int missingCount = visibleCount - visibleClouds.size();
			for (int i = 0; i < missingCount; i++) {
				double cloudCount = clouds.size();
				int start = (int) (cloudCount * Math.random());
				int size = clouds.size();
				for (int j = 0; j < size; j++) {
					Cloud cloud = clouds.get((start + j) % size);
					if (!visibleClouds.contains(cloud)) {
						visibleClouds.add(cloud);
						break;
					}
					;
				}
				;
			}
			;
		}
		;
	}

	/**
	 * Index 0 is removed repeatedly since removeCloud shrinks clouds; the zeroed counts make the
	 * next updateCloudCount rebuild.
	 */
	private void removeAllClouds() {
		int l = clouds.size();
		for (int i = 0; i < l; i++) {
			removeCloud(clouds.get(0));
		}
		;
		visibleClouds.clear();
		this.primaryCount = 0;
		this.secondaryCount = 0;
	}

	/**
	 * Texture name is the prefix plus a formatted index from the seeded picker; a missing texture
	 * is logged and gives null.
	 */
	private Cloud createCloud() {
		int textureI = textureRandom.next();
		String textureName = cloudTexturePrefix + StringUtil.Companion.formatIndex(textureI);
		TextureRegion t = container.getTexture(textureName);
		if (t == null) {
			Log2.warning("ClassicCloudField.createCloud(), texture is null, skipped");
			return null;
		}
		return new Cloud(this, t);
	}

	/**
	 * Every obtained cloud is reset to opaque, visible and a fresh random depth, which also sets
	 * its scale.
	 */
	private Cloud obtainCloud() {
		Cloud cloud = getOrCreateCloud();
		if (cloud == null) {
			throw new IllegalStateException("Cloud was not generated");
		}
		;
		cloud.setAlpha(1);
		cloud.setVisible3(true);
		cloud.setDepth(randomAltitude());
		return cloud;
	}

	private float randomAltitude() {
		return altitudeRange.getMin() + (float) Math.random() * (altitudeRange.getMax() - altitudeRange.getMin());
	}


	public void setCloudsAlpha(float value) {
		if (this.cloudsAlpha == value) return;
		this.cloudsAlpha = value;
		this.alphaValid = false;
		invalidate();
	}

	/**
	 * Fading clouds get cloudsAlpha when secondary has at least as many clouds, otherwise 1 -
	 * cloudsAlpha; either way cloudsAlpha 0 shows the primary count and 1 the secondary count.
	 */
	private void updateAlpha() {
		float v = this.cloudsAlpha;
		if (this.secondaryCount < this.primaryCount) {
			v = 1 - v;
		}
		;
		int l = visibleClouds.size();
		for (int i = 0; i < l; i++) {
			Cloud cloud = visibleClouds.get(i);
			cloud.setAlpha(v);
			// A hidden fading cloud is shown again with the shared color transform once its alpha
			// is non-zero.
			if (v != 0 && !cloud.isVisible()) {
				cloud.setVisible3(true);
				cloud.setColorTransform(matrix5);
			}
			;
		}
		;
	}

	/**
	 * Shared color transform for every cloud, returned by propagateOnStage; invalidateMatrix makes
	 * onValidate apply it to all clouds again.
	 */
	private float[] matrix5 = VectorUtils.create();

	/**
	 * Reuses the pooled cloud just past the active ones when one exists, otherwise creates one and
	 * names it by pool position.
	 */
	private Cloud getOrCreateCloud() {
		int i = clouds.size();
		Cloud cloud;
		if (cloudPool.size() > i) {
			cloud = cloudPool.get(i);
			cloud.setVisible3(true);
		} else {
			cloud = createCloud();
			cloud.name = "cloud_" + (this.cloudPool.size() + 1);
			cloudPool.add(cloud);
		}
		;
		cloud.setColorTransform(matrix5);
		return cloud;
	}


	/**
	 * Full rebuild used on first validation: drop all clouds, recount, then apply alpha and color
	 * transform.
	 */
	private void refreshLayout() {
		removeAllClouds();
		updateCloudCount();
		updateAlpha();
		applyMatrix();
	}

	public void applyMatrix() {
		int l = clouds.size();
		for (int i = 0; i < l; i++) {
			Cloud cloud = clouds.get(i);
			cloud.setColorTransform(matrix5);
		}
		;
	}

	@Override
	public void setSize(float widthFactor, float heightFactor) {
		if (MathUtil.equal(getWidth(), widthFactor) && MathUtil.equal(getHeight(), heightFactor)) return;
		super.setSize(widthFactor, heightFactor);
		overlay.setFieldSize(widthFactor, heightFactor + this.bottomMargin);
		float halfWidth = widthFactor / 2;
		float top = heightFactor + this.bottomMargin;
		// Before the first layout pass only the group bounds change; afterwards clouds above -top
		// are dropped while more than the new primary count remain, and missing ones are added.
		if (layoutValid) {
			if (Debug.verbose && heightFactor < 0) {
				Log2.error("height is less than zero, width=" + widthFactor + ", height=" + heightFactor);
			}
			;

			ArrayList<Cloud> cloudsToPut = new ArrayList<Cloud>();
			float y = top - this.offsetY;
			int primaryCount = this.countForDensity(this.density, y);
			float primaryGroupTop = -top;
			int l = clouds.size();

			for (int i = 0; i < l; i++) {
				Cloud cloud = (Cloud) clouds.get(i);
				// Removal stops once the remaining clouds would not exceed the new primary count.
				if (cloudsToPut.size() + primaryCount < clouds.size()) {
					if (cloud.getY() < primaryGroupTop) {
						cloudsToPut.add(cloud);
					}
					;
				}
				;
			}
			;
			for (int i = 0, putCount = cloudsToPut.size(); i < putCount; i++) {
				Cloud cloud = (Cloud) cloudsToPut.get(i);
				removeCloud(cloud);
			}
			;
			if (!Float.isNaN(this.cloudGroup.getHeight()) && primaryCount > this.clouds.size()) {
				int addCount = primaryCount - this.clouds.size();
				for (int i = 0; i < addCount; i++) {
					Cloud cloud = obtainCloud();
					addCloud(cloud);
					double x;
					double y2;
					double minX = -cloud.getBodyWidth();
					double range = widthFactor + cloud.getBodyWidth() * 2;
					double randomX = minX + range * Math.random();
					x = randomX - halfWidth;
					// New clouds start between -top and -top plus the field height less the
					// group's y; a non-positive span is logged.
					float yDelta = heightFactor - cloudGroup.getY();
					if (yDelta <= 0) {
						Log2.warning("yDelta < 0");
					}
					;
					double minY = -top;
					double rangeY = yDelta;
					minY = minY + rangeY * Math.random();
					y2 = minY;
					cloud.setX((float) (x));
					cloud.setY((float) (y2));
				}
				;
			}
			;
		}
		this.cloudGroup.setBounds(halfWidth, heightFactor, widthFactor, top);
	}

	public void updateClouds(long dt) {
		int l = this.clouds.size();
		for (int i = 0; i < l; i++) {
			this.moveCloud(this.clouds.get(i), dt);
		}
		;
	}

	/**
	 * Moves by windSpeed × seconds × depth factor, e.g. -12 px/s with factor 0.5 over 500 ms is -3
	 * px. A cloud whose right edge passes -width/2 jumps to width/2, and one whose left edge
	 * passes width/2 jumps to just left of -width/2.
	 */
	private void moveCloud(Cloud cloud, float deltaTime) {
		float v = this.windSpeed * (deltaTime / 1000) * this.getDepthFactor(cloud.getDepth());
		float x = cloud.getX() + v;
		if (cloud.getX() + cloud.getBodyWidth() + v < -this.getWidth() / 2) {
			x = this.getWidth() / 2;
		} else {
			if (cloud.getX() + v > this.getWidth() / 2) {
				x = -this.getWidth() / 2 - cloud.getBodyWidth();
			}
			;
		}
		;
		if (x != cloud.getX()) {
			cloud.setX(x);
		}
		;
	}

	/**
	 * A new range affects only depths drawn later; current clouds keep theirs.
	 */
	public void setAltitudeRange(FloatRange value) {
		if (ObjectUtil.equal(this.altitudeRange, value)) return;
		this.altitudeRange = value;
	}

	// Swaps the removed cloud behind the active ones in the pool so it can be reused.
	private void removeCloud(Cloud cloud) {
		// The cloud must be active; after removal clouds.size() is the first free pool slot, where
		// the removed cloud is parked.
		int index = clouds.indexOf(cloud);
		clouds.remove(index);
		int removeIndex = cloudPool.indexOf(cloud);
		int swapIndex = clouds.size();
		cloudPool.set(removeIndex, cloudPool.get(swapIndex));
		cloudPool.set(swapIndex, cloud);
		cloudGroup.removeChild(cloud);
		visibleClouds.remove(cloud);
	}

	@Override
	protected void onValidate() {
		// The first validation does a full rebuild and returns without setting layoutValid, so the
		// next validation recounts again.
		if (!myInited) {
			myInited = true;
			refreshLayout();
			return;
		}
		;

		// A layout pass already refreshes alpha, so alpha alone is redone only when the layout is
		// still valid.
		if (!layoutValid) {
			layoutValid = true;
			updateCloudCount();
			updateAlpha();
			applyMatrix();
		} else if (!this.alphaValid) {
			alphaValid = true;
			updateAlpha();
		}
		;
		if (!this.matrixValid) {
			matrixValid = true;
			applyMatrix();
		}
		;
	}

	@Override
	protected void onDispose() {
		// The spawner is reset before the cloud lists are cleared and set to null.
		spawner.reset();
		int l = clouds.size();
		for (int i = 0; i < l; i++) {
			Cloud cloud = clouds.get(0);
			if (!cloud.isDisposed()) {
				cloud.dispose();
			}
		}
		;
		cloudPool.clear();
		cloudPool = null;
		clouds.clear();
		clouds = null;
		visibleClouds.clear();
		visibleClouds = null;
		super.onDispose();
	}

	public float getDepthFactor(float value) {
		return this.scale / value;
	}

	public void setScale(float value, float value2) {
		this.scale = value * value2;
	}

	public CloudSpawner getSpawner() {
		return spawner;
	}

	/**
	 * Densities outside 0..1.5 are logged and ignored; a change marks the layout for a recount on
	 * the next validation.
	 */
	public void setDensity(float value) {
		if (value < 0 || value > 1.5) {
			Log2.warning("Illegal argument value, density = " + value);
			return;
		}
		if (this.density == value) return;
		this.density = value;
		this.layoutValid = false;
		invalidate();
	}


	public ArrayList<Cloud> getClouds() {
		return this.clouds;
	}

	public void setOffsetY(float value) {
		if (this.offsetY == value) return;
		offsetY = value;
		layoutValid = false;
		invalidate();
	}

	public float[] propagateOnStage() {
		return this.matrix5;
	}

	public void setSecondaryDensity(float value) {
		if (value < 0 || value > 1.5) {
			Log2.warning("Illegal argument value, density = " + value);
			return;
		}
		if (secondaryDensity == value) return;
		this.secondaryDensity = value;
		layoutValid = false;
		invalidate();
	}

	public float getWindSpeed() {
		return windSpeed;
	}

	public void setAltOffsetY(float value) {
		if (this.altOffsetY == value) return;
		this.altOffsetY = value;
		layoutValid = false;
		invalidate();
	}

	public void invalidateMatrix() {
		this.matrixValid = false;
		invalidate();
	}

	public void setWindSpeed(float value) {
		if (windSpeed == value) return;
		this.windSpeed = value;
	}

	private CloudOverlay overlay;
	private boolean overlayEnabled = true;

	/** The cloud picture over the whole field (CloudsController shows and hides it). */
	public CloudOverlay getCloudOverlay() {
		return overlay;
	}

	public boolean isOverlayEnabled() {
		return overlayEnabled;
	}

	/**
	 * Disabling hides the overlay at once; enabling does not show it.
	 */
	public void setOverlayEnabled(boolean value) {
		overlayEnabled = value;
		if (!value) overlay.hide();
	}
}
