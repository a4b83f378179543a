/*
 * Lazily builds a TimeIndicatorView for the app moment and keeps its focused text view's extended
 * mode and blinking colon up to date. Recalculation runs on every moment model change and every
 * change of the HUD weather source, and any invalidation of the view invalidates the screen. The
 * view is attached through a Sidewalk whose callback closes the HUD unless the feature flag is on.
 * dispose() does nothing if the view was never built.
 */
package app.forecast.ui;

import app.model.AppModel;
import app.scene.indicator.MomentTextView;
import app.scene.indicator.TimeIndicatorView;
import rs.lib.gl.control.Sidewalk;
import rs.lib.gl.view.WeatherSource;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimeRange;
import rs.lib.mp.time.TimeUtil;
import yo.host.settings.options.Feature;
import yo.lib.model.location.moment.MomentModel;

public class LongTermForecastController {

    private StageScreen context;
    private TimeIndicatorView weatherView;
    private Sidewalk weatherLayout;

    private EventListener redrawListener = new EventListener () {

        @Override
        public void onEvent(Object t) {
            context.invalidate();
        }
    };

    /**
     * Layout callback from the Sidewalk; it closes the HUD only while Feature is disabled.
     */
    private Sidewalk.Listener resizeListener = (l) -> hideOverlay();

    public LongTermForecastController (StageScreen contextReference) {
        context = contextReference;
    }

    private void hideOverlay () {
        if (!Feature.isEnabled()) context.getHud().close();
    }

    private TimeIndicatorView createView () {
        AppModel bundle = context.getApp().getModel();
        weatherView = new TimeIndicatorView(bundle.getMomentModel().moment);

        weatherView.setDisplay(context.getDisplay());
        weatherView.setInteractive(true);
        weatherLayout = new Sidewalk();
        weatherLayout.attach(weatherView, resizeListener);

        context.getApp().getModel().getMomentModel().onChange.add(weatherChangeListener);
        weatherView.onInvalidate.add(redrawListener);
        context.getHud().getWeatherSource().onChange.add(stageListener);

        return weatherView;
    }

    private EventListener stageListener = (stage) -> updateDisplay();

    private EventListener<Event> weatherChangeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            updateDisplay();
        }
    };

    /**
     * Decides extended mode from the forecast range, the UI mode and the weather source, and colon
     * blinking from the UI mode alone.
     */
    private void updateDisplay () {
        MomentModel model = context.getApp().getModel().getMomentModel();
        WeatherSource weatherSource = context.getHud().getWeatherSource();
        TimeRange range = context.getApp().getModel().getLocation().weather.forecast.getLongTermGmtRange();
        boolean extended = false;
        // Without a long-term range only the conditions below can turn extended mode on.
        if (range != null) {
            // The range start is in GMT and is turned into local time in the moment's zone before
            // being compared with the moment's local time.
            long longTermStart = TimeUtil.gmtToLocal(range.start, model.moment.getTimeZone());
            extended = TimeUtil.compare(model.moment.getLocalTime(), longTermStart, true) >= 0;
        }

        MomentTextView focus = weatherView.updateFocus();
        // Extended mode is also on in UI mode 2, or when the moment is not live and the weather
        // source is in mode 1; the colon blinks only in UI mode 0.
        extended = context.getUiMode() == 2 || (!model.moment.isLive() && weatherSource.getMode() == 1) || extended;
        boolean blinkingColon = context.getUiMode() == 0;
        focus.setExtendedMode(extended);
        focus.setColonBlinking(blinkingColon);
    }


    public TimeIndicatorView getView () {
        return weatherView;
    }

    /**
     * Needs the view to exist; update() is the form that checks for it.
     */
    public void refresh () {
        updateDisplay();
    }

    /** Does nothing until the view is created. */
    public void update () {
        if (weatherView != null) updateDisplay();
    }

    public TimeIndicatorView getOrCreateView () {
        if (weatherView == null) {
            weatherView = createView();
        }
        return weatherView;
    }

    public void dispose () {
        if (weatherView == null) return;
        // Disposes the layout and removes the three listeners added in createView().
        weatherLayout.dispose();
        weatherLayout = null;

        context.getApp().getModel().getMomentModel().onChange.remove(weatherChangeListener);
        weatherView.onInvalidate.remove(redrawListener);
        context.getHud().getWeatherSource().onChange.remove(stageListener);
    }

    public TimeIndicatorView requestView () {
        return getOrCreateView();
    }
}
