package app.weather.strip;

import java.util.ArrayList;

import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;

import rs.lib.gl.view.RsControl;

/**
 * Horizontal row of day tiles where one slot shows a distinct selected tile; the row holds
 * tileCount slots built from tileCount - 1 plain tiles plus the selected one.
 */
public class DayStrip extends RsControl {
	private ArrayList<TextureDisplayObject> tiles;

	private TextureDisplayObject selectedTile;
	private TextureRegion tileSource;

	/**
	 * The number of children
	 */
	private int tileCount = 0;

	/**
	 * Selected child
	 */
	private int selectedIndex = 0;

	public DayStrip() {
		tiles = new ArrayList<>();
	}

	public void setTileSource(TextureRegion value) {
		tileSource = value;
		invalidate();
	}

	public void setSelectedTile(TextureRegion region) {
		if (selectedTile != null) {
			removeChild(selectedTile);
		}
		selectedTile = new TextureDisplayObject(region);
		invalidate();
	}

	public void setTileCount(int value) {
		if (tileCount == value) return;
		tileCount = value;
		invalidate();
	}

	public void setSelectedIndex(int value) {
		if (selectedIndex == value) return;
		selectedIndex = value;
		invalidate();
	}

	@Override
	protected void onLayout() {
		float scale = getStageRef().getModel().getScale();
		if (tileSource == null || selectedTile == null ) return;
		int n = tiles.size();
		// Trims plain tiles down to tileCount - 1, removing from the end; with tileCount 0 nothing
		// is trimmed, so stale tiles stay until a positive count arrives.
		if (tileCount != 0 && tileCount - 1 < tiles.size()) {
			for (int i = n - 1; i >= tileCount - 1; i--) {
				TextureDisplayObject tile = tiles.remove(n - 1);
				n--;
				this.removeChild(tile);
			}
		}
		// A single slot or none shows no tiles, the selected one taken out too, and needs no layout.
		if (tileCount <= 1) {
			if (selectedTile.parent != null) removeChild(selectedTile);
			return;
		}
		if (tileCount - 1 > n) {
			for (int i = n; i < tileCount - 1; i++) {
				TextureDisplayObject tile = new TextureDisplayObject(tileSource);
				tiles.add(tile);
				addChild(tile);
			}
		}
		// An out-of-range selection leaves the row unpositioned rather than indexing past the
		// plain tiles.
		if (selectedIndex >= tileCount) return;
		if (selectedTile.parent == null) {
			addChild(selectedTile);
		}
		float dayWidth = scale * 16;
		float paddingTop = scale * 4;
		int k = 0;
		float ch = dayWidth;
		// tiles are laid out in a row around the horizontal center, the selected tile takes the slot at selectedIndex
		for (int i = 0; i < tileCount; i++) {
			TextureDisplayObject tile;
			if (selectedIndex == i) {
				tile = selectedTile;
			}
			else {
				tile = tiles.get(k);
				k++;
			}
			// Slot centres are spaced by ch around the middle; with tileCount 4 (tileCount/2 = 2)
			// the offsets are -1.5, -0.5, 0.5, 1.5 slots. Integer division shifts odd counts by
			// half a slot.
			tile.setX((float)Math.floor((double)getWidth()/2 + (i - tileCount/2 + 0.5)*ch - tile.getScaledWidth()/2));
			tile.setY((float)Math.floor(paddingTop - tile.getScaledHeight()/2));
		}
		float selectedTileHeight = selectedTile.getScaledHeight();
		// The strip height follows the selected tile, plus 2 pixels of slack below it.
		float dh = paddingTop + selectedTileHeight + 2;
		applySize(this.getWidth(), dh, false);
	}


	/** The number of tiles (pages) the strip shows, as setTileCount. */
	public void setCount(int value) {
		setTileCount(value);
	}
}
