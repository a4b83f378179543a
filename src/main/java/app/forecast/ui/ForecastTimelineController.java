/*
 * Lazily builds a ForecastPanel and links its day selection with the app moment in both
 * directions, using suppressSync to stop a change from echoing back. The panel's first tile index
 * follows trial status, set at creation and on each trial change on the GL thread controller.
 * dispose() removes the three listeners, disposes the panel and clears it so a later call builds a
 * new one.
 */
package app.forecast.ui;

import app.main.App;
import app.model.AppModel;
import app.forecast.panel.ForecastPanel;
import app.main.view.AppView;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Moment;
import yo.host.Host;
import yo.host.settings.TrialStatus;

/**
 * Keeps the forecast panel and the app moment in sync.
 */
public class ForecastTimelineController {
	private App host;
	private ForecastPanel forecastView;


	/**
	 * App moment to day selection; suppressSync is true during the assign, so the change it fires
	 * is ignored by changeListener.
	 */
	private EventListener syncListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			suppressSync = true;
			Moment moment = host.getModel().getMomentModel().moment;
			forecastView.getDaySelection().assign(moment);
			suppressSync = false;
		}
	};


	private EventListener changeListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			// Day selection to app moment, after cancelling any running screen transform.
			if(suppressSync) return;
			host.getView().screen.getTransformController().cancel();
			host.getModel().getMomentModel().moment.assign(forecastView.getDaySelection());
		}
	};

	private EventListener refreshListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			// Skipped once the app is disposed; the update then runs through the GL thread
			// controller's run, not post.
			if (host.isDisposed()) {
				return;
			}

			if (host.getGlThreadController() == null) {
				throw new RuntimeException("App.glThreadController is null");
			}

			host.getGlThreadController().run(() -> {
				updateIndicator();
				return null;
			});
		}
	};

	private void updateIndicator() {
		TrialStatus trialStatus = Host.getInstance().getModel().getTrialStatus();
		// Inactive trial status gives the days left, so 3 days left sets index 3; otherwise -1.
		int index = trialStatus.isInactive() ? trialStatus.getTrialDaysLeft() : -1;
		forecastView.setFirstTileIndex(index);
	}

	private ForecastPanel createView () {
		AppView appView = host.getView();
		float pixelScale = appView.getStage().getUiManager().getDpiScale();
		AppModel bundle = host.getModel();
		Moment model = bundle.getMomentModel().moment;
		model.onChange.add(syncListener);
		forecastView = new ForecastPanel(bundle.getLocation());
		forecastView.setAutoScroll(true);
		forecastView.getDaySelection().onChange.add(changeListener);
		// suppressSync still holds its initial true here, so this first assign does not write back
		// to the app moment; it is cleared just after.
		forecastView.getDaySelection().assign(bundle.getMomentModel().moment);

		forecastView.marginWidth = (int) (pixelScale * 20);
		suppressSync = false;

		updateIndicator();
		Host.getInstance().getModel().getTrialStatus().onChange.add(refreshListener);

		return forecastView;
	};

	public ForecastTimelineController (App thisHost) {
		host = thisHost;
	}

	public ForecastPanel getView () {
		return forecastView;
	}

	public ForecastPanel getOrCreateView () {
		if (forecastView == null) {
			forecastView = createView();
		}
		return forecastView;
	}

	/**
	 * Starts true so the initial assignment in createView() is ignored.
	 */
	private boolean suppressSync = true;

	public void dispose () {
		if (forecastView != null) {
			Host.getInstance().getModel().getTrialStatus().onChange.remove(refreshListener);

			host.getModel().getMomentModel().moment.onChange.remove(syncListener);
			forecastView.getDaySelection().onChange.remove(changeListener);
			forecastView.dispose();
			// Cleared so getOrCreateView() builds a new panel after disposal.
			forecastView = null;
		}
	}

	public ForecastPanel requestView () {
		return getOrCreateView();
	}

	public ForecastPanel getContainer () {
		return getOrCreateView();
	}
}
