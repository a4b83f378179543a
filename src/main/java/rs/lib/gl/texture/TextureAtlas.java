/*
 * Parses a text description into a map of named rectangles, then hands out regions on one texture,
 * built on first lookup and cached per name. The same description file also carries the symbol
 * lines a sprite tree reads, which is why read skips them. TextureAtlasLoadTask reads into an
 * atlas with no texture and then copies its rectangles onto the loaded one.
 */
package rs.lib.gl.texture;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import app.render.gl.Texture;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import rs.lib.mp.pixi.Rectangle;

/**
 * Named rectangles of one texture. The description has a line per region: name, x, y, width and
 * height in texture pixels, separated by spaces; empty lines, lines starting with # and the symbol
 * lines of a sprite tree are skipped.
 */
public class TextureAtlas implements rs.lib.gl.sprite.SpriteFactory {
	private final Texture texture;
	private final HashMap<String, Rectangle> rects = new HashMap<>();
	private final HashMap<String, TextureRegion> regions = new HashMap<>();

	public TextureAtlas(Texture texture) {
		this.texture = texture;
	}

	/**
	 * The rectangles of another atlas on the given texture.
	 */
	public TextureAtlas(Texture texture, TextureAtlas rects) {
		this.texture = texture;
		// Only the name-to-rectangle entries are copied into this map; the Rectangle objects are
		// shared and no cached region is carried over.
		this.rects.putAll(rects.rects);
	}

	public void read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#") || line.startsWith("symbol ")) {
				continue;
			}
			String[] parts = line.split("\\s+");
			if (parts.length != 5) {
				throw new IOException("Bad atlas line: " + line);
			}
			// A bad number throws NumberFormatException from parseFloat rather than IOException;
			// for a repeated name the later line's rectangle wins.
			this.rects.put(parts[0], new Rectangle(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]),
					Float.parseFloat(parts[3]), Float.parseFloat(parts[4])));
		}
	}

	public Texture getTexture() {
		return this.texture;
	}

	public Rectangle getRect(String name) {
		return this.rects.get(name);
	}

	/**
	 * The region of the named rectangle, null when the atlas has none of that name.
	 */
	public TextureRegion getTexture(String name) {
		// The cache is filled on first lookup and emptied by setPadding and dispose.
		TextureRegion region = this.regions.get(name);
		if (region == null) {
			Rectangle rect = this.rects.get(name);
			if (rect == null) {
				return null;
			}
			region = new TextureRegion(this.texture, rect);
			this.regions.put(name, region);
		}
		return region;
	}

	/** A display object of the named region. */
	public TextureDisplayObject getIcon(String name) {
		return new TextureDisplayObject(getTexture(name));
	}

	public TextureRegion getRegion(String name) {
		return getTexture(name);
	}

	/** A display object showing the named region. */
	public TextureDisplayObject createDisplayObject(String name) {
		TextureRegion region = getTexture(name);
		if (region == null) {
			// Fails with the name rather than passing a null region on.
			throw new IllegalArgumentException("No region \"" + name + "\" in the atlas");
		}
		return new TextureDisplayObject(region);
	}

	/** A display object showing the named region (as createDisplayObject). */
	public TextureDisplayObject createImage(String name) {
		return createDisplayObject(name);
	}

	public void dispose() {
		this.regions.clear();
		// The rectangles are kept; only the region cache and the texture go.
		if (!this.texture.isDisposed()) {
			this.texture.dispose();
		}
	}

	/**
	 * The regions whose names start with prefix (the frames of an animation), in name order.
	 */
	public TextureRegion[] getTextures(String prefix) {
		// Scans every name on each call; the regions themselves come from the cache through
		// getTexture.
		java.util.ArrayList<String> names = new java.util.ArrayList<>();
		for (String name : this.rects.keySet()) {
			if (name.startsWith(prefix)) {
				names.add(name);
			}
		}
		// Plain string order: frames walk1, walk2 and walk10 come out as walk1, walk10, walk2.
		java.util.Collections.sort(names);
		TextureRegion[] result = new TextureRegion[names.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = getTexture(names.get(i));
		}
		return result;
	}

	private int padding = 0;

	/**
	 * Insets every rectangle by the padding on each side (so filtering does not bleed in from the
	 * neighbours); regions are made again from the inset rectangles.
	 */
	public void setPadding(int padding) {
		// Only the change from the current padding is applied, so calls don't add up: 0,0,32,32 at
		// padding 2 becomes 2,2,28,28, and a later setPadding(1) moves it to 1,1,30,30.
		int d = padding - this.padding;
		if (d == 0) return;
		this.padding = padding;
		for (java.util.Map.Entry<String, Rectangle> e : this.rects.entrySet()) {
			Rectangle r = e.getValue();
			e.setValue(new Rectangle(r.getX() + d, r.getY() + d, r.getWidth() - 2 * d, r.getHeight() - 2 * d));
		}
		// Regions handed out earlier keep their old rectangles; only later lookups see the inset
		// ones.
		this.regions.clear();
	}

	/** A display object showing the named region, as createDisplayObject. */
	public TextureDisplayObject create(String name) {
		return createDisplayObject(name);
	}

	/** A display object showing the named region, as createDisplayObject. */
	public TextureDisplayObject createTexture(String name) {
		return createDisplayObject(name);
	}

	/** A sprite of the named region; fails when the atlas has none of that name. */
	public engine.base.text.Sprite createSprite(String name) {
		TextureRegion region = getTexture(name);
		if (region == null) {
			throw new IllegalArgumentException("No region \"" + name + "\" in the atlas");
		}
		return new engine.base.text.Sprite(region);
	}
}
