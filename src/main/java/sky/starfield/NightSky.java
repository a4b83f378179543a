/*
 * Draws the night sky layer: a StarSheet of blinking stars and a ShootingStarField, both children
 * of this sprite. Sky model events, stage entry and validation drive updateStars. Under overcast
 * it hides the sheet; otherwise it sets star opacity from sun elevation and mist. The sheet's
 * enabled flag and effectiveVisible field follow this sprite's stage and visibility state.
 */
package sky.starfield;

import app.sky.scene.ScenePart;
import app.sky.scene.SkyChildSprite;
import app.sky.model.SkyModelDelta;
import app.core.time.StageChanges;

import engine.core.Config;
import engine.core.color.ColorAlpha;
import rs.lib.mp.event.DataEvent;

public class NightSky extends SkyChildSprite {

private float nightFactor = 1;
public ShootingStarField shootingStars;
private ColorAlpha transform = new ColorAlpha();
private StarSheet starSheet = new StarSheet();

public NightSky(ScenePart sceneParent) {
	super(sceneParent);

	starSheet.setTexture(sceneParent.getLandscapeStage().getTextures().starTexture.getTexture());

	scenePart.getModel();
	if (Config.lowPerformance) {
		starSheet.setSpawnDensity(0.5f);
	}
	// The sheet starts hidden; updateStars makes it visible once the night factor and sky state
	// allow it.
	starSheet.setVisible3(false);
	starSheet.setEnabled(isOnStage());
	starSheet.effectiveVisible = isVisibleSelf();

	addChild(starSheet);

	shootingStars = new ShootingStarField(scenePart);
	addChild(shootingStars);
}

/**
 * Maps sun elevation linearly to 0..1 between +1 and -15; an elevation of -7 gives (1 + 7) / 16 =
 * 0.5.
 */
private float computeNightFactor () {
	float value = (float)getModel().momentModel.astro.sunMoonState.sunPosition.elevation;
	if (value >= 1) {
		return 0;
	}

	if (value <= -15) {
		return 1;
	}

	return (float)(1 - value) * 1 / 16;
}

private void updateStars() {
	boolean isVisible = ! getModel().isOvercast();
	if (!isVisible) {
		starSheet.setVisible3(isVisible);

		return;
	}

	updateNightFactor();
	isVisible = nightFactor > 0;
	starSheet.setVisible3(isVisible);
	shootingStars.setVisible3(isVisible);

	if (!isVisible) return;

	updateStarAlpha();
}

private void updateNightFactor() {
	nightFactor = computeNightFactor();
}

/**
 * Star alpha is the clear share of the mist at this sprite's height times the night factor; mist
 * alpha 0.25 and night factor 0.5 give 0.75 * 0.5 = 0.375.
 */
private void updateStarAlpha() {
	// take into account shade between stars and horizon
	float height = getHeight();
	if (Float.isNaN(height)) return;

	ColorAlpha sample = getModel().getMistCover().getAlphaColor(height, transform);
	float alpha = 1 - sample.alpha;

	starSheet.setAlpha(alpha * nightFactor);
}

@Override
protected void handleEvent (DataEvent event) {
	if (!isOnStage()) return;

	SkyModelDelta delta = (SkyModelDelta)event.data;
	// Mist and full changes affect alpha directly; otherwise only a light change in the stage
	// delta reruns the update.
	if (delta.allChanged || delta.mistChanged) {
		updateStars();
		return;
	}

	StageChanges stageDelta = delta.stageDelta;
	if (stageDelta != null) {
		if (stageDelta.light) {
			updateStars();
		}
	}
}

@Override
protected void onBeforeValidate() {
	stretchChildren();

	// Star vertices lie at y from -height up to 0, so placing the sheet at y = height brings them
	// inside this sprite's 0..height span.
	starSheet.setY(getHeight());
	starSheet.setSize((int)getWidth(), (int)getHeight());
}

@Override
protected void onDispose() {
	super.onDispose();
	if (!starSheet.isDisposed()) starSheet.dispose();
}

@Override
protected void onEffectiveVisibleChanged(boolean value) {
	starSheet.effectiveVisible = value;
}

@Override
protected void onOnStageChanged(boolean value) {
	if (isDisposed()) return;
	starSheet.setEnabled(value);

	if (value) updateStars();
}

}
