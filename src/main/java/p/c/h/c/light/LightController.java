/*
 * Tints a display container by the stage's light at a fixed distance. attach stores the container,
 * subscribes to the stage model's change events and colours it at once; after that, only changes
 * flagged all or light recolour it, and detach unsubscribes. Each update has the stage model fill
 * one reused colour transform, for the "light" layer when dark and "ground" otherwise, and hands
 * it to the container.
 */
package p.c.h.c.light;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * Keeps a glowing symbol (the shop's valentine heart) lit like a light source at its distance:
 * tinted by the "light" layer in the dark, by the ground colours by day, following the stage's
 * light changes while attached.
 */
public class LightController {
	public DisplayObjectContainer atlas;
	private final YoStageModel stageModel;
	private final float distance;
	private final float[] colorTransform = VectorUtils.create();
	/**
	 * Kept as one instance in a field so that remove in detach finds the very object attach added.
	 */
	private final EventListener<Event> onStageChange = e -> {
		StageChanges changes = (StageChanges) ((DataEvent) e).data;
		if (changes.all || changes.light) update();
	};

	public LightController(YoStageModel stageModel, float distance) {
		this.stageModel = stageModel;
		this.distance = distance;
	}

	public void attach(DisplayObjectContainer symbol) {
		// Attaching a second container detaches first, so the listener is never registered twice.
		if (atlas != null) detach();
		atlas = symbol;
		stageModel.changeEvents.add(onStageChange);
		update();
	}

	public void detach() {
		stageModel.changeEvents.remove(onStageChange);
		atlas = null;
	}

	private void update() {
		// Stage changes after detach, or before any attach, do nothing.
		if (atlas == null) return;
		stageModel.fillColorForType(colorTransform, distance, stageModel.light.isDark() ? "light" : "ground");
		atlas.setColorTransform(colorTransform);
	}
}
