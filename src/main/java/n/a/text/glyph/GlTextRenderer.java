/*
 * Each update call rebuilds the glyph regions and pen positions of the field's current text,
 * laying glyphs left to right on one line. It then writes the measured width and height back into
 * the field. regions and positions are parallel lists: entry i of each belongs to the same drawn
 * glyph.
 */
package n.a.text.glyph;

import java.util.ArrayList;

import app.render.gl.TextureRegion;

/**
 * The GL path of a text field: keeps the glyph regions and pen positions of its text as one list
 * of quads, on a single line, and measures the text.
 */
public class GlTextRenderer {
	private final TextField field;
	public final ArrayList<TextureRegion> regions = new ArrayList<>();
	public final ArrayList<float[]> positions = new ArrayList<>();

	public GlTextRenderer(TextField field) {
		this.field = field;
	}

	public void update() {
		this.regions.clear();
		this.positions.clear();
		GlyphCache cache = this.field.getGlyphCache();
		String text = this.field.getText();
		float x = 0;
		for (int i = 0; i < text.length(); i++) {
			Glyph glyph = cache.getGlyph(text.charAt(i));
			// Characters the cache has no glyph for are dropped: they add no quad and no advance.
			if (glyph == null) {
				continue;
			}
			this.regions.add(glyph.region);
			// The pen x is the sum of the earlier advances, e.g. advances 7 and 8 put the third
			// glyph's pen at 15.
			this.positions.add(new float[]{x + glyph.offsetX, -glyph.offsetY});
			x += glyph.advance;
		}
		this.field.setTextWidth(x);
		// Non-empty text gets a full line height even when every character was dropped; empty text
		// measures 0 by 0.
		this.field.setTextHeight(text.isEmpty() ? 0 : cache.getLineHeight());
	}
}
