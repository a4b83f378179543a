/*
 * Draws a large glow sprite centred on the sun on the landscape stage, and listens to the sky
 * model's dispatcher directly while on stage. Validation hides the glow unless the sun is shown,
 * visible and panning is enabled. It then measures how much of the sun disc the landscape leaves
 * visible. Its scale comes from the alpha gradient at sun elevation. Its colour strength comes
 * from the haze gradient, the visible fraction, the fog colour queried with 4500, and the overcast
 * transition phase. onValidate uses glowSprite unconditionally, so createGlowSprite has to run
 * first.
 */
package celestial;

import app.stage.LandscapeAwareActor;
import app.sky.model.SkyAlphaGradient;
import app.sky.model.SkyHazeGradient;
import app.sky.model.SkyModel;

import engine.core.color.ColorAlpha;
import engine.core.color.MistColorUtil;
import app.render.gl.TextureDisplayObject;

import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.MathUtil;

import yo.lib.gl.stage.landscape.LandscapeView;

public class SunGlowBox extends LandscapeAwareActor {
	private TextureDisplayObject glowSprite;
	/**
	 * Any sky model event invalidates the glow.
	 */
	private EventListener sunListener = (EventListener<Event>) e -> invalidate();
	private ColorAlpha mistColor = new ColorAlpha();
	private Point sunPoint = new Point();
	
	private final LandscapeView parentStage;
	
	public SunGlowBox(LandscapeView parentStage) {
		super(parentStage.getLandscapeStage());
		this.parentStage = parentStage;
	}
	
	@Override
	protected void onValidate() {
		LandscapeView landscape = this.parentStage;
		SkyModel skyModel = landscape.getSkyModel();
		boolean isSunVisible = skyModel.isSunShown() && skyModel.isSunVisible();
		if (isSunVisible) isSunVisible = landscape.isPanEnabled();
		if (!isSunVisible) {
			this.glowSprite.setVisible3(false);
			return;
		}
		
		// The sun point is turned into global coordinates to query visibility, using half the
		// scaled sun size converted by transformDeltaX as the radius. It is then turned back to
		// local coordinates in place for positioning.
		skyModel.getScaledSunLocation(this.sunPoint);
		this.stage.localToGlobal(this.sunPoint, this.sunPoint);
		float sunTouchFraction = 1;
		if (landscape != null) {
			float sunRadHalf = this.transformDeltaX(skyModel.getSunSize() * skyModel.getScale() / 2);
			sunTouchFraction = landscape.getVisibleFraction(this.sunPoint.getX(),
					this.sunPoint.getY(), sunRadHalf);
			isSunVisible = sunTouchFraction > 0;
		}
		this.stage.globalToLocal(this.sunPoint, this.sunPoint);
		float sunX = this.sunPoint.getX();
		float sunY = this.sunPoint.getY();
		float overcastFraction = this.getStageModel().getWeather().sky.getOvercastTransitionPhase();
		// Only an overcast phase of exactly 1 hides the sprite. overcastColorScale is 1 - min(1, 2
		// * phase), so the colour strength is 0 from phase 0.5 onward, and phase 0.25 halves it.
		boolean isGlowVisible = isSunVisible && overcastFraction != 1;
		this.glowSprite.setVisible3(isGlowVisible);
		if (!isGlowVisible) return;
		float sunElevation = skyModel.getSunElevation();
		float sunTouchScale = this.computeGlowScale(sunTouchFraction);
		int glowColor = this.getStageModel().fog.getFogArgb(4500);
		// Takes the alpha byte of the fog colour. A non-zero byte is mapped through the 180 to 255
		// range onto glow alpha 1 down to 0; zero gives full strength.
		int glowAlphaInt = glowColor >> 24 & 255;
		float glowAlpha;
		if (glowAlphaInt > 0) glowAlpha = MathUtil.interpolate((float)glowAlphaInt, 180, 255, 1, 0);
		else glowAlpha = 1;
		
		float overcastColorScale = 1 - Math.min(1, overcastFraction * 2);

		
		// The colour strength is the haze gradient value times 0.8, times the touch scale, the
		// fog-derived alpha and the overcast scale.
		float ungatedColorScale = (Float)SkyHazeGradient.instance.evaluate(sunElevation) * 0.8F * sunTouchScale * glowAlpha;
		float colorScale = ungatedColorScale * overcastColorScale;
		boolean isVisible = colorScale > 0;
		float glowScale = (Float)SkyAlphaGradient.instance.evaluate(sunElevation);
		// Both axes use sky scale × alpha-gradient value × 15.
		this.glowSprite.setScaleX(skyModel.getScale() * glowScale * 15);
		this.glowSprite.setScaleY(glowScale * skyModel.getScale() * 15);
		this.glowSprite.setX(sunX);
		this.glowSprite.setY(sunY);
		ColorAlpha mistColor = this.mistColor;
		// The mist colour is mixed from the sun sky colour, and its alpha is scaled by 1 - 2 *
		// overcast phase, e.g. phase 0.25 halves it.
		MistColorUtil.mix(skyModel.getSunSkyColor(), mistColor);
		mistColor.alpha = mistColor.alpha * (1 - overcastFraction * 2);
		int tintColor = MistColorUtil.toInt(mistColor);
		
		float[] colorTransform = this.getStage().getColorTransform();
		VectorUtils.apply(colorTransform, tintColor, glowColor, colorScale);
		this.glowSprite.setColorTransform(colorTransform);
	}
	
	
	@Override
	protected void onOnStageChanged(boolean value) {
		SkyModel skyModel = this.parentStage.getSkyModel();
		// Removing before adding keeps the listener registered at most once, however often the
		// stage flag is reported.
		skyModel.dispatcher.remove(this.sunListener);
		if (value) skyModel.dispatcher.add(this.sunListener);
	}
	
	public void createGlowSprite() {
		// The glow texture comes from the stage's sky textures and is centred on its pivot. It
		// starts hidden until a validation shows it.
		this.glowSprite = new TextureDisplayObject(this.stage.getTextures().sky.getRegion("glow"));
		this.glowSprite.setPivotX(this.glowSprite.getScaledWidth() / 2);
		this.glowSprite.setPivotY(this.glowSprite.getScaledHeight() / 2);
		DisplayObject glowObject = this.glowSprite;
		if (glowObject == null) return;
		glowObject.setVisible3(false);
		this.addChild(this.glowSprite);
	}
	
	/**
	 * Visible fractions above 0.7 give 1, and lower fractions scale as fraction / 0.7 with a floor
	 * of 0.4 unless they are exactly 0. For example, 0.35 gives 0.5, 0.14 gives 0.4, and 0 stays
	 * 0.
	 */
	private float computeGlowScale(float fraction) {
		float result;
		if (fraction > 0.7) {
			result = 1;
		} else {
			result = fraction / 0.7f;
		}
		if (result != 0 && result < 0.4) result = 0.4f;
		return result;
	}
}
