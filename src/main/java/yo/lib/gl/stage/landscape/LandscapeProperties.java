/*
 * Holds one landscape view's settings: photo credits, description, entrance mode, sky and outline
 * flags, rotation, pixel size, horizon and HUD conflict levels, a sky level range, and optional
 * depth and parallax maps. readJson fills them from a JSON object with a default for each missing
 * key. writeJson writes the credits, description, entrance, flags, rotation and a set horizon
 * level back out. The id comes only from setId, and the manifest passed in drives the outline blur
 * rule and the photo type. Many accessors are synchronized, but others such as getId, getRotation
 * and addRotation aren't, so only the synchronized ones exclude each other.
 */
package yo.lib.gl.stage.landscape;

import lib.core.FloatRange;
import engine.core.Log2;
import lib.core.json.JsonHelper;

import org.json.JSONObject;

import rs.lib.util.ObjectUtil;

public class LandscapeProperties {
	private DepthMap depthMap;
	private ParallaxMap parallaxMap;
	private String description;
	/**
	 * 0 is the delayed entrance, which is also the default, and 1 is instant.
	 */
	private int entrance = 0;
	private String id;
	private int width = -1;
	private int height = -1;
	/**
	 * -1 means no horizon level; hasHorizonLevel accepts 0 and above.
	 */
	private int horizonLevel = -1;
	private int hudConflictLevel = -1;
	private String photoAuthor;
	private String photoUrl;
	private String photoSource;
	private FloatRange skyLevelRange;
	private boolean outlineBlurRequired = false;
	private int rotation;
	private boolean wantSky = true;
	/**
	 * The manifest this view belongs to; isOutlineBlurRequired reads its format version and
	 * setPhoto sets its type.
	 */
	private final LandscapeManifest manifest;

	public LandscapeProperties(LandscapeManifest manifest) {
		this.manifest = manifest;
	}
	
	/**
	 * This encodes this.entrance rather than mode, which only appears in the error text: 0 gives
	 * null, 1 gives "instant", and anything else throws.
	 */
	private String encodeEntrance(int mode) {
		if (this.entrance == 0) return null;
		else if (this.entrance == 1)
			return "instant";
		else throw new IllegalArgumentException("unexpected mode=" + mode);
	}

	/**
	 * A missing value and "delayed" both map to 0, so a json holding "delayed" is written back as
	 * a null entrance.
	 */
	private int parseEntrance(String entrance) {
		if (entrance == null) return 0;
		else if ("instant".equals(entrance))
			return 1;
		else if ("delayed".equals(entrance))
			return 0;
		else throw new IllegalArgumentException("unexpected mode=" + entrance);
	}

	public synchronized void readJson(JSONObject json) {
		// A null json leaves every field as it was.
		if (json == null) return;
		this.description = JsonHelper.getString(json, "description");
		if (this.description == null) this.description = "";
		this.photoSource = JsonHelper.getString(json, "photoSource");
		if (this.photoSource == null) this.photoSource = "";
		this.photoAuthor = JsonHelper.getString(json, "photoAuthor", "");
		this.photoUrl = JsonHelper.getString(json, "photoUrl", "");
		this.entrance = parseEntrance(JsonHelper.getString(json, "entrance", (String)null));
		this.outlineBlurRequired = JsonHelper.getBoolean(json, "outlineBlurRequired", false);
		this.rotation = JsonHelper.getInt(json, "rotation", 0);
		// The flag is reset first, so a json without the key yields true rather than the previous
		// value.
		this.wantSky = true;
		if (json.has("wantSky")) {
			this.wantSky = JsonHelper.getBoolean(json, "wantSky", true);
		}
		// Missing levels and sizes become -1, the unset marker that the getters and
		// hasHorizonLevel rely on.
		this.horizonLevel = JsonHelper.getInt(json, "horizonLevel", -1);
		this.hudConflictLevel = JsonHelper.getInt(json, "hudConflictLevel", -1);
		this.width = JsonHelper.getInt(json, "width", -1);
		this.height = JsonHelper.getInt(json, "height", -1);
		// Each of these is null when its object is absent; the range is also null when min or max
		// reads as NaN.
		this.skyLevelRange = parseSkyLevelRange(JsonHelper.getJsonObject(json, "skyLevelRange"));
		this.depthMap = parseDepthMap(json, "depthMap");
		this.parallaxMap = parseParallaxMap(json, "parallaxMap");
	}

	public synchronized void writeJson(JSONObject json) {
		JsonHelper.putString(json, "photoAuthor", this.photoAuthor);
		JsonHelper.putString(json, "photoUrl", this.photoUrl);
		JsonHelper.putString(json, "photoSource", this.photoSource);
		JsonHelper.putString(json, "description", this.description);
		JsonHelper.putString(json, "entrance", encodeEntrance(this.entrance));
		JsonHelper.putBoolean(json, "outlineBlurRequired", this.outlineBlurRequired);
		JsonHelper.putInt(json, "rotation", this.rotation);
		JsonHelper.putBoolean(json, "wantSky", this.wantSky);
		// An unset horizon level is left out of the json, so reading it back gives -1 again.
		if (this.horizonLevel != -1) {
			JsonHelper.putInt(json, "horizonLevel", this.horizonLevel);
		}
		// Afterwards wantSky is read back from the target json: its "wantSky" key if present, else
		// "hasSky", each defaulting to true.
		this.wantSky = true;
		if (json.has("wantSky")) {
			this.wantSky = JsonHelper.getBoolean(json, "wantSky", true);
		} else {
			// fall back to the hasSky property
			this.wantSky = JsonHelper.getBoolean(json, "hasSky", true);
		}

	}
	public void setPhotoAuthor(String value) {
		this.photoAuthor = value;
	}

