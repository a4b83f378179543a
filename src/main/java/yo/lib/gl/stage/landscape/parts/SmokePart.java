/*
 * Runs a smoke emitter that puffs only during randomized daily time windows, shaped by wind and
 * temperature. doStart builds three random on/off windows, a TimeSchedule that tracks the stage
 * moment across them, and the emitter. doStart must therefore run before doAttach, which adds the
 * emitter and subscribes to schedule changes. updateSmoke passes temperature, wind and light color
 * to the emitter. updateEmission then starts or stops the emitter's timer from needsEmission.
 */
package yo.lib.gl.stage.landscape.parts;

import rs.lib.mp.Debug;

import java.util.ArrayList;
import java.util.List;

import engine.core.Log2;

import app.smoke.SmokeDefault;
import app.core.time.StageChanges;

import rs.lib.gl.sprite.SpriteTree;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.TimeSchedule;
import rs.lib.time.TimeScheduleEntry;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;

import yo.lib.gl.stage.landscape.LandscapePart;

public class SmokePart extends LandscapePart {
	/**
	 * Static flag for every instance: it forces emission and a temperature of -20.
	 */
	public static boolean forceCold = false;
	private SmokeDefault smokeEmitter;
	private List<TimeScheduleEntry> smokeTimes;
	private TimeSchedule momentTracker;
	private EventListener momentListener;
	private float offsetX = 0.0F;
	private float offsetY = 0.0F;
	/**
	 * Value passed to fillColor when tinting the emitter.
	 */
	private float colorOpacity;

	public SmokePart(float opacity) {
		this(opacity, "smoke");
	}

	public SmokePart(float opacity, String name) {
		super(name);
		// Each schedule change re-evaluates whether the emitter should run.
		this.momentListener = (EventListener<Event>)(event) -> {
			this.updateEmission();
		};
		this.offsetX = 0.0F;
		this.offsetY = 0.0F;
		this.colorOpacity = 1000.0F;
		this.colorOpacity = opacity;
	}

	private boolean needsEmission() {
		// && binds tighter than ||, so this reads (playing and "on") or forceCold or debug; for
		// example, a paused part with forceCold still emits.
		return this.isPlay() && ObjectUtil.equal(this.momentTracker.getValue(), "on") || forceCold || Debug.isDebug;
	}

	private void createSmokeTimes() {
		this.smokeTimes = new ArrayList();
		// Morning window: it starts between 7 and 9 and ends between start + 0.5 and 10; a start
		// of 8.2 gives an end in [8.7, 10].
		float t1 = RandomUtil.range(7.0F, 9.0F);
		float t2 = RandomUtil.range(t1 + 0.5F, 10.0F);
		this.smokeTimes.add(new TimeScheduleEntry(t1, "on"));
		this.smokeTimes.add(new TimeScheduleEntry(t2, "off"));
		// Afternoon window: it starts between 13 and 15 and ends by 16.
		t1 = RandomUtil.range(13.0F, 15.0F);
		t2 = RandomUtil.range(t1 + 0.5F, 16.0F);
		this.smokeTimes.add(new TimeScheduleEntry(t1, "on"));
		this.smokeTimes.add(new TimeScheduleEntry(t2, "off"));
		// Evening window: it starts between 17 and 21 and ends by 23.
		t1 = RandomUtil.range(17.0F, 21.0F);
		t2 = RandomUtil.range(t1 + 0.5F, 23.0F);
		this.smokeTimes.add(new TimeScheduleEntry(t1, "on"));
		this.smokeTimes.add(new TimeScheduleEntry(t2, "off"));
	}

	private void updateSmoke() {
		float v = this.stageModel.getSignedWindSpeed();
		// Missing wind counts as calm, and missing temperature defaults to 10.
		if (Float.isNaN(v)) {
			v = 0.0F;
		}

		float t = this.stageModel.getWeather().temperature.getValue();
		if (Float.isNaN(t)) {
			t = 10.0F;
		}

		if (forceCold) {
			t = -20.0F;
		}

		this.smokeEmitter.setTemperature(t);
		this.updateColor();
		// The target wind is updated only when it differs from the current one.
		if (this.smokeEmitter.getTargetWind() != v) {
			this.smokeEmitter.setTargetWind(v);
			this.smokeEmitter.isTimerRunning();
		}

		this.updateEmission();
	}

	private void updateColor() {
		float[] cx = this.smokeEmitter.getColorTransform();
		this.stageModel.fillColor(cx, this.colorOpacity);
		this.smokeEmitter.applyColorTransform();
	}

	private void updateEmission() {
		boolean emit = this.needsEmission();
		// No-op when the timer's running state already matches the wanted state.
		if (this.smokeEmitter.isTimerRunning() == emit) {
			return;
		}

		if (!emit) {
			// Stopping recycles the existing puffs; starting saturates the emitter before the
			// timer runs.
			this.smokeEmitter.recyclePuffs();
		}

		if (emit) {
			this.smokeEmitter.saturate();
		}

		this.smokeEmitter.setTimerRunning(emit);
	}

	@Override
	protected void doPlay(boolean play) {
		this.updateEmission();
	}

	@Override
	protected void doAttach() {
		this.getContainer().addChild(this.smokeEmitter);
		this.momentTracker.onChange.add(this.momentListener);
		this.updateSmoke();
	}

	@Override
	protected void doDetach() {
		this.getContainer().removeChild(this.smokeEmitter);
		this.momentTracker.onChange.remove(this.momentListener);
	}

	@Override
	protected void doDispose() {
		// If the part never started, doStart built no tracker or emitter, so there is nothing to
		// dispose.
		if (!this.started) {
			return;
		}

		this.momentTracker.dispose();
		this.smokeEmitter.dispose();
		this.smokeEmitter = null;
	}

	@Override
	protected void doStart() {
		// Existing times are kept, so a restart keeps the same windows.
		if (this.smokeTimes == null) {
			this.createSmokeTimes();
		}

		this.momentTracker = new TimeSchedule();
		this.momentTracker.setEntries(this.smokeTimes);
		this.momentTracker.setMoment(this.getStageModel().model.moment);
		SpriteTree tree = this.getYostage().getTextures().landscapeShare.getSpriteTree();
		SmokeDefault smoke = new SmokeDefault(tree.getTextures("Puff2"));
		smoke.alignToWind = false;
		float ts = this.getViewScale();
		// Offsets are scaled by the view scale here, as they are in setOffset below.
		smoke.setX(this.offsetX * ts);
		smoke.setY(this.offsetY * ts);
		this.smokeEmitter = smoke;
	}

	@Override
	protected void onUpdate(StageChanges changes) {
		this.stageModel.getSignedWindSpeed();
		// A light-only change just recolors, while weather or full changes run the whole smoke
		// update.
		if (!changes.all && !changes.weather) {
			if (changes.light) {
				this.updateColor();
			}

		} else {
			this.updateSmoke();
		}
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// Only an attached part moves the emitter right away; otherwise the values are stored for
		// doStart to scale.
		if (this.attached) {
			float ts = this.getViewScale();
			this.smokeEmitter.setX(offsetX * ts);
			this.smokeEmitter.setY(offsetY * ts);
		}
	}
}
