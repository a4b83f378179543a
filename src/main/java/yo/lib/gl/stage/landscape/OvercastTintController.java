package yo.lib.gl.stage.landscape;

import app.core.time.YoStageModel;

import app.render.gl.ColorQuad;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class OvercastTintController extends ColorQuad {
	private final LandscapeView landscape;
	private EventListener overcastListener = (EventListener<Event>) event -> OvercastTintController.this.updateTint();

	public OvercastTintController(LandscapeView landscape) {
		this.landscape = landscape;
	}

	private void updateTint() {
		YoStageModel stage = this.landscape.getStageModel();
		int value = 0;
		// When the sky is overcast the model's overcast tint is used; otherwise the sky colour is
		// taken with 255 as the argument to getColor.
		if (stage.getWeather().sky.isOvercast()) {
			value = stage.tint.overcastColor;
		} else {
			value = this.landscape.getSkyTransform().getColor(255);
		}
		this.setColor(value);
	}

	@Override
	protected void onStageAdded() {
		YoStageModel stage = this.landscape.getStageModel();
		// Subscribes only while on stage, and refreshes the tint at once so it does not wait for
		// the next change.
		stage.changeEvents.add(this.overcastListener);
		this.updateTint();
	}

	@Override
	protected void onStageRemoved() {
		YoStageModel stage = this.landscape.getStageModel();
		stage.changeEvents.remove(this.overcastListener);
	}
}
