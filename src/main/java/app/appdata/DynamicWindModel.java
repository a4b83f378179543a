/*
 * Drives an animated wind speed from the stage model's weather. Once a stage model is attached,
 * each change event flagged as all or weather recomputes the generator's target, range and curve
 * from the mean and gust speeds. Each value the generator emits is re-dispatched through
 * windChanged, and getSpeed reads the latest one.
 */
package app.appdata;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import engine.core.Log2;
import rs.lib.mp.event.Signal;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class DynamicWindModel {
	public Signal windChanged = new Signal();
	private YoStageModel stageModel;
	private WindSpeedGenerator generator;
	private EventListener windListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			DataEvent event = (DataEvent)e;
			if (stageModel == null) {
				return;
			}
			
			StageChanges changes = (StageChanges)event.data;
			if (changes.all || changes.weather) {
				applyWind();
			}
		}
	};
	
	private EventListener gustListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			windChanged.dispatch(null);
		}
	};
	
	public DynamicWindModel() {
		generator = new WindSpeedGenerator();
		// 5 updates per second, which is one tick every 200 ms at a time scale of 1.
		generator.setFrequency(5);
		generator.valueChanged.add(gustListener);
	}
	
	private void applyWind() {
		YoStageModel model = stageModel;
		if (model == null) {
			return;
		}
		
		float wind = model.getSignedWindSpeed();
		if (Float.isNaN(wind)) {
			wind = 0;
		}
		
		float gustWind = model.model.weather.wind.gustsSpeed.getValue();
		if (Float.isNaN(gustWind)) {
			gustWind = 0;
		}
		
		// Example: wind 5 with gusts 8 gives range 3; wind 5 with gusts 4 gives 20% of 5, a range
		// of 1.
		float range = Math.abs(wind * 0.2f);
		if (Math.abs(gustWind) > Math.abs(wind)) {
			range = Math.abs(gustWind) - Math.abs(wind);
		}
		
		float speed = Math.abs(wind / 1);
		// There is no linear term, so motion toward each new target starts slow and accelerates:
		// at wind -4 the value moves 2 after one second.
		WindSpeedGenerator.QuadraticCurve curve = new WindSpeedGenerator.QuadraticCurve(0 * speed, speed);
		generator.setRange(range);
		generator.setCurve(curve);
		generator.setTarget(wind);
	}
	
	
	public void dispose() {
		WindSpeedGenerator myGenerator = generator;
		// A second dispose finds generator null and only logs a warning.
		if (myGenerator == null) {
			Log2.warning("DynamicWindModel.dispose(), myGenerator instanceof null, skipped");
			return;
		}
		
		myGenerator.valueChanged.remove(gustListener);
		generator.dispose();
		generator = null;
		
		YoStageModel model = stageModel;
		if (model == null) {
			return;
		}
		
		model.changeEvents.remove(windListener);
		stageModel = null;
	}
	
	public float getSpeed() {
		return generator.getValue();
	}
	
	public void setStageModel(YoStageModel value) {
		// A different model can be set only after the current one has been cleared with null.
		if (stageModel != null && value != null) {
			Log2.warning("DynamicWindModel, stageModel is already set");
			return;
		}
		
		if (stageModel == value) {
			return;
		}
		
		if (stageModel != null) {
			stageModel.changeEvents.remove(windListener);
		}
		
		stageModel = value;
		
		if (value != null) {
			value.changeEvents.add(windListener);
		}
		
		if (value == null) {
			return;
		}
		
		applyWind();
		
	}
	
	public void setPlay(boolean play) {
		generator.setEnabled(play);
	}

}
