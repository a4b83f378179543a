package rs.lib.mp.display.font;

/**
 * A font style: family name and size in pixels. Equal styles share one glyph cache.
 */
public class Stage {
	private final String fontName;
	private final float fontSize;

	public Stage(String fontName, float fontSize) {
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
		if (!(o instanceof Stage)) {
			return false;
		}
		Stage s = (Stage) o;
		return s.fontSize == this.fontSize && java.util.Objects.equals(s.fontName, this.fontName);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(this.fontName, this.fontSize);
	}
}
