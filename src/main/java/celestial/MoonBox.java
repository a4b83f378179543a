/*
 * Draws the moon in the sky scene. Full or stage-level sky model changes invalidate the box, and
 * validation then updates a MoonGraphic: its position, scale, tint, phase frame and rotation. It
 * then fades the moon's body by how bright the mist is at the moon's height. The graphic is
 * created the first time the box goes on stage, and updateMoon dereferences it unconditionally.
 * mistHit and sunPoint are scratch objects reused on every update.
 */
package celestial;

import app.sky.scene.SkyChildSprite;
import app.sky.scene.SkyScene;
import app.sky.model.SkyModel;
import app.sky.model.SkyModelDelta;

import engine.core.color.ColorAlpha;
import kit.core.color.ColorUtil;
import rs.lib.mp.event.DataEvent;

import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.Point;

public class MoonBox extends SkyChildSprite {
	private ColorAlpha mistHit = new ColorAlpha();
	/**
	 * Mist brightness thresholds for the moon fade: below fadeStart the moon is fully opaque, and
	 * at or above fadeEnd it is hidden.
	 */
	private static float fadeEnd = .6f;
	private static float fadeStart = .05f;
	
	private MoonGraphic moonGraphic;
	private float moonAlpha;
	private Point sunPoint = new Point();
	
	public MoonBox(SkyScene scene) {
		super(scene);
		this.name = "moonBox";
	}
	
	/**
	 * Reads the mist colour at the screen y of the moon's altitude and takes its brightness.
	 * Brightness between the thresholds maps linearly to alpha, e.g. 0.325 gives 1 - 0.275 / 0.55
	 * = 0.5.
	 */
	private float computeMoonAlpha() {
		float moonAlt = getModel().getMoonAltitude();
		float y = getModel().getYForElevation(moonAlt);
		float moonAltitudeCurve = ColorUtil.getBrightness(getModel().getMistColor(y));

		
		float altitude;
		if (moonAltitudeCurve < fadeStart) {
			altitude = 1;
		} else {
			if (moonAltitudeCurve >= fadeEnd) {
				altitude = 0;
			} else {
				altitude = 1 - (moonAltitudeCurve - fadeStart) / (fadeEnd - fadeStart);
			}
		}
		return altitude;
	}
	
	private void updateMoon() {
		boolean isSkyVisible = !getModel().isOvercast();
		// Overcast hides the moon and skips the rest, so moonAlpha keeps its previous value.
		if (!isSkyVisible) {
			moonGraphic.setVisible3(isSkyVisible);
			return;
		}
		
		moonAlpha = computeMoonAlpha();
		boolean isVisible = moonAlpha > 0;
		moonGraphic.setVisible3(isVisible);
		if (!isVisible) return;
		
		getModel().getMoonLocation(sunPoint);
		moonGraphic.setX(sunPoint.getX());
		moonGraphic.setY(sunPoint.getY());
		
		// The scale makes the body sprite's width equal the model's moon height. It is only
		// reapplied when it drifts by more than 0.005.
		float scale =  getModel().getMoonHeight() / moonGraphic.getBodySprite().getScaledWidth();
		if (Math.abs(moonGraphic.getScaleX() - scale) > 0.005) {
			moonGraphic.setScaleX(scale);
			moonGraphic.setScaleY(scale);
		}
		
		moonGraphic.setTint(getModel().getMoonColor());
		moonGraphic.updatePhase((float)this.getStageModel().getAstro().sunMoonState.moonPhase);
		// In the southern hemisphere the whole graphic is turned by pi. The shadow angle is the
		// negated astro moon rotation minus 90 degrees, converted to radians; e.g. rotation 0
		// gives -90 degrees, or -pi/2.
		boolean isSouth = getModel().momentModel.location.getInfo().getEarthPosition().getLatitude() < 0;
		float rotationDegrees = (float)(-getStageModel().getAstro().sunMoonState.moonRotation - 90.0);
		moonGraphic.setRotation(isSouth ? (float)Math.PI : 0);
		moonGraphic.setShadowRotation( (float)(rotationDegrees * Math.PI / 180) );
		
		// The mist colour at the moon's y becomes the border colour with the mist alpha. It stays
		// 0 when there is no hit or the alpha is zero.
		ColorAlpha hit = getModel().getMistCover().getAlphaColor(moonGraphic.getY(), mistHit);
		int moonBorderColor = 0;
		if (hit != null && hit.alpha > 0) moonBorderColor = ColorUtil.withAlpha(hit.color, hit.alpha);
		
		// The stage's colour transform array is filled from white, the mist border colour and
		// moonAlpha, then set on the body sprite.
		float[] transform = getStage().getColorTransform();
		VectorUtils.apply(transform, 0xffffff, moonBorderColor, moonAlpha);
		moonGraphic.getBodySprite().setColorTransform(transform);
	}
	
	@Override
	protected void handleEvent(DataEvent event) {
		SkyModelDelta delta = (SkyModelDelta)event.data;
		// Size-only changes do not invalidate the moon.
		boolean hasChanges =  delta.allChanged || delta.stageDelta != null;
		if (!hasChanges) return;
		invalidate();
	}
	
	@Override
	protected void onValidate() {
		updateMoon();
	}
	
	@Override
	protected void onOnStageChanged(boolean value) {
		// Only stage entry matters: the graphic is built once, and every entry invalidates.
		if (!value) return;
		if (moonGraphic == null) {
			moonGraphic = new MoonGraphic(((SkyScene) scenePart).getSkyAtlas());
			addChild(moonGraphic);
		}
		invalidate();
	}
}
