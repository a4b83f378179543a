/*
 * Shows a loading page with a location title near the vertical centre and the current temperature
 * and sky icon beneath it. At the bottom it shows a progress bar with the task's label and a fixed
 * caption above it. doAttach subscribes to the moment model, the location and the screen's current
 * task, then refreshes progress, title and weather; doDetach removes those subscriptions. Each
 * listener updates one part, and the updates call invalidate so onBeforeValidate recomputes all
 * positions. The page owns its own Location and MomentModel and disposes them in onDispose.
 */
package app.ui.wait;

import app.session.ThreadSession;
import app.weather.skyicon.WeatherIconView;
import engine.core.Config;
import engine.core.Log2;
import app.render.gl.TextureRegion;
import n.a.text.glyph.TextField;

import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.view.ProgressIndicator;
import rs.lib.mp.ThreadCallback;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.task.AsyncTask;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherUtil;

public class ProgressWaitPage extends ChildWaitPage {

    private TextField titleLabel;
    private DisplayObjectContainer container;
    private WeatherIconView weatherIcon;

    private ProgressIndicator progressBar;
    private TextField subtitleLabel;
    private TextField weatherLabel;
    private TextField progressLabel;
    private MomentModel momentModel;
    private Location location;
    private EventListener<Event> weatherListener = e->updateWeather();
    private EventListener<Event> locationListener = e->updateTitle();
    private EventListener<Event> progressListener = e->updateProgress();

    /**
     * A new label changes the text's width, so the label is re-centred over the bar at once
     * instead of waiting for a full layout.
     */
    private EventListener<Event> labelListener = e-> {
        updateLoadingLabel();
        layoutProgressLabel();
    };

    /**
     * Locale key for the title shown while the location has no info; updateTitle translates it.
     */
    public String emptyTitleKey = "";
    private int attachCount = 0;

    public ProgressWaitPage(WaitScreen parent, LocationManager locationManager) {
        super(parent);
        location = new Location(locationManager, "progressWaitPage");
        momentModel = new MomentModel(location, "WaitScreen");

        titleLabel = new TextField(parent.defaultFormat);
        titleLabel.setMaxWidth(Config.uiScale * 250);
        addChild(titleLabel);

        // The subtitle and the weather icon sit in this container so onBeforeValidate can hide
        // both with one call.
        container = new DisplayObjectContainer();
        addChild(container);

        subtitleLabel = new TextField(parent.titleFormat);
        subtitleLabel.setText("?");
        container.addChild(subtitleLabel);

        TextureAtlas stage = ThreadSession.current().stage;
        weatherLabel = new TextField(parent.defaultFormat);
        weatherLabel.setText(LocaleManager.translate("YoWindow Weather"));
        weatherLabel.setAlpha(0.7f);
        addChild(weatherLabel);

        progressLabel = new TextField(parent.defaultFormat);
        progressLabel.setAlpha(0.7f);
        addChild(progressLabel);

        progressBar = new ProgressIndicator();
        progressBar.setBarColor(0x498cc9);
        progressBar.setBackgroundColor(0x1f5d94);
        progressBar.setPadding(0);
        addChild(progressBar);

        setFocusable(true);

        updateLoadingLabel();
    }

    /**
     * Centres the progress label and puts its bottom 8 scaled pixels above the bar. With scale 2,
     * the bar at y 770 and a 30-pixel-high label, y = 770 - 16 - 30 = 724, the same place
     * onBeforeValidate gives it, since its margin is also 8 * scale.
     */
    private void layoutProgressLabel() {
        float scale = getStage().getDisplayController().getScale();

        TextField t = progressLabel;
        float x = t.textScaledWidth() / 2f;
        float y = progressBar.getY() - scale * 8 - t.textScaledHeight();

        x = getWidth() / 2f - x;
        x = (float)Math.floor(x);
        y = (float)Math.floor(y);

        t.setX(x);
        t.setY(y);
    }

    private void updateLoadingLabel () {
        TextField t = progressLabel;
        String fallback = LocaleManager.translate("Loading") + "...";
        AsyncTask task = screen.getTask();
        // Uses the translated "Loading..." text when the task has no label of its own.
        t.setText(task.getLabel() != null ? task.getLabel() : fallback);
    }

    private void updateProgress() {
        AsyncTask task = screen.getTask();
        // A total of zero hides the bar, which also keeps the division below from running with a
        // zero divisor.
        boolean visible = task != null && task.getTotalUnits() != 0;
        progressBar.setVisible(visible);
        if (!visible) return;
        float units = task.getUnits();
        // -1 means the total is not known
        if (units > task.getTotalUnits() && task.getTotalUnits() != -1) {
            Log2.warning("units > totalUnits, units=" + units + ", totalUnits=" + task.getTotalUnits() + ", task=" + task);
            units = task.getTotalUnits();
        }

        // For example 3 of 4 units gives 0.75, shown as 75 percent; 7 of 5 units was clamped to 5
        // above and shows 100.
        float progress = units/task.getTotalUnits();

        progressBar.setPercent(progress * 100);
    }

    private void updateWeather() {
        // With no selected location the subtitle is emptied, and onBeforeValidate gives an empty
        // subtitle no room; the icon is hidden.
        if (location.getId() == null) {
            subtitleLabel.setText("");
            if (weatherIcon != null) {
                weatherIcon.setVisible(false);
            }
            invalidate();
            return;
        }
        // Weather shows only when a temperature is known and the data has not expired; otherwise
        // both the subtitle and the icon are hidden.
        boolean visible = !Float.isNaN(momentModel.weather.temperature.getValue()) && !momentModel.weather.isExpired();
        subtitleLabel.setVisible(visible);
        if (visible) {
            String newText = " " + WeatherUtil.formatTemperature(momentModel.weather, false);
            subtitleLabel.setText(newText);
        }
        // The icon is built from the large weather icon frames on the first call that has a
        // location, then reused.
        if (weatherIcon == null) {
            TextureRegion[] skyIconFrames = ThreadSession.current().stage.getTextures("weather_icons_large");
            weatherIcon = new WeatherIconView(skyIconFrames);
            container.addChild(weatherIcon);
        }
        weatherIcon.setVisible(visible);
        if (visible) {
            weatherIcon.update(momentModel.weather, momentModel.isNight());
        }
        invalidate();
    }

