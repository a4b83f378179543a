/*
 * Ties a LandscapeStage to host preferences, landscape options and the stage's current landscape,
 * leaving stage creation and updates to subclasses. attach() pushes preference values into the
 * stage model and repeats that on every options change. init() starts the stage, installs host
 * button events, follows landscape swaps and, when a landscape model is set, keeps the pan in step
 * with its offset. Model and pan changes are posted to the stage thread. requestSleep and
 * releaseSleep pause and resume play through a counter, and detach() unhooks the listeners and
 * drops the stage.
 */
package yo.host.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.stage.LandscapeStage;
import app.core.time.YoStageModel;

import engine.core.App;
import engine.core.Log2;

import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.ControllerEvents;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.util.ObjectUtil;

import yo.host.Host;
import yo.host.config.Preferences;
import yo.host.landscape.LandscapeSource;
import yo.host.settings.options.LandscapeOptions;
import yo.host.ui.alarm.AlarmListActivity;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeEvent;
import yo.lib.model.repository.Options;

public abstract class YoStageController {
	/**
	 * detach sets this to null; optionsListener checks for that, while init and
	 * applyLandscapeOffset expect it set.
	 */
	protected LandscapeStage stage;
	private LandscapeBase landscape;
	private LandscapeSource landscapeModel;
	protected boolean disposed;
	/**
	 * Set only by init and read only by detach, so optionsListener is removed only after init has
	 * run.
	 */
	private boolean attached;
	private EventListener optionsListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			if (YoStageController.this.stage == null) {
				return;
			}

