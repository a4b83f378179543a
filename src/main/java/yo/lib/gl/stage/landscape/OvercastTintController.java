/*
 * Tints a colour quad to match the sky: while on stage it listens to the stage model's change
 * events and recomputes the colour on each one.
 */
package yo.lib.gl.stage.landscape;

import app.sky.model.SkyModel;
import kit.core.color.ColorUtil;
import app.core.time.YoStageModel;

import app.render.gl.ColorQuad;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class OvercastTintController extends ColorQuad {
	private final LandscapeView landscape;
	/**
	 * Any change event, whatever it carries, triggers a full recompute.
	 */
	private EventListener overcastListener = (EventListener<Event>) event -> OvercastTintController.this.updateTint();

	public OvercastTintController(LandscapeView landscape) {
		this.landscape = landscape;
	}

	private void updateTint() {
		YoStageModel stage = this.landscape.getStageModel();
		int value = 0;
		// When the sky is overcast the overcast colour (the sky's bottom colour under the clouds) is
		// used; otherwise the mist gradient's colour at ratio 255.
		if (stage.getWeather().sky.isOvercast()) {
			value = ColorUtil.multiply(SkyModel.dayColorBottom, stage.light.getCloudColor());
		} else {
			value = this.landscape.getSkyModel().getColorForRatio(255);
		}
		this.setColor(value);
	}

	@Override
	protected void onStageAdded() {
		YoStageModel stage = this.landscape.getStageModel();
		stage.changeEvents.add(this.overcastListener);
		// The colour is set at once, so it is right before the first change arrives.
		this.updateTint();
	}

	@Override
	protected void onStageRemoved() {
		YoStageModel stage = this.landscape.getStageModel();
		// Removed when the quad leaves the stage, so the model stops reaching it.
		stage.changeEvents.remove(this.overcastListener);
	}
}