    private void updateTitle() {
        LocationInfo info = location.getInfo();
        // While there is no info, the translated emptyTitleKey text stands in for the title.
        if (info == null) {
            titleLabel.setText(LocaleManager.translate(emptyTitleKey));
            return;
        }
        String title = info.formatTitleWithSubtitle();
        location.getLocationManager();
        if (location.isStubLocation()) {
            title = "";
        }
        titleLabel.setText(title);
    }

    @Override
    protected void onBeforeValidate() {
        float scale = getStage().getDisplayController().getScale();

        float margin = 8 * scale;

        TextField t = titleLabel;

        t.setX((float) Math.floor(getWidth() / 2f - t.textScaledWidth() / 2));

        // The title's bottom sits margin plus 64 scaled pixels above the vertical centre but never
        // closer than margin to the top. With height 800, scale 1 and a 20-pixel title, y = 400 -
        // 20 - 8 - 64 = 308.
        float y = getHeight() / 2f - t.textScaledHeight() - margin - 64 * scale;
        y = Math.max(margin, y);
        t.setY((float)(Math.floor(y)));
        y += t.textScaledHeight();

        // In reduced mode the subtitle and icon are hidden unless the stage is compact.
        boolean visible = !(Config.reducedMode && !getStage().isCompact());
        container.setVisible(visible);

        if (container.isVisible()) {
            t = subtitleLabel;
            if (t.getText() != null && !t.getText().equals("")) {
                t.setX((float) Math.floor(getWidth() / 2f - t.textScaledWidth() / 2));
                y += margin;
                t.setY((float) Math.floor(y));
                y += t.textScaledHeight();
            }


            if (weatherIcon != null && weatherIcon.isVisible()) {
                // Centring uses the width times 1.2 because the icon is drawn at 1.2 scale.
                weatherIcon.setX((float)Math.floor(getWidth()/2f - weatherIcon.getWidth() * 1.2f / 2));
                weatherIcon.setY((float) Math.floor(y + margin));
                weatherIcon.setScaleX(1.2f);
                weatherIcon.setScaleY(1.2f);

                weatherIcon.relayout();
            }
        }

        t = progressLabel;

        // The bar sits 15 scaled pixels above the bottom, starts at a quarter of the width, spans
        // half of it and is margin high. The progress label and then the caption stack above it,
        // each margin apart.
        float h = 15;

        ProgressIndicator p = progressBar;
        p.setX(getWidth() / 4);
        y = getHeight() - h * scale;
        p.setY(y);
        p.setSize(getWidth()/2, margin);

        y = y - t.textScaledHeight() - margin;
        t.setX((float)Math.floor(getWidth() / 2f - t.textScaledWidth() / 2));
        t.setY((float)Math.floor(y));

        t = weatherLabel;
        y = y - t.textScaledHeight() - margin;
        t.setX((float)Math.floor(getWidth() / 2f - t.textScaledWidth() / 2));
        t.setY((float)Math.floor(y));
    }

    @Override
    protected void onDispose() {
        // Once disposed, the page cannot be attached again, since doAttach uses both models.
        momentModel.dispose();
        momentModel = null;
        location.dispose();
        location = null;
        super.onDispose();
    }

    @Override
    protected void doAttach() {
        Log2.info("ProgressWaitPage.doAttach(), " + attachCount++);
        invalidate();
        // The model is enabled and subscribed first, and the three updates below then show the
        // current state at once instead of waiting for the first change event.
        momentModel.setEnabled(true);
        momentModel.onChange.add(weatherListener);
        location.onChange.add(locationListener);

        // With no task yet, no task listeners are added here; onTaskChange adds the progress
        // listener when a task arrives.
        if (screen.getTask() != null) {
            screen.getTask().onProgressSignal.add(progressListener);
            screen.getTask().onLabelChangeSignal.add(labelListener);
        }
        updateProgress();
        updateTitle();
        updateWeather();
    }

    @Override
    protected void doDetach() {
        Log2.info("ProgressWaitPage.doDetach(), " + attachCount--);
        momentModel.onChange.remove(weatherListener);
        location.onChange.remove(locationListener);

        momentModel.setEnabled(false);

        // Removal targets the task the screen holds when detach runs.
        if (screen.getTask() != null) {
            screen.getTask().onProgressSignal.remove(progressListener);
            screen.getTask().onLabelChangeSignal.remove(labelListener);
        }
    }

    @Override
    protected void onTaskChange(AsyncTask task, AsyncTask oldTask) {
        // Moves the progress listener from the old task to the new one and refreshes the bar, so
        // the bar tracks whichever task the screen now holds.
        if (oldTask != null) {
            oldTask.onProgressSignal.remove(progressListener);
        }

        if (task != null) {
            task.onProgressSignal.add(progressListener);
        }
        updateProgress();
        invalidate();
    }

    public void selectLocation(String locationId) {
        // Selection finishes through the callback, which then refreshes the title and the weather
        // for the new location.
        location.select(locationId, new ThreadCallback() {
            @Override
            public void run() {
                updateTitle();
                updateWeather();
            }
        });
    }
}
