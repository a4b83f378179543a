/*
 * Holds a landscape's manifest: name, type, versions, publish flag, pivot and size for the
 * portrait and landscape orientations, and a list of views. readJson replaces the fields from a
 * JSON object, defaulting type to "picture" and both versions to 1, and rebuilds the views.
 * fillJson and write go the other way, while read and parseJson build a manifest from a stream or
 * a string. The methods that touch name, type and the two infos are synchronized on the manifest,
 * unlike the version, view and publish-flag accessors.
 */
package yo.lib.gl.stage.landscape;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import engine.core.Log2;
import base.core.geom.Size;
import lib.core.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.pixi.Point;
import rs.lib.util.ObjectUtil;

public class LandscapeManifest {
	public String name;
	private String type;
	private int version;
	private int formatVersion;
	private boolean allowPublish;
	/**
	 * Starts at -1 and is neither read from nor written to JSON here.
	 */
	public int orientation;
	/**
	 * Holds at least one entry after construction or readJson; index 0 is the view read from the
	 * top-level object.
	 */
	private ArrayList<LandscapeProperties> views;
	private LandscapeInfo portraitInfo;
	private LandscapeInfo landscapeInfo;

	public LandscapeManifest() {
		super();
		this.name = null;
		this.type = null;
		this.orientation = -1;
		this.version = 1;
		// A new manifest has formatVersion 2, whereas readJson defaults a missing value to 1.
		this.formatVersion = 2;
		this.views = new ArrayList<>();
		this.views.add(new LandscapeProperties(this));
	}

	public void write(OutputStream os) {
		JSONObject jo = new JSONObject();
		fillJson(jo);
		JsonHelper.write(os, jo);
	}

	synchronized public void fillJson(JSONObject jo) {
		JsonHelper.put(jo, "id", "#missing-on-purpose");
		JsonHelper.putBoolean(jo, "allowPublish", this.allowPublish);
		JsonHelper.put(jo, "version", this.version);
		JsonHelper.put(jo, "formatVersion", this.formatVersion);
		JsonHelper.put(jo, "type", this.type);
		JsonHelper.put(jo, "name", this.name);
		// Orientation blocks are written only when their info is set.
		if (this.portraitInfo != null) {
			writeInfo(this.portraitInfo, jo, "portrait");
		}
		if (this.landscapeInfo != null) {
			writeInfo(this.landscapeInfo, jo, "landscape");
		}
		// Only the first view is written, so views read from a "views" array are not written back.
		LandscapeProperties firstView = this.views.get(0);
		firstView.writeJson(jo);
	}

	synchronized public void setType(String type) {
		if (ObjectUtil.equals(this.type, type)) return;
		this.type = type;
	}

	synchronized public String getType() {
		return this.type;
	}

	public int getVersion() {
		return this.version;
	}
	
	public ArrayList<LandscapeProperties> getViews() {
		return this.views;
	}
	
	public boolean isAllowPublish() {
		return this.allowPublish;
	}

	synchronized public void clearInfos() {
		this.landscapeInfo = (this.portraitInfo = null);
	}
	
	public String toJsonString() {
		JSONObject jo = new JSONObject();
		fillJson(jo);
		return JsonHelper.toJsonString(jo);
	}

	@Override
	synchronized public String toString() {
		return String.format("name=%s, type=%s", this.name, this.type);
	}

	public static LandscapeManifest read(InputStream is) throws IOException, JSONException {
		JSONObject jo = JsonHelper.read(is);
		LandscapeManifest landscapeManifest = new LandscapeManifest();
		landscapeManifest.readJson(jo);
		return landscapeManifest;
	}

	/** The landscape's name as shown to the user. */
	public String getTitle() {
		return getName();
	}

	synchronized public String getName() {
		return this.name;
	}
	
