/*
 * Owns the moment switcher built from a moment view and a temperature indicator, and animates it
 * between its primary-shown and hidden states. A toggle from the switcher starts a timer. Each
 * tick advances animationProgress, eases it and passes it through setProgress to the switcher and,
 * in compact mode, to two side MoveAnimators. A drag calls prepareAnimation and setProgress
 * directly, and endDrag commits the state, which applyAnimationState decides by progress above
 * 0.5. Listeners on options, stage, model and view keep visibility and the moment text current,
 * and dispose removes them.
 */
package app.host;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.HashMap;
import java.util.Map;

import engine.core.App;
import engine.core.Config;
import core.app.animation.MoveAnimator;

import app.forecast.ui.StageScreen;
import app.scene.indicator.MomentTextView;
import app.scene.indicator.TemperatureIndicator;
import app.scene.indicator.TimeIndicatorView;
import app.moment.view.MomentBaseView;
import app.moment.view.MomentSwitcher;

import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.Analytics;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.platform.Platform;
import rs.lib.mp.time.TimeRange;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;

import rs.lib.mp.network.platform.http.config.Connectivity;
import yo.host.settings.options.LandscapeOptions;
import yo.host.settings.prefs.SoundPlayer;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.repository.Options;

/**
 * Creates the moment switcher and animates it between its states.
 * Holds momentModel, view, indicator and the switcher.
 */