			YoStageController.this.applyStageSettings();
		}
	};
	private EventListener layoutListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// The pan is applied on the stage thread, not on the thread that raised the change.
			YoStageController.this.stage.getThread().post(() -> {
				YoStageController.this.applyLandscapeOffset();
			});
		}
	};

	private EventListener landscapeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// The old landscape is unhooked before the switch so it no longer reaches
			// hostEventListener; the new one may be null.
			if(YoStageController.this.landscape != null) {
				YoStageController.this.landscape.onHostEvent.remove(YoStageController.this.hostEventListener);
			}

			YoStageController.this.landscape = YoStageController.this.stage.getLandscape();
			if(YoStageController.this.landscape != null) {
				YoStageController.this.landscape.onHostEvent.add(YoStageController.this.hostEventListener);
			}

			YoStageController.this.onLandscapeChanged();
		}
	};

	abstract protected void onLandscapeChanged();

	private EventListener hostEventListener = (EventListener<Event>) (Event event) -> {
		LandscapeEvent e = (LandscapeEvent)event;
		Log2.info("onLandscapeHostEvent(), e.type=" + e.getType());
		Context context = App.getInstance().getContext();
		// Only "openAlarmClock" opens anything; other event types are just logged.
		if (ObjectUtil.equals(e.getType(), "openAlarmClock")) {
			Intent intent = new Intent(context, AlarmListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (!(context instanceof Activity)) {
				// setFlags replaces the earlier flag, so from a non-activity context the intent
				// carries only NEW_TASK, which Android needs to start an activity there.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			context.startActivity(intent);
		}
	};
	/**
	 * Outstanding requestSleep calls minus releaseSleep calls; surplus releases drive it below
	 * zero.
	 */
	private int sleepCounter = 0;

	private void applyStageSettings() {
		// Preferences are read on the calling thread, and the captured values are posted to the
		// stage thread for the model update.
		Preferences prefs = Host.getInstance().getPreferences();
		boolean isGeoMakerOffset = LandscapeOptions.isGeoMakerOffset();
		boolean isMagicParallax = prefs.getBoolean("photo_landscape_magic_parallax") && LandscapeOptions.isParallaxAvailable();
		float fontScale = prefs.getFontScale();
		this.stage.getThread().post(() -> {
			YoStageModel model = YoStageController.this.stage.getModel();
			model.setGeoMakerOffset(isGeoMakerOffset);
			model.setMagicParallax(isMagicParallax);
			model.fontScale = fontScale;
			YoStageController.this.updateStage();
		});
	}

	abstract protected LandscapeStage createStage();

	abstract protected void updateStage();

	private void applyLandscapeOffset() {
		LandscapeSource model = this.landscapeModel;
		Point t = model.getOffset();
		// With panning disabled the pan is reset to zero; with panning on but no landscape it is
		// left as it is.
		if (!this.stage.isPanEnabled()) {
			this.stage.setPan(0.0F, 0.0F);
		} else if (this.stage.hasLandscape()) {
			this.stage.setPan(t.getX(), t.getY());
		}
	}

	public LandscapeStage getStage() {
		return this.stage;
	}

	/**
	 * Returns a new stage from createStage on each call without storing it in stage.
	 */
	public LandscapeStage obtainStage() {
		return this.createStage();
	}

	/**
	 * Does not set attached; only init does.
	 */
	public void attach() {
		this.applyStageSettings();
		Options.getRead().onChange.add(this.optionsListener);
	}

	/**
	 * Sleep requests are counted, and play resumes only when the count returns to 0 or below.
	 * Every requestSleep needs one matching release.
	 */
	public void releaseSleep() {
		if (this.stage != null) {
			this.stage.getThread().flush();
		}
		// Example: two requests take the count 0→1→2 and pause play; the first release gives 1 and
		// keeps play off, the second gives 0 and resumes.
		--this.sleepCounter;
		Log2.info("releaseSleep(), mySleepCounter=" + this.sleepCounter);
		if (this.sleepCounter <= 0) {
			if (this.stage != null) {
				LandscapeStage stage = this.stage;
				stage.setPlay(true);
			} else {
				Log2.error("YoStageController.releaseSleep(), YoStage missing");
			}
		}

	}

	public void requestSleep() {
		// Pauses only while the count is not negative: after a surplus release left it at -1, the
		// next request just brings it to 0 without pausing.
		if(this.sleepCounter >= 0) {
			if (this.stage != null) {
				LandscapeStage stage = this.stage;
				stage.setPlay(false);
			} else {
				Log2.error("YoStageController.requestSleep(), YoStage missing");
			}
		}

		++this.sleepCounter;
		Log2.info("requestSleep(), mySleepCounter=" + this.sleepCounter);
	}

	public void detach() {
		// Marked disposed even when there is no stage to detach.
		this.disposed = true;
		LandscapeStage stage = this.stage;
		if (stage == null) {
			return;
		}

		stage.onLandscapeChange.remove(this.landscapeListener);
		if (this.landscape != null) {
			this.landscape.onHostEvent.remove(this.hostEventListener);
			this.landscape = null;
		}

		if (this.landscapeModel != null) {
			this.landscapeModel.onChange.remove(this.layoutListener);
			this.landscapeModel = null;
		}

		if(this.attached && Options.getRead().onChange.has(this.optionsListener)) {
			Options.getRead().onChange.remove(this.optionsListener);
		}

		this.stage = null;
	}

	public void init() {
		this.attached = true;
		// Requires stage to be set; it is started before the button events and landscape listener
		// are installed.
		this.stage.start();
		DisplayController controller = this.stage.getStage().getController();
		ControllerEvents events = new HostButtonsSkin(controller);
		controller.addEvents(events);
		this.stage.primaryHandler = events.getPrimaryHandler();
		this.stage.secondaryHandler = events.getSecondaryHandler();
		this.stage.onLandscapeChange.add(this.landscapeListener);
		// The landscape model must be set before init; one set later never gets layoutListener
		// from here.
		if(this.landscapeModel != null) {
			this.applyLandscapeOffset();
			this.landscapeModel.onChange.add(this.layoutListener);
		}

	}

	public void setLandscapeModel(LandscapeSource model) {
		this.landscapeModel = model;
	}
}