	/**
	 * A parse error is logged and swallowed, leaving the manifest unchanged because readJson is
	 * never reached.
	 */
	public void parseJson(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			readJson(jo);
		} catch (JSONException e) {
			Log2.logException(e);
		}
	}

	synchronized public void readJson(JSONObject jo) {
		// A null object leaves every field as it was.
		if (jo == null) return;
		String type = JsonHelper.getString(jo, "type");
		if (type == null) type = "picture";
		this.allowPublish = JsonHelper.getBoolean(jo, "allowPublish", false);
		this.name = JsonHelper.getString(jo, "name");
		this.type = type;
		this.version = JsonHelper.getInt(jo, "version", 1);
		this.formatVersion = JsonHelper.getInt(jo, "formatVersion", 1);
		// Either info becomes null when its block is missing or lacks an undisclosed width.
		this.portraitInfo = readInfo(jo, "portrait");
		this.landscapeInfo = readInfo(jo, "landscape");
		// The top-level object is also read as the first view, and each "views" entry is appended
		// with its id, so an array of two entries yields three views.
		this.views.clear();
		LandscapeProperties firstView = new LandscapeProperties(this);
		firstView.readJson(jo);
		this.views.add(firstView);
		JSONArray vw = JsonHelper.getArray(jo, "views", false);
		if (vw != null) {
			int n = vw.length();
			for (int i = 0; i < n; i++) {
				JSONObject vo = vw.optJSONObject(i);
				LandscapeProperties view = new LandscapeProperties(this);
				view.setId(JsonHelper.getString(vo, "id"));
				view.readJson(vo);
				this.views.add(view);
			}
		}
		if (this.views.size() == 0) throw new IllegalStateException("myViews size is 0");
	}

	synchronized public void setName(String name) {
		if (ObjectUtil.equals(this.name, name)) return;
		this.name = name;
	}

	public int getFormatVersion() {
		return this.formatVersion;
	}

	/**
	 * Pivot and size are rounded to integers, e.g. 12.6 becomes 13; a NaN width throws after the
	 * pivot is already in jo.
	 */
	private void writeInfo(LandscapeInfo info, JSONObject jo, String name) {
		JSONObject jl = JsonHelper.ensureNode(jo, name);
		JSONObject pivot = JsonHelper.ensureNode(jl, "pivot");
		JsonHelper.put(pivot, "x", Math.round(info.getPivot().getX()));
		JsonHelper.put(pivot, "y", Math.round(info.getPivot().getY()));
		if (Float.isNaN(info.getSize().width)) throw new RuntimeException("width missing");
		JSONObject undisclosedSize = JsonHelper.ensureNode(jl, "undisclosedSize");
		JsonHelper.put(undisclosedSize, "width", Math.round(info.getSize().width));
		JsonHelper.put(undisclosedSize, "height", Math.round(info.getSize().height));
	}

	private LandscapeInfo readInfo(JSONObject jo, String name) {
		JSONObject jl = JsonHelper.getJsonObject(jo, name);
		LandscapeInfo info = null;
		if (jl != null) {
			JSONObject pivot = JsonHelper.getJsonObject(jl, "pivot");
			info = new LandscapeInfo();
			info.pivot = new Point(JsonHelper.getFloat(pivot, "x"), JsonHelper.getFloat(pivot, "y"));
			JSONObject undisclosedSize = JsonHelper.getJsonObject(jl, "undisclosedSize");
			Size size = new Size();
			// Without an undisclosed width the whole info is dropped; the height is read without
			// such a check.
			if (undisclosedSize == null || !undisclosedSize.has("width")) {
				Log2.warning("width missing");
				Log2.log("LandscapeInfo, read undisclosed-width", "pivot.x=" + info.pivot.getX());
				return null;
			}
			// Both size values are rounded, e.g. 99.5 becomes 100.
			size.width = Math.round(JsonHelper.getFloat(undisclosedSize, "width"));
			size.height = Math.round(JsonHelper.getFloat(undisclosedSize, "height"));
			info.setSize(size);
		}
		return info;
	}

	/**
	 * 1 selects portrait and 2 landscape; any other value throws.
	 */
	synchronized public LandscapeInfo getInfo(int orienation) {
		switch (orienation) {
		case 1:
			return this.portraitInfo;
		case 2:
			return this.landscapeInfo;
		default:
			throw new IllegalArgumentException("orienation=" + orienation);
		}
	}

	synchronized public void setInfo(int orienation, LandscapeInfo info) {
		switch (orienation) {
		case 1:
			this.portraitInfo = info;
			break;
		case 2:
			this.landscapeInfo = info;
			break;
		default:
			throw new IllegalArgumentException("orienation=" + orienation);
		}
	}

	/**
	 * Pivot and size for one orientation; copy() uses Object.clone, which is shallow, so a copy
	 * shares the Point and Size objects.
	 */
	public static class LandscapeInfo implements Cloneable {
		private Point pivot;
		private Size size;

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		public LandscapeInfo copy() {
			try {
				return (LandscapeInfo) clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}

		public Point getPivot() {
			return this.pivot;
		}

		public Size getSize() {
			return this.size;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof LandscapeInfo)) return false;
			LandscapeInfo info = (LandscapeInfo) obj;
			if (this == obj) return true;
			// Compares rounded values, so pivot x values of 10.4 and 9.6 count as equal, since
			// both round to 10.
			return Math.round(this.pivot.getX()) == Math.round(info.pivot.getX()) && Math.round(this.pivot.getY()) == Math.round(info.pivot.getY())
					&& Math.round(this.size.height) == Math.round(info.size.height) && Math.round(this.size.width) == Math.round(info.size.width);
		}

		public void setPivot(Point pivot) {
			this.pivot = pivot;
		}

		public void setSize(Size size) {
			this.size = size;
		}

		@Override
		public String toString() {
			// Locale.US keeps the decimal point independent of the device locale.
			return String.format(Locale.US, "pivotX=%f, pivotY=%f", pivot.getX(), pivot.getY());
		}
	}

	public void setAllowPublish(boolean value) {
		this.allowPublish = value;
	}

	/**
	 * Relies on views holding at least one entry, which construction and readJson ensure.
	 */
	public LandscapeProperties getFirstView() {
		return this.views.get(0);
	}

	public static class LandscapeFormatException extends RuntimeException {
	}

	/** The view a landscape shows first. */
	public LandscapeProperties getDefaultView() {
		return getFirstView();
	}
}
