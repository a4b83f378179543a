/*
 * Only holds the cache it was built with, as a final field.
 */
package n.a.text.glyph;

/**
 * Debug view of a glyph cache on the GL path.
 */
public class GlyphDebugInfo {
	public final GlyphCache cache;

	public GlyphDebugInfo(GlyphCache cache) {
		this.cache = cache;
	}
}