	public synchronized void setPhotoSource (String value) {
		this.photoSource = value;
	}
	public String getId() {
		return this.id;
	}

	public ParallaxMap getParallaxMap() {
		return this.parallaxMap;
	}

	public String getPhotoAuthor() {
		return this.photoAuthor;
	}

	public String getPhotoSource() {
		return this.photoSource;
	}

	public String getPhotoUrl() {
		return this.photoUrl;
	}

	public int getRotation() {
		return this.rotation;
	}

	public synchronized FloatRange getSkyLevelRange() {
		return this.skyLevelRange;
	}
	
	public synchronized int getWidth() {
	    return width;
    }

	public synchronized boolean hasHorizonLevel() {
		return this.horizonLevel >= 0;
	}
	
	public boolean isOutlineBlurRequired() {
		// manifests of format versions below 2 always require the outline blur
		if (this.manifest.getFormatVersion() < 2) return true;
		return this.outlineBlurRequired;
	}
	public void clearHorizonLevel() {
		this.horizonLevel = -1;
	}
	
	public synchronized boolean isWantSky() {
		return this.wantSky;
	}

	public int getEntrance() {
		return this.entrance;
	}
	
	public synchronized void setHorizonLevel(int value) {
		// This setter stores no negative level: a negative value that gets past the check is
		// logged and saved as 0.
		ObjectUtil.check(value >= 0, "Invalid level value " + value);
		this.horizonLevel = value;
		if (this.horizonLevel < 0) {
			Log2.error(new IllegalArgumentException("Invalid horizon level " + value));
			this.horizonLevel = 0;
		}
	}

	public synchronized void setWidth(int value) {
	    if (this.width == value) return;
	    
	    this.width = value;
    }
	
	public void setPhotoUrl (String value) {
		this.photoUrl = value;
	}
	
	public synchronized int getHorizonLevel() {
		return this.horizonLevel;
	}

	public synchronized int getHudConflictLevel() {
		return this.hudConflictLevel;
	}

	public synchronized int getHeight() {
		return this.height;
	}
	
	

	private synchronized FloatRange parseSkyLevelRange(JSONObject json) {
		if (json == null) return null;

		float minSkyLevel = JsonHelper.getFloat(json, "min");
		float maxSkyLevel = JsonHelper.getFloat(json, "max");
		if (Float.isNaN(minSkyLevel) || Float.isNaN(maxSkyLevel)) return null;
		FloatRange skyLevelRange = new FloatRange(minSkyLevel, maxSkyLevel);
		return skyLevelRange;
	}
	
	private ParallaxMap parseParallaxMap(JSONObject json, String key) {
		JSONObject parallaxDescription = JsonHelper.getJsonObject(json, key);
		if (parallaxDescription == null) {
			return null;
		}
		
		ParallaxMap result = new ParallaxMap();
		result.readJson(parallaxDescription);
		return result;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return this.description;
	}
	
	public synchronized void setWantSky(boolean value) {
		this.wantSky = value;
	}
	
	private DepthMap parseDepthMap(JSONObject json, String key) {
		JSONObject depthMapDescription = JsonHelper.getJsonObject(json, key);
		if (depthMapDescription == null) {
			return null;
		}
		
		DepthMap result = new DepthMap();
		result.readJson(depthMapDescription);
		return result;
	}

	public synchronized void setHeight(int value) {
	    if (this.height == value) return;
	    this.height = value;
    }

	public synchronized void setDescription(String value) {
		this.description = value;
	}
	
	public void setOutlineBlurRequired(boolean value) {
		if (this.outlineBlurRequired == value) return;
		this.outlineBlurRequired = value;
	}

	public void addRotation(int value) {
		// The rotation wraps once by 360: 350 + 20 gives 10, 10 - 30 gives 340, and exactly 360 is
		// kept.
		this.rotation += value;
		if (this.rotation > 360) {
			this.rotation = this.rotation - 360;
		}
		else if (this.rotation < 0) {
			this.rotation =  this.rotation + 360;
		}
		
	}

    public DepthMap getDepthMap() {
        return this.depthMap;
    }

	/**
	 * Marks the landscape as a photo one (manifest type "picture").
	 */
	public void setPhoto(boolean value) {
		manifest.setType(value ? "picture" : null);
	}

	/** The height of the view's focus line in vector units, -1 where the view has none. */
	public int focusY = -1;

	public int getFocusY() {
		return focusY;
	}
}
