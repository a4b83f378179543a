/*
 * An immutable name and size compared by value, so equal styles match as hash keys. A null name is
 * allowed, and sizes compare with ==, so a NaN size never matches.
 */
package rs.lib.mp.display.font;

/**
 * A font style: family name and size in pixels. Equal styles share one glyph cache.
 */
public class FontStyle {
	private final String fontName;
	private final float fontSize;

	public FontStyle(String fontName, float fontSize) {
		this.fontName = fontName;
		this.fontSize = fontSize;
	}

	public String getFontName() {
		return this.fontName;
	}

	public float getFontSize() {
		return this.fontSize;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also accepts subclasses and rejects null.
		if (!(o instanceof FontStyle)) {
			return false;
		}
		FontStyle s = (FontStyle) o;
		return s.fontSize == this.fontSize && java.util.Objects.equals(s.fontName, this.fontName);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(this.fontName, this.fontSize);
	}
}
