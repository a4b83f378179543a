/*
 * A tweened display object tied to a LandscapeView, reading its scale, model and weather through
 * that view. While on stage it listens to the stage model's visibility events, plays only when the
 * model is not hidden, and runs on the model's ticker. Removal from stage stops play, unsubscribes
 * and detaches the clock.
 */
package yo.lib.gl.stage.landscape;

import app.core.time.YoStageModel;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Ticker;

import yo.lib.model.weather.model.MomentWeather;

public class LandscapeWeatherLayer extends TweenedDisplayObject {
	public LandscapeView landscapeView;
	private final EventListener<Event> momentListener;

	public LandscapeWeatherLayer(LandscapeView landscapeView, DisplayObject actor) {
		super(actor);
		this.landscapeView = landscapeView;
		this.momentListener = new EventListener<Event>() {
			@Override
			public void onEvent(Event it) {
				// A disposed layer ignores visibility events.
				if (LandscapeWeatherLayer.this.isDisposed()) {
					return;
				}
				handlePlayChange(LandscapeWeatherLayer.this);
			}
		};
	}

	private final void updatePlay() {
		setPlay(!this.landscapeView.getStageModel().isHidden());
	}

	public static final void handlePlayChange(LandscapeWeatherLayer l) {
		l.updatePlay();
	}

	public final float getVectorScale() {
		return this.landscapeView.getViewScale();
	}

	public final YoStageModel getModel() {
		return this.landscapeView.getStageModel();
	}

	public MomentWeather getMomentWeather() {
		return this.landscapeView.getStageModel().getWeather();
	}

	@Override
	protected void onStageAdded() {
		super.onStageAdded();
		setPlay(!getModel().isHidden());
		YoStageModel model = this.landscapeView.getStageModel();
		model.visibilityEvents.add(this.momentListener);
		setClock(model.ticker);
	}

	@Override
	protected void onStageRemoved() {
		// Play stops and the listener is removed before the base class handles the removal.
		LandscapeView landscapeView = this.landscapeView;
		setPlay(false);
		landscapeView.getStageModel().visibilityEvents.remove(this.momentListener);
		setClock((Ticker) null);
		super.onStageRemoved();
	}
}
