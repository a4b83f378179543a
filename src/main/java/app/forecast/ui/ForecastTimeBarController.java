/*
 * Lazily creates a TimeBar for the app's location and moment model and keeps the two in sync both
 * ways. A moment picked on the bar is sent to the app's moment controller, and app moment changes
 * are copied back into the bar. The controller also follows the stage light index for the bar
 * colour, trial status for the limit hour, and options for wrap-around and visible hours.
 * createTimeBar() makes every subscription and dispose() removes them; getOrCreateTimeBar,
 * requestView, getView and getContainer all return the same bar.
 */
package app.forecast.ui;

import app.main.App;
import app.model.AppModel;
import app.core.time.StageChanges;
import app.temperature.TimeBar;
import app.main.view.AppView;
import engine.core.Log2;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Moment;
import yo.host.Host;
import yo.host.settings.TrialStatus;
import yo.host.settings.options.DeviceInfo;
import yo.lib.model.repository.Options;

public class ForecastTimeBarController {

    private App host;
    private TimeBar timeBar;

    public ForecastTimeBarController (App host) {
        this.host = host;
    }

    private void updateUnits() {
        // Both values are read from DeviceInfo on each call, at creation and after every options
        // change.
        timeBar.setWrapAround(DeviceInfo.isWrapAround());
        timeBar.setVisibleHours(DeviceInfo.getVisibleHours());
   }

    private void updateLight() {

        AppView appView = host.getView();

        if (appView == null) {
            Log2.error("ForecastTimeBarView.updateBarLight(), view is null");
        }

        // The bar colour follows the stage model's current light index.
        int colorIndex = appView.screen.yostage.getModel().light.getIndex();
        timeBar.setColorIndex(colorIndex);
    }

    private EventListener lightListener = (EventListener<Event>) e -> {
        StageChanges c = (StageChanges) ((DataEvent) e).data;
        // Reacts only to stage changes that include light or mark everything changed.
        if (c.all || c.light) {
            updateLight();
        }
    };


    private TimeBar createTimeBar () {
        AppModel bundle = host.getModel();
        AppView appView = host.getView();

        timeBar = new TimeBar(bundle.getLocation(), bundle.getMomentModel());
        appView.screen.yostage.getModel().onChange.add(lightListener);
        bundle.getMomentModel().moment.onChange.add(momentListener);
        // The app moment is copied in before timeListener is added, so this first copy is not sent
        // back to the moment controller.
        timeBar.getMoment().assign(bundle.getMomentModel().moment);
        timeBar.getMoment().onChange.add(timeListener);
        updateLight();
        updateLevel();
        Host.getInstance().getModel().getTrialStatus().onChange.add(zoneListener);
        updateUnits();
        Options.getRead().onChange.add(optionsListener);

        return timeBar;
    }

    private EventListener timeListener = new EventListener<Event>() {

        @Override
        public void onEvent(Event event) {
            // Cancels any running screen transform before the bar's moment becomes the app moment.
            App app = host;
            app.getView().screen.getTransformController().cancel();
            Moment moment = timeBar.getMoment();
            app.getMomentController().setMoment(moment);
        }
    };

    private void updateLevel() {
        TrialStatus trialStatus = Host.getInstance().getModel().getTrialStatus();
        // The limit is the number of trial days left while the trial status is inactive, and -1
        // otherwise; inactive with 3 days left gives 3.
        int max = trialStatus.isInactive() ? trialStatus.getTrialDaysLeft() : -1;
        timeBar.setLimitHour(max);
    }

    private EventListener zoneListener = new EventListener<Event>() {

        @Override
        public void onEvent(Event event) {
            // Work is posted to the GL thread controller instead of running inside the trial
            // status callback.
            host.getGlThreadController().post(() -> {
                updateLevel();
                return null;
            });
        }
    };

    private EventListener optionsListener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            host.getGlThreadController().post(() -> {
                updateUnits();
                return null;
            });
        }
    };

    private EventListener momentListener = new EventListener<Event>() {

        @Override
        public void onEvent(Event event) {
            // timeListener is removed while the app moment is copied into the bar, so the copy
            // does not fire it and push the same moment back to the controller; it is added again
            // afterwards.
            timeBar.getMoment().onChange.remove(timeListener);
            AppModel bundle = host.getModel();
            timeBar.getMoment().assign(bundle.getMomentModel().moment);
            timeBar.getMoment().onChange.add(timeListener);
        }
    };

    public void dispose() {
        // The trial listener is removed in every case, the others only when the bar was built.
        Host.getInstance().getModel().getTrialStatus().onChange.remove(zoneListener);
        if (timeBar != null) {
            timeBar.getMoment().onChange.remove(timeListener);
            host.getModel().getMomentModel().moment.onChange.remove(momentListener);
            host.getView().screen.yostage.getModel().onChange.remove(lightListener);
            Options.getRead().onChange.remove(optionsListener);
        }
    }


    public TimeBar getTimeBar () {
        return timeBar;
    }

    public TimeBar getOrCreateTimeBar () {
        if (timeBar == null) {
            timeBar = createTimeBar();
        }
        return timeBar;
    }

    public TimeBar requestView () {
        return getOrCreateTimeBar();
    }

    public TimeBar getView () {
        return getOrCreateTimeBar();
    }

    public TimeBar getContainer () {
        return getOrCreateTimeBar();
    }
}
