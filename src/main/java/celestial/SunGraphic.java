/*
 * Sun display container holding two centred sprites from the sky atlas: a disc drawn at half scale
 * and a crown above it. SunBox positions and scales the container, rescales the crown and sets
 * both colour transforms through the getters.
 */
package celestial;

import app.render.gl.TextureDisplayObject;

import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class SunGraphic extends DisplayObjectContainer {
	private TextureDisplayObject sunSprite;
	private TextureDisplayObject crownSprite;
	
	public SunGraphic(TextureAtlas atlas) {
		this.name = "Sun";
		
		sunSprite = new TextureDisplayObject(atlas.getRegion("moon_back"));
		sunSprite.setPivotX(sunSprite.getScaledWidth() / 2);
		sunSprite.setPivotY(sunSprite.getScaledHeight() / 2);
		sunSprite.setScaleX(0.5f);
		sunSprite.setScaleY(0.5f);
		addChild(sunSprite);
		
		crownSprite = new TextureDisplayObject(atlas.getRegion("crown"));
		crownSprite.setPivotX(crownSprite.getScaledWidth() / 2);
		crownSprite.setPivotY(crownSprite.getScaledHeight() / 2);
		addChild(crownSprite);
	}
	
	public TextureDisplayObject getSunSprite() {
		return sunSprite;
	}
	
	public TextureDisplayObject getCrownSprite() {
		return crownSprite;
	}
}
