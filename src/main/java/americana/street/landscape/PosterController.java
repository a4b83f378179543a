/*
 * Owns the marquee and poster backgrounds of one CinemaPosters. setPoster must run first: it
 * builds a scaled, centered caption from the chosen entry. drawPoster then switches between the
 * day and night backgrounds and retints the caption on each light change.
 */
package americana.street.landscape;

import n.a.text.glyph.TextField;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.display.font.FontStyle;

public class PosterController {
	private DisplayObjectContainer frame;
	private DisplayObject background;
	private DisplayObject backgroundNight;
	private TextField caption;
	private CinemaPosters owner;

	public PosterController(CinemaPosters owner) {
		this.owner = owner;
	}

	public void setPoster(DisplayObjectContainer poster, PosterEntry posterEntry) {
		this.frame = poster;
		this.background = poster.findDob("background");
		this.backgroundNight = poster.findDob("background_night");
		FontStyle stage = this.owner.getYostage().getTextStyle();
		float scale = stage.getFontSize();
		float baseScale = this.owner.getViewScale();
		float textWidth = 12f * baseScale;
		// Scale that makes the text style's font size render as 12 view-scaled units; with font
		// size 24 and view scale 2, 24 / 24 gives 1.
		float f = textWidth / scale;
		this.caption = new TextField(stage);
		this.caption.setLayer(1);
		this.caption.setScaleX(f);
		this.caption.setScaleY(f);
		this.caption.setColor(5592405);
		// Divided by the text scale so that the spacing comes out as 2.5 view-scaled units after
		// scaling.
		this.caption.setLetterSpacing(2.5f * baseScale / f);
		this.frame.addChild(this.caption);
		String caption2 = posterEntry.title.toUpperCase();
		this.caption.setText(caption2);
		// center the caption inside the marquee
		this.caption.setX(((160f * baseScale) / 2) - ((this.caption.getTextWidth() * f) / 2));
		this.caption.setY(((baseScale * 20f) / 2) - ((this.caption.getTextHeight() * f) / 2));
	}

	public void drawPoster(float[] colorTransformDay, float[] colorTransformNight, boolean isNight) {
		this.background.setVisible3(!isNight);
		this.backgroundNight.setVisible3(isNight);
		if (isNight) {
			this.backgroundNight.setColorTransform(colorTransformNight);
		} else {
			this.background.setColorTransform(colorTransformDay);
		}
		float[] captionColorTransform = this.caption.getColorTransform();
		VectorUtils.setTint(captionColorTransform, 5592405);
		VectorUtils.concat(captionColorTransform, colorTransformDay);
		this.caption.setColorTransform(captionColorTransform);
	}
}
