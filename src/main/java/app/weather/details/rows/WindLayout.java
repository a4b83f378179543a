/*
 * Holds the wind block's three text fields and its compass arrow, and lays them out right-aligned
 * within its width: speed text, then arrow, then the title above the direction text. Their styles
 * come from the host panel's font styles, so those must be set before construction. The arrow
 * starts at a fixed heading until WindRow sets it.
 */
package app.weather.details.rows;

import app.session.ThreadSession;
import app.scene.indicator.CompassView;

import base.core.display.AtlasDisplayObject;
import n.a.text.glyph.TextField;

import rs.lib.gl.view.RsControl;

public class WindLayout extends RsControl {
	public TextField speedText;
	public TextField titleText;
	public TextField directionText;
	public CompassView arrow;
	
	public WindLayout(WeatherDetailsPanel host) {
		speedText = new TextField(host.primaryParent);
		addChild(speedText);
		
		titleText = new TextField(host.valueParent);
		titleText.align = 0;
		addChild(titleText);
		
		directionText = new TextField(host.valueParent);
		directionText.align = 0;
		addChild(directionText);
		
		AtlasDisplayObject atlasView = ThreadSession.current().stage.createSprite("arrow1");
		atlasView.setCachedFrame(1);
		arrow = new CompassView(atlasView);
		arrow.setHeading((float)(Math.PI / 6));
		addChild(arrow);
	}
	
	@Override
	protected void onLayout() {
		float pix = getStage().getStyle().getPixelScale();
		float arrowWidth = arrow.getWidth();
		float speedx = 0;
		float titlex = 0;
		float directionx = 0;
		float freeWidth = getWidth();
		float font = 24 * pix;

		if (speedText.isVisible()) {
			speedx = speedText.getTextWidth();
		}
		if (titleText.isVisible()) {
			titlex = Math.max(titleText.getTextWidth(), font);
			if (arrow.isVisible()) {
				titlex += pix * 3 + arrowWidth;
			}
		}
		if (directionText.isVisible()) {
			directionx = directionText.getTextWidth();
		}
		
		// The start x is what remains after the speed text, a 3-pixel gap and the wider of title
		// and direction; e.g. width 200, speed 40, title 60 and direction 30 at scale 1 give
		// 200-103=97.
		freeWidth -= speedx + 3 * pix + Math.max(titlex, directionx);
		if (speedText.isVisible()) {
			speedText.setX((float)Math.floor(freeWidth));
			speedText.setY((float)Math.floor(pix));
			freeWidth += speedText.getTextWidth() + 2 * pix;
		}
		
		if (arrow.isVisible()) {
			freeWidth += pix;
			arrow.setX((float)Math.floor(freeWidth));
			freeWidth += arrow.getWidth() + 2 * pix;
			arrow.setY((float)Math.floor(pix));
		}

		float titleY = pix;
		if (titleText.isVisible()) {
			titleText.setX((float)Math.floor(freeWidth));
			titleText.setY((float)Math.floor(titleY));
			titleY = titleText.getTextHeight() + pix;
		}
		
		if (speedText.isVisible()) {
			// When the speed shows, the direction text starts 3 pixels after it, below the arrow
			// and title; otherwise it stays aligned with the title.
			freeWidth = speedText.getX() + speedText.getTextWidth() + 3 * pix;
		}
		if (directionText.isVisible()) {
			directionText.setX((float)Math.floor(freeWidth));
			directionText.setY((float)Math.floor(titleY));
			directionText.getTextHeight();
		}
		
		// The height is fixed at 24 scaled pixels, whatever the content.
		float h = 24 * pix;
		setHeight(h);
	}
}