public class InspectorController {
    private StageScreen screen;
    private MomentBaseView view;
    private MomentSwitcher switcher;
    private MomentModel momentModel;
    private TemperatureIndicator indicator;
	/**
	 * True from setupAnimators until applyAnimationState. It stays true during a drag, when no
	 * timer runs.
	 */
	private boolean animating;
	private EventListener<Event> layoutListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			view.getLayout().initSignal.add(initListener);
            updateMomentText();
		}
	};
	private EventListener optionsListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            screen.getGlThread().post(() -> {
                updateVisibility(false);
                indicator.setEnabled(!LandscapeOptions.isIndicatorOff());
                return null;
            });
        }
    };

	private EventListener stageListener = e -> updateMomentText();
    private EventListener weatherListener = e -> updateVisibility(false);

	private EventListener initListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			switcher.onPanelsInitialized();
		}
	};

	private EventListener toggleListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
            // An animation prepared for a drag with no running timer ignores toggles, while a
            // timed one may be reversed.
            if (animating && !timerRunning) {
                return;
            }

            if (!Connectivity.isOnline()) {
                screen.getHud().showNoConnection();
                return;
            }

			// Mid-animation the new target is the opposite of the current target, so a second tap
			// reverses direction instead of reading the switcher state.
			boolean visible = !switcher.isPrimaryActive();
			if (animating) {
				visible = !targetState;
			}

			userToggled = true;
			animateTo(visible);
		}
	};

	private EventListener sceneListener = e -> {
        App.getInstance().mainThread.post(() -> {
            SoundPlayer.onSwipe();
            return null;
        });
    };

	private EventListener frameListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
            long now = System.currentTimeMillis();
            long dt = now - lastFrameTime;
            lastFrameTime = now;
            // animationSpeed is progress per millisecond. At 0.004 a full sweep takes 250 ms and a
            // 16 ms frame adds 0.064. Its sign sets the direction.
            animationProgress += animationSpeed * dt;
            float progress = animationSpeed;
			boolean stop = false;
			// The direction decides which bound ends the animation, and overshoot is clamped so
			// the last frame lands exactly on 0 or 1.
			if (progress > 0) {
				if (animationProgress > 1) {
                    animationProgress = 1;
                    stop = true;
                }
			} else {
				if (animationProgress < 0) {
                    animationProgress = 0;
                    stop = true;
                }
			}

			// The interpolator eases the linear progress, so setProgress and the later 0.5
			// threshold see the eased value.
			float y = interpolator.getInterpolation(animationProgress);
			setProgress(y);
			if (stop) {
				onAnimationEnd();
			}
		}

	};
	private float progress = 0;
	private Timer timer;

	// set when the user toggled the switcher, cleared when the animation ends
	private boolean userToggled = false;

	private boolean timerRunning = false;

	private long lastFrameTime;

	private float animationProgress = 0;

	private float animationSpeed = 0.004f;
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();

	/**
	 * The state the current animation heads toward; true means the primary panel is shown.
	 */
	private boolean targetState;

	private MoveAnimator landscapeAnimator;

	private MoveAnimator photoAnimator;

	public InspectorController(StageScreen screen) {
		this.screen = screen;
	}

    /**
     * Marks the animation as running toward state. Only in compact mode does it build animators
     * for the side views; otherwise both stay null and setProgress moves just the switcher.
     */
    private void setupAnimators(boolean state) {
		animating = true;
		targetState = state;

		landscapeAnimator = null;
		photoAnimator = null;

		switcher.setShowPrimary(state);
		
		float y = switcher.getStage().getDisplayController().getScale();
		
		if (Config.compactMode) {
		    TimeIndicatorView timeIndicator = screen.getTimeIndicatorController().getView();
		    landscapeAnimator = new MoveAnimator(timeIndicator);
		    landscapeAnimator.setFrom(screen.padding, timeIndicator.getY());
		    // The time indicator slides from the screen padding to fully off the left edge, plus a
		    // 30-unit gap scaled by the display scale.
		    landscapeAnimator.setTo(-timeIndicator.getWidth() - 30 * y, timeIndicator.getY());
		    
            ButtonView liveButtonView = screen.getLiveButtonController().getButton();
            // The live button moves only when it exists and is visible. It goes from below the
            // time indicator (on tablets, below the switcher and indicator) up to just below the
            // mute button.
            if (liveButtonView != null && liveButtonView.isVisible()) {
                photoAnimator = new MoveAnimator(liveButtonView);
                float timeIndicatorToLiveButtonGap = timeIndicator.getY() + timeIndicator.getHeight() + screen.padding;
                if (Platform.isTablet) {
                    timeIndicatorToLiveButtonGap = getSwitcher().getY() + indicator.getHeight() + screen.padding + y * 15;
                }
                photoAnimator.setFrom(liveButtonView.getX(), timeIndicatorToLiveButtonGap);
                
                RsControl muteButton = switcher.getMuteButton();
                photoAnimator.setTo(liveButtonView.getX(), switcher.getY() + muteButton.getHeight() + screen.padding);
            }
        }
		
	}

	private void updateVisibility(boolean clear) {
		// The non-short-circuit & makes both checks always run. In compact mode the switcher is
		// also shown only over a photo landscape.
		boolean visible = Connectivity.isOnline() & SoundPlayer.isAvailable();
		
		Boolean isPhotoLandscape = screen.yostage.isPhotoLandscape(); 
		if (Config.compactMode) {
		    visible = visible && isPhotoLandscape;
		}
		
		if (switcher.isPrimaryActive() == visible) {
			return;
		}
		// The primary panel is enabled here only on the first call (clear) or in compact mode.
		// clear also snaps progress to 1 or 0 without animating.
		if (clear || Config.compactMode) {
            switcher.setPrimaryEnabled(visible);
            if (clear) {
				setProgress((visible) ? 1 : 0);
			}
		}
		screen.invalidateLayout();
		screen.validateLayout();
	}

	private void onAnimationEnd() {
		stopTimer();
        applyAnimationState();
		commitUserToggle();
	}

	/**
	 * Runs only after a user toggle, so drag ends and other animations do not post the open state.
	 * It uses the same 0.5 threshold as applyAnimationState.
	 */
	private void commitUserToggle() {
		if (!userToggled) {
			return;
		}
		userToggled = false;

		final boolean playWooHoo = this.progress > 0.5f;

		App.getInstance().mainThread.post(() -> {
			SoundPlayer.setOpen(playWooHoo);
			return null;
		});
	}

	private void stopTimer() {
		// Returns at once when no timer runs. The tick listener is removed so a later animateTo
		// can add it again without a duplicate.
		if (!timerRunning) {
			return;
		}

		timer.stop();
		timer.getTickSignal().remove(this.frameListener);

		timerRunning = false;
	}

	private void updateMomentText() {
        MomentTextView momentText = view.getMomentTextView();
        if (momentText == null) {
            return;
        }

        // the forecast reaches the current moment
        boolean hasForecast = false;
        // The forecast counts as reaching the moment when the moment's local time is not after
        // the local end of the long-term range. A null range means no forecast.
        TimeRange rangeGmt = momentModel.location.weather.forecast.getLongTermGmtRange();
        if (rangeGmt != null) {
            long hourLocalTime = TimeUtil.toLocalTime(rangeGmt.end, momentModel.moment.getTimeZone());
            hasForecast = TimeUtil.compare(momentModel.moment.getLocalTime(), hourLocalTime, true) <= 0;
        }

        // Forecast text shows in view mode 2 or when the forecast covers the moment. The text is
        // interactive only in mode 0.
        boolean show = screen.getViewMode() == 2 | hasForecast;

        momentText.setShowForecast(show);
        momentText.setForecastHighlight(show);
        momentText.setEnabled(screen.getViewMode() == 0);
    }

    public TemperatureIndicator getIndicator() {
		return indicator;
	}

    public MomentSwitcher getSwitcher() {
		return switcher;
	}

    /**
     * True if the inspector is animating
     */
	public boolean isAnimating() {
		return this.animating;
	}

	/**
	 * Requires createSwitcher to have run, since it reads the view without the null check that
	 * update has.
	 */
	public void refresh() {
    
        updateMomentText();
	}

	/** Does nothing until the switcher is created. */
	public void update() {
		if (view != null) updateMomentText();
	}

	public TemperatureIndicator getTemperatureIndicator() {
		return indicator;
	}

	/** Starts a drag toward the given state. */
	public void beginDrag(boolean state) {
		prepareAnimation(state);
	}

	/** Ends a drag at the state its progress reached. */
	public void endDrag() {
		finishAnimation();
	}

	/**
	 * Applies the state reached by the animation to the switcher
	 */
	public void applyAnimationState() {
		this.animating = false;

        // Progress above 0.5 expands; exactly 0.5 collapses.
        boolean expanded = progress > 0.5f;
        switcher.setPrimaryEnabled(expanded);
        switcher.commitState();
	}

	public void finishAnimation() {
        applyAnimationState();
	}

	/**
	 * Only the first call after construction or dispose builds the switcher and subscribes the
	 * listeners. Every call logs the two analytics events and returns the current switcher.
	 */
	public MomentSwitcher createSwitcher(MomentBaseView momentView, TemperatureIndicator indicator) {
		if (this.switcher == null) {
			momentModel = screen.getApp().getModel().getMomentModel();
			this.view = momentView;
			this.indicator = indicator;
            
            switcher = new MomentSwitcher(this.view, this.indicator);
            switcher.init();
            switcher.setTimeSource(screen.getFocusLine());
            // Runs with clear set, so the initial state is applied at once, before any listener is
            // attached.
            updateVisibility(true);
            
            this.switcher.selectSignal.add(this.toggleListener);
			Options.getRead().onChange.add(this.optionsListener);
			screen.yostage.getChangeSignal().add(this.weatherListener);
			this.view.swipeSignal.add(this.sceneListener);
			this.momentModel.onChange.add(this.stageListener);
			
			this.view.layoutSignal.add(this.layoutListener);
            
			this.timer = new Timer(1);
			indicator.setEnabled(!LandscapeOptions.isIndicatorOff());
		} 
		
		Map<String,String> map = new HashMap<String, String>();
        map.put("open", Boolean.toString(this.switcher.isPrimaryActive()));
		Analytics.logEvent("inspector_open", map);

        map = new HashMap<String, String>();
        map.put("swiped", Boolean.toString(SoundPlayer.isSwiped()));
		Analytics.logEvent("inspector_swiped", map);

		return this.switcher;
	}

	/**
	 * Starts animating the switcher towards the given state
	 */
	public void animateTo(boolean shown) {
		// The sign is set before the running check, so a call during a timed animation just
		// reverses it in place.
		animationSpeed = Math.abs(animationSpeed) * (shown ? 1 : -1);
		if (timerRunning) {
			return;
		}
		timerRunning = true;

		// A fresh animation starts at the end opposite the target (0 when showing). One already
		// prepared, as by a drag, continues from the current progress.
		if (!animating) {
			setupAnimators(shown);
			
			animationProgress = (shown) ? 0 : 1;
		} else {
			animationProgress = progress;
		}

		// start timer
		timer.getTickSignal().add(frameListener);
		// Reset so the first tick measures only the time since this start, not since the previous
		// animation.
		lastFrameTime = System.currentTimeMillis();
		timer.start();
	}

	public float getProgress() {
		return progress;
	}

	public void dispose() {
		// Returns at once when no switcher exists, so repeated calls do nothing more.
		if (this.switcher == null) {
			return;
		}

		if (timerRunning) {
			stopTimer();
		}

		momentModel.onChange.remove(stageListener);
		Options.getRead().onChange.remove(optionsListener);
		screen.yostage.getChangeSignal().remove(weatherListener);

		this.view.layoutSignal.remove(layoutListener);

		this.switcher.selectSignal.remove(this.toggleListener);
		// initListener is added to the layout only by layoutListener, so it is removed only when a
		// layout exists.
		if (this.view.hasLayout()) {
			this.view.getLayout().initSignal.remove(this.initListener);
		}
		this.view.swipeSignal.remove(this.sceneListener);

		switcher.dispose();
		switcher = null;
	}

	
	public MomentBaseView getView() {
		return view;
	}

	/**
	 * Prepares the animation towards the given state unless it is prepared already,
	 * in which case a running timer is stopped
	 */
	public void prepareAnimation(boolean state) {
		// When already animating, a running timer is stopped so the drag takes over at the current
		// progress, and the animators and target are kept.
		if (this.animating) {
			if (timerRunning) {
				stopTimer();
			}
			return;
		}

		setupAnimators(state);
	}

	/**
	 * Set progress for inspector animation
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		
		switcher.setProgress(progress);
		
		if (landscapeAnimator != null) {
            // Side views move only while progress is between 0.2 and 0.7. For example, 0.45 gives
            // (0.45-0.2)*2 = 0.5, anything below 0.2 clamps to 0 and anything above 0.7 clamps to
            // 1.
            float a = (float)Math.min(1, Math.max(0, (((double)progress - 0.2) * 2)));
            landscapeAnimator.setProgress(a);
		}
		
		if (photoAnimator != null) {
			float a = (float)Math.min(1, Math.max(0, (((double)progress - 0.2) * 2)));
			photoAnimator.setProgress(a);
		}
	}

	public MomentSwitcher getFolder() {
		return getSwitcher();
	}

	public MomentSwitcher createFolder(MomentBaseView momentView, TemperatureIndicator indicator) {
		return createSwitcher(momentView, indicator);
	}

	/** The moment switcher over the temperature indicator (getSwitcher). */
	public MomentSwitcher getMomentSwitcher() {
		return getSwitcher();
	}
}
