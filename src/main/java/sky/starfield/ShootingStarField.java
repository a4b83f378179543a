/*
 * Spawns shooting stars at random intervals and keeps the list of stars in flight. Spawning runs
 * while the field is effectively visible and its tick listener is attached on stage. Each tick
 * creates a ShootingStar, which registers itself through addStar, and then rearms the timer. Each
 * star calls removeStar when it finishes.
 */
package sky.starfield;

import java.util.ArrayList;

import app.sky.scene.ScenePart;
import app.sky.scene.SkyChildSprite;

import lib.core.FloatRange;
import engine.core.Log2;
import engine.core.color.ColorAlpha;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.RandomUtil;

public class ShootingStarField extends SkyChildSprite {

private EventListener<Event> tickListener = event -> {
	spawnStar();
	scheduleNextSpawn();
};
public float starScale = 1f;
private ColorAlpha colorBuffer = new ColorAlpha();
private ArrayList<ShootingStar> stars = new ArrayList();
private Timer spawnTimer = new Timer(1000);

public ShootingStarField(ScenePart sceneParent) {
	super(sceneParent);
}

private void scheduleNextSpawn() {
	// Usually 10 to 40 seconds (25.3 gives 25300 ms); with a 1% chance it is a 0 to 200 ms burst
	// instead.
	long delayMs = (long) (RandomUtil.inRange(new FloatRange(10, 40)) * 1000);
	if (Math.random() < 0.01) {
		delayMs = (long) RandomUtil.inRange(new FloatRange(0, 200));
	}

	spawnTimer.setDelay(delayMs);
	spawnTimer.start();
}

@Override
protected void onBeforeDispose() {
	// each finished star removes itself from the list
	for (int i = stars.size() ; i > 0; i--) {
		// The count is taken once up front, and index 0 is always the next live star because
		// finish() shrinks the list.
		stars.get(0).finish();
	}
}

void addStar(ShootingStar star) {
	float height = getHeight();
	ColorAlpha sample = getModel().getMistCover().getAlphaColor(height, colorBuffer);
	// New stars take the clear share of the mist at the field's height as their alpha.
	float alpha = 1 - sample.alpha;
	star.setAlpha(alpha);
	star.setScaleX(starScale);
	star.setScaleY(starScale);
	stars.add(star);
}

void removeStar(ShootingStar star) {
	int index = stars.indexOf(star);
	if (index == -1) {
		Log2.error("Star not found");
		return;
	}

	stars.remove(index);
}

@Override
protected void onEffectiveVisibleChanged(boolean value) {
	if (spawnTimer.isRunning() == value) return;
	spawnTimer.setRunning(value);
}

@Override
protected void onOnStageChanged(boolean value) {
	if (value) spawnTimer.getOnTick().add(tickListener); else spawnTimer.getOnTick().remove(tickListener);
}

public void spawnStar () {
	ShootingStar s = new ShootingStar(this);
	s.start();
}

}
