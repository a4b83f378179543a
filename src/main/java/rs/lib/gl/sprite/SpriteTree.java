/*
 * Parses symbol lines into a map from each symbol name to its children (name, x, y), kept in read
 * order. It builds display objects from that map on demand, recursing through child symbols and
 * falling back to atlas regions. getRoot builds the top-level instances once, and findDob searches
 * them before making new ones. dispose empties the map and disposes the atlas.
 */
package rs.lib.gl.sprite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.render.gl.FrameAnimation;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * Symbols over one atlas. Each region of the atlas is a symbol shown as one sprite; a symbol
 * line of the description, "symbol NAME CHILD X Y [CHILD X Y ...]", makes a container of other
 * symbols placed at X, Y; a CHILD written SYMBOL:NAME is named NAME, a CHILD that is neither a region
 * nor a symbol but the prefix of regions CHILD_* a frame animation of them. The root holds one
 * instance of every symbol that is no other symbol's child (the top of each symbol tree), in the
 * order read.
 */
public class SpriteTree {
	private final TextureAtlas atlas;
	private final LinkedHashMap<String, ArrayList<Object[]>> symbols = new LinkedHashMap<>();
	private DisplayObjectContainer root;
	private final TextureAtlasDetector textureAtlasDetector = new TextureAtlasDetector();

	public SpriteTree(TextureAtlas atlas) {
		this.atlas = atlas;
	}

	/**
	 * The symbols of another tree over the given atlas.
	 */
	public SpriteTree(TextureAtlas atlas, SpriteTree symbols) {
		this.atlas = atlas;
		// Only the symbol map is taken from the other tree, not its root, so the new tree builds a
		// root of its own.
		this.symbols.putAll(symbols.symbols);
	}

	public void readSymbols(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			// Lines are trimmed and split on runs of whitespace; any line that does not start with
			// "symbol" followed by a name is skipped.
			String[] parts = line.trim().split("\\s+");
			if (parts.length < 2 || !"symbol".equals(parts[0])) {
				continue;
			}
			// After "symbol NAME" the tokens must come in triples; for example, "symbol tree trunk
			// 0 10 leaf:top 5 -20" has 8 tokens, 6 of them after the name, making two children. A
			// bad number throws NumberFormatException.
			if ((parts.length - 2) % 3 != 0) {
				throw new IOException("Bad symbol line: " + line);
			}
			ArrayList<Object[]> children = new ArrayList<>();
			for (int i = 2; i < parts.length; i += 3) {
				children.add(new Object[]{parts[i], Float.parseFloat(parts[i + 1]), Float.parseFloat(parts[i + 2])});
			}
			// A name that is read again replaces its earlier definition.
			this.symbols.put(parts[1], children);
		}
	}

	public TextureAtlasDetector getTextureAtlasDetector() {
		return this.textureAtlasDetector;
	}

	public TextureAtlas getTextureAtlas() {
		return this.atlas;
	}

	/**
	 * A new display object for the symbol, null when there is no symbol of that name.
	 */
	public DisplayObject createDob(String name) {
		return createDob(name, false);
	}

	/**
	 * Lookup order is a symbol, then an atlas region, then, only for a child (frames true), the
	 * regions named NAME_ as a frame animation; a top-level name that matches none of these gives
	 * null.
	 */
	private DisplayObject createDob(String name, boolean frames) {
		ArrayList<Object[]> children = this.symbols.get(name);
		if (children != null) {
			DisplayObjectContainer container = new DisplayObjectContainer();
			container.name = name;
			for (Object[] child : children) {
				String[] ref = ((String) child[0]).split(":");
				DisplayObject dob = createDob(ref[0], true);
				if (dob == null) {
					// A child that resolves to nothing fails the whole build instead of leaving a
					// gap.
					throw new IllegalStateException("Symbol " + name + " has a missing child " + child[0]);
				}
				if (ref.length > 1) {
					dob.name = ref[1];
				}
				dob.setX((Float) child[1]);
				dob.setY((Float) child[2]);
				container.addChild(dob);
			}
			return container;
		}
		TextureRegion region = this.atlas.getTexture(name);
		if (region == null) {
			TextureRegion[] regions = frames ? this.atlas.getTextures(name + "_") : new TextureRegion[0];
			if (regions.length == 0) {
				return null;
			}
			FrameAnimation clip = new FrameAnimation(regions);
			clip.name = name;
			return clip;
		}
		TextureDisplayObject sprite = new TextureDisplayObject(region);
		sprite.name = name;
		return sprite;
	}

	public DisplayObject buildDisplayObject(String name) {
		return createDob(name);
	}

	public DisplayObjectContainer getRoot() {
		// The root is built once, on first use; symbols read after that do not appear in it.
		if (this.root == null) {
			this.root = new DisplayObjectContainer();
			java.util.HashSet<String> nested = new java.util.HashSet<>();
			for (ArrayList<Object[]> children : this.symbols.values()) {
				// A child counts as nested by its symbol part, so "leaf:top" marks leaf; for
				// example, symbols tree (with children trunk and leaf) and trunk put only tree in
				// the root.
				for (Object[] child : children) nested.add(((String) child[0]).split(":")[0]);
			}
			for (String name : this.symbols.keySet()) {
				if (!nested.contains(name)) this.root.addChild(createDob(name));
			}
		}
		return this.root;
	}

	/**
	 * The first object of that name under the root, depth first; once that one was taken out of
	 * the root, a new instance of the symbol.
	 */
	public DisplayObject findDob(String name) {
		DisplayObject dob = findDob(getRoot(), name);
		return dob != null ? dob : createDob(name);
	}

	public DisplayObject findDob(DisplayObjectContainer container, String name) {
		for (DisplayObject child : container.getChildren()) {
			// Each child is checked before its own children, so the first match in depth-first
			// order wins.
			if (name.equals(child.name)) {
				return child;
			}
			if (child instanceof DisplayObjectContainer) {
				DisplayObject found = findDob((DisplayObjectContainer) child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public DisplayObjectContainer findContainer(String name) {
		// Throws ClassCastException when the object found is not a container.
		return (DisplayObjectContainer) findDob(name);
	}

	public void dispose() {
		this.symbols.clear();
		this.root = null;
		this.atlas.dispose();
	}

	/** The atlas regions whose names start with prefix (an animation's frames). */
	public TextureRegion[] getTextures(String prefix) {
		return this.atlas.getTextures(prefix);
	}
}
