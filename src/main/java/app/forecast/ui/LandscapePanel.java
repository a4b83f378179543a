/*
 * Wraps a layout that reports the loading state of the stage's current landscape through a message
 * label, a progress bar and a retry button. It listens to the start, progress, error and finish
 * signals of the landscape's content-watcher task and moves those listeners when the stage
 * switches landscapes. Each event ends in refresh2, which rebuilds the text and visibility from
 * the task's error and running state. After a failed load, a reload can come from the retry
 * button, from a RetryTask started in offline mode, or from an Android connectivity receiver that
 * is registered while an online error is pending. onDispose detaches the listeners and the
 * receiver.
 */
package app.forecast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.session.ThreadSession;
import app.stage.LandscapeChangeEvent;
import app.stage.LandscapeStage;

import engine.core.App;
import engine.core.Config;
import engine.core.Log2;
import base.core.RetryTask;

import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.ProgressIndicator;
import rs.lib.gl.view.StateWrapper;
import rs.lib.gl.view.layout.LayoutAlgorithm;
import rs.lib.mp.Debug;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.task.AsyncTask;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapeBase;

public class LandscapePanel extends StateWrapper {
	/**
	 * Tracks whether connectivityReceiver is currently registered. Every register and unregister
	 * checks it first, because Android throws when asked to unregister a receiver that is not
	 * registered.
	 */
	private boolean receiverRegistered;
	/**
	 * A new load start cancels a scheduled retry so that the retry does not reload over the
	 * running load.
	 */
	private final EventListener<Event> onContentStart = (e)
		-> {
		if (this.retryTask.isScheduled()) {
			this.retryTask.cancel();
		}
		refresh2();
	};
	/**
	 * Percent is units / totalUnits * 100; for example, 3 of 12 gives 25. With 0 of 0 the float
	 * division yields NaN, which is shown as 0.
	 */
	private final EventListener<Event> onContentProgress = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			AsyncTask task = landscape.getContentWatcher();
			float progress = (float) task.getUnits() / task.getTotalUnits();
			progress *= 100;
			if (Float.isNaN(progress)) {
				progress = 0;
			}
			progressBar.setPercent(progress);
		}
	};
	/**
	 * First re-evaluates the connectivity receiver for the new error state. An error that has no
	 * error event is treated as an inconsistent task and throws. In offline mode the receiver
	 * stays off, so the RetryTask is started instead.
	 */
	private final EventListener<Event> onContentError = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			updateReceiver();
			AsyncTask task = landscape.getContentWatcher();
			if (task.getError() != null) {
				if (task.getErrorEvent() == null) {
					throw new IllegalStateException("contentTask.getErrorEvent() is null, error=" + task.getError()
						+ ", contentTask.isFinished()=" + task.isFinished());
				}
				if (App.getInstance().isOfflineMode()) {
					retryTask.start();
				}
			}
			refresh2();
		}
	};
	/**
	 * A finished load clears the retry state and drops the connectivity receiver. A cancelled task
	 * stops there and leaves the view as it was.
	 */
	private final EventListener<Event> onContentFinish = new EventListener<Event>() {
		public void onEvent(Event e) {
			AsyncTask task = landscape.getContentWatcher();
			getThreadGuard().check();
			retryTask.reset();
			if (receiverRegistered) {
				receiverRegistered = false;
				App.getInstance().getAndroidContext().unregisterReceiver(connectivityReceiver);
			}
			if (task.isCancelled()) return;

			refresh2();
		}
	};
	private ButtonView messageLabel;
	private ProgressIndicator progressBar;
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The last connectivity broadcast is sticky and comes at once on registering: only a later change counts.
			if (isInitialStickyBroadcast()) return;
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				onConnectivityChanged(context);
			}
		}
	};

	/**
	 * With no connected network it returns and keeps listening for a later change. Once connected,
	 * the receiver is unregistered first so that further broadcasts trigger no more reloads. The
	 * reload is then posted through the stage's thread guard rather than run inside the broadcast
	 * callback.
	 */
	private void onConnectivityChanged(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean internet = (activeNetwork != null && activeNetwork.isConnected());
		if (!internet) {
			return;
		}
		if (receiverRegistered) {
			receiverRegistered = false;
			App.getInstance().getAndroidContext().unregisterReceiver(connectivityReceiver);
		}
		Stage c = getStageRef();
		c.getThreadGuard().post(() -> {
			reload(true);
			return null;
		});
	}

	/**
	 * The content listeners move from the previous landscape's task to the next one's. The
	 * previous landscape's pending content is applied with (false, true) before it is let go. The
	 * next landscape is used without a null check. If it is already in error, it is reloaded at
	 * once.
	 */
	private EventListener<Event> onLandscapeChanged = new EventListener<Event>() {
		public void onEvent(Event e) {
			LandscapeChangeEvent cev = (LandscapeChangeEvent) e;
			LandscapeBase landscape = cev.previous;

			if (landscape != null) {
				AsyncTask task = landscape.getContentWatcher();
				task.onStartSignal.remove(onContentStart);
				task.onProgressSignal.remove(onContentProgress);
				task.onErrorSignal.remove(onContentError);
				task.onFinishSignal.remove(onContentFinish);
				if (landscape.hasPendingContent()) {
					landscape.applyPendingContent(false, true);
				}
			}

			landscape = cev.next;
			AsyncTask task = landscape.getContentWatcher();
			task.onStartSignal.add(onContentStart);
			task.onProgressSignal.add(onContentProgress);
			task.onErrorSignal.add(onContentError);
			task.onFinishSignal.add(onContentFinish);

			LandscapePanel.this.landscape = landscape;

			retryTask.reset();

			RsError error = task.getError();
			if (error != null) {
				reload(true);
			}

			refresh2();
		}
	};
	/**
	 * A manual retry clears the RetryTask state and reloads with a cache update.
	 */
	private EventListener<Event> onRetry = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			retryTask.reset();
			reload(true);
		}
	};
	/**
	 * The RetryTask calls this; it reloads without a cache update, and only if the task still
	 * holds an error.
	 */
	private final Runnable onLoadError = () -> {
		AsyncTask contentTask = this.landscape.getContentWatcher();
		RsError error = contentTask.getError();
		if (error != null) {
			reload(false);
		}

	};
	/**
	 * When true, refresh2 keeps the whole panel hidden whatever the load state is.
	 */
	protected boolean keepVisible = false;
	private LandscapeStage stage3;
	private LandscapeBase landscape;
	protected RetryTask retryTask;
	private final ButtonView retryButton;
	/** The control the user acts on: the retry button. */
	protected ButtonView control;

	/**
	 * Children are added in order: message, progress bar, retry button. The panel starts hidden.
	 * Only the landscape present at construction is watched until the stage signals a change.
	 */
	public LandscapePanel(LandscapeStage stage) {
		super(new LayoutContainer(createLayout(stage.getStageRef())));
		this.stage3 = stage;
		this.name = "landscapePanel";
		this.setVisible3(false);
		DisplayController displayController = stage.getStageRef().getDisplayController();
		float scale = displayController.getScale();

		ButtonView m = new ButtonView();
		m.name = "yo-transparent-button";
		m.setAlphaName("alpha");
		m.setColorName("color");
		m.setClickable(false);
		m.invalidate();
		m.getOrCreateLabel().setFont(displayController.getEvents().getFont());
		m.setVisible3(false);
		getWrapped().addChild(m);
		messageLabel = m;

		ProgressIndicator p = new ProgressIndicator();
		p.setBarColor(0xffffff);
		p.setBackgroundColor(0xffffff);
		p.setBarAlpha(0.8f);
		p.setBackgroundAlpha(0.2f);
		p.setHeight(8 * scale);
		getWrapped().addChild(p);
		progressBar = p;

		ButtonView b = new ButtonView();
		b.name = "yo-transparent-button";
		b.setAlphaName("alpha");
		b.setColorName("color");
		b.invalidate();
		b.getOrCreateLabel().setFont(displayController.getEvents().getFont());
		b.getOrCreateLabel().setText(LocaleManager.translate("Retry"));
		b.setAlignment(ButtonView.ALIGN_LEFT);

		if (Debug.debugMode) {
			b.setDebugVisible(true);
		}

		b.eventConsumed = true;
		b.pressedSignal.add(onRetry);
		b.setIcon(ThreadSession.current().stage.getIcon("reload"));
		b.setPaddingLeft(scale * 0);
		b.setPaddingRight(scale * 0);
		// The retry button's minimum size is 44 scaled units on each side, for example 88x88 at
		// scale 2.
		b.setMinX(scale * 44); b.setMinY(scale * 44);
		b.setVisible3(false);
		getWrapped().addChild(b);
		retryButton = b;
		control = b;

		stage.landscapeChangedDispatcher.add(onLandscapeChanged);

		landscape = stage.getLandscape();
		if (landscape != null) {
			AsyncTask task = landscape.getContentWatcher();
			task.onStartSignal.add(onContentStart);
			task.onProgressSignal.add(onContentProgress);
			task.onErrorSignal.add(onContentError);
			task.onFinishSignal.add(onContentFinish);
		}
		// Created after the content listeners have been added, although those listeners use
		// retryTask.
		retryTask = new RetryTask(onLoadError);
		retryTask.label = "LandscapePanel, stage=" + stage.getStageRef().name;
	}

	/**
	 * The title comes from the stage's current landscape, while the task comes from
	 * this.landscape. On error the message is "Landscape", then the quoted title if there is one,
	 * then the translated error message on a new line, or " Error" when the message is empty. For
	 * example, title Forest with an empty message gives Landscape "Forest" Error.
	 */
	private void refresh2() {
		LandscapeBase landscape = this.landscape;
		if (landscape == null) return;

		AsyncTask contentTask = landscape.getContentWatcher();
		LandscapeBase currentLandscape = stage3.getLandscape();
		boolean visible = false;
		float scale = stage3.getStageRef().getDisplayController().getScale();
		// The label width is the screen width minus 20 scaled units, for example 1080 - 40 = 1040
		// at scale 2.
		messageLabel.getLabel().setWidth(Config.getScreenWidth() - 20 * scale);

		String text;
		RsError error = contentTask.getError();
		String title = currentLandscape.landscapeInfo != null ? currentLandscape.landscapeInfo.getManifest().getTitle() : null;

		if (error != null) {
			text = LocaleManager.translate("Landscape");
			if (title != null) {
				text += " \"" + title + "\"";
			}

			if (!TextUtils.isEmpty(error.getMessage())) {
				text += "\n" + LocaleManager.translate(error.getMessage());
			} else {
				text += " " + LocaleManager.translate("Error");
			}
			messageLabel.setText(text);
			visible = true;
		} else if (contentTask.isRunning()) {
			text = LocaleManager.translate("Loading landscape...");
			messageLabel.setText(text);
			visible = true;
		}

		messageLabel.setVisible3(visible);

		// The bar shows only while the task runs without an error; the retry button shows exactly
		// when there is an error.
		boolean indicate = contentTask.isRunning() && error == null;
		progressBar.setVisible3(indicate);

		float progress = (float) contentTask.getUnits() / contentTask.getTotalUnits();
		progress *= 100;
		if (Float.isNaN(progress)) {
			progress = 0;
		}
		progressBar.setPercent(progress);

		boolean isError = error != null;
		// An error without an error event throws in debug builds, with the stack trace and log
		// attached; otherwise it is only logged.
		if (isError && contentTask.getErrorEvent() == null) {
			String errorDetails = "error=" + error + ", contentTask.isFinished()=" + contentTask.isFinished()
				+ ", landscape=" + landscape + ", error.constructionStack...\n" + ObjectUtil.getStackTrace(error.getThrowable())
				+ "\nlog...\n" + Log2.getLog();
			if (Debug.enabled) {
				throw new IllegalStateException("LandscapePanel, contentTask.getErrorEvent() is null, " + errorDetails);
			} else {
				Log2.logError("LandscapePanel, contentTask.getErrorEvent() is null", errorDetails);
			}
		}
		if (!isError) {
			retryTask.isScheduled();
		}
		retryButton.setVisible3(isError);

		setVisible3(keepVisible ? false : visible);

		// Size and layout are recomputed at once so the changed children are laid out before the
		// next frame.
		updateSize();
		validateNow();
	}

	/**
	 * The receiver is wanted only while a load error is pending and the app is not offline; in
	 * every other case it is unregistered.
	 */
	private void updateReceiver() {
		LandscapeBase landscape = this.landscape;
		if (landscape == null) {
			return;
		}
		AsyncTask contentTask = landscape.getContentWatcher();
		// Listen for connectivity changes while a load error is pending
		boolean receiverEnabled = contentTask.getError() != null && !App.getInstance().isOfflineMode();
		if (receiverEnabled) {
			if (!receiverRegistered) {
				receiverRegistered = true;
				IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				App.getInstance().getAndroidContext().registerReceiver(connectivityReceiver, intentFilter);
			}
		} else {
			if (receiverRegistered) {
				receiverRegistered = false;
				App.getInstance().getAndroidContext().unregisterReceiver(connectivityReceiver);
			}
		}
	}

	/**
	 * Padding is a fixed 5, while spacing scales: 8 at scale 2.
	 */
	private static LayoutAlgorithm createLayout(Stage stage) {
		float scale = stage.getDisplayController().getScale();
		LayoutAlgorithm a = new LayoutAlgorithm();
		a.setPadding(5);
		a.setSpacing(scale * 4);
		return a;
	}

	/**
	 * Assumes a landscape is set. It applies the pending content with forced loading and the given
	 * cache flag, then redraws.
	 */
	private void reload(boolean updateCache) {
		LandscapeBase landscape = this.landscape;
		landscape.applyPendingContent(true, updateCache);
		this.refresh2();
	}

	/**
	 * Mirrors onLandscapeChanged's teardown for the current landscape, then disposes the RetryTask
	 * and unregisters the receiver before the base class disposes.
	 */
	@Override
	public void onDispose() {
		stage3.landscapeChangedDispatcher.remove(onLandscapeChanged);
		LandscapeBase landscape = this.landscape;
		if (landscape != null) {
			AsyncTask task = landscape.getContentWatcher();
			task.onStartSignal.remove(onContentStart);
			task.onProgressSignal.remove(onContentProgress);
			task.onErrorSignal.remove(onContentError);
			task.onFinishSignal.remove(onContentFinish);
			if (this.landscape.hasPendingContent()) {
				this.landscape.applyPendingContent(false, true);
			}
		}
		this.landscape = null;
		retryTask.dispose();
		retryTask = null;
		if (receiverRegistered) {
			receiverRegistered = false;
			App.getInstance().getAndroidContext().unregisterReceiver(connectivityReceiver);
		}
		super.onDispose();
	}

	/**
	 * Re-checks the receiver when the panel joins a stage. A running task that has an error is
	 * reloaded; an error on a stopped task is only logged as a warning.
	 */
	@Override
	protected void onStageAdded() {
		super.onStageAdded();
		updateReceiver();
		LandscapeBase landscape = this.landscape;
		if (landscape != null) {
			AsyncTask contentTask = landscape.getContentWatcher();
			RsError error = contentTask.getError();
			if (error != null) {
				if (contentTask.isRunning()) {
					reload(true);
				} else {
					Log2.logWarning("contentTask.getError() != null, but task not running, contentTask.getError()=" + error);
				}
			}
		}
		refresh2();
	}

}
