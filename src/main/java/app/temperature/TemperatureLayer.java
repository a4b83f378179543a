/*
 * Lays out a row of temperature labels along a time bar that covers one day from the current
 * moment. On each layout every label is hidden and the name counter is reset. computePoints then
 * takes the range's minimum and maximum temperatures and fills the gaps between them with forecast
 * values spaced at least minPitch apart. placeLabels reuses or creates TextLabel children named by
 * a running index. While the layer is on stage, listeners for weather, unit and locale changes
 * mark the children changed.
 */
package app.temperature;

import rs.lib.mp.Debug;

import java.util.ArrayList;

import engine.core.Config;
import engine.core.Log2;
import base.core.display.text.TextLabel;
import rs.lib.mp.event.DataEvent;
import base.core.units.UnitManager;

import rs.lib.gl.view.RsControl;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.ui.text.TextStyle;
import rs.lib.time.Moment;

import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.TemperaturePointRange;
import yo.lib.model.location.weather.WeatherInterval;
import yo.lib.model.yodata.YoNumber;

public class TemperatureLayer extends RsControl {
    private TimeBar model;
    public TextStyle stage;
    /**
     * Only deltas that touch everything, the weather or the info trigger a relayout; other
     * location changes are ignored.
     */
    private EventListener weatherChangeListener = (EventListener<Event>) event -> {
        LocationDelta delta = (LocationDelta) ((DataEvent) event).data;
        if (delta.all || delta.weather != null || delta.info) {
            TemperatureLayer.this.markChildrenChanged();
        }
    };
    /**
     * Unit changes are queued onto the control's thread controller before the children are marked
     * changed.
     */
    private EventListener timeTickListener = (EventListener<Event>) event -> getThreadController().queue(() -> {
        TemperatureLayer.this.markChildrenChanged();
        return null;
    });
    private EventListener settingsListener = (EventListener<Event>) event -> getThreadController().queue(() -> {
        TemperatureLayer.this.markChildrenChanged();
        return null;
    });
    private int color8 = 0xffffff;
    /**
     * Running suffix for label names. It resets to zero on each layout, so labels are reused
     * across both computePoints passes rather than recreated.
     */
    private int labelIndex = 0;
    /**
     * Set to -1 in right-to-left locales; it flips which way a label is shifted to center it on
     * its point.
     */
    private int direction = 1;
    private YoNumber tempValue = new YoNumber(); //temperature holder to reuse when need interpolate value

    public TemperatureLayer(TimeBar model) {
        this.model = model;
        name = "temperatureLayer";
    }

    /**
     * Takes local times. Extreme points go into the list first, and forecast points are then
     * inserted before them, so the list stays ordered by gap.
     */
    private void computePoints(long t0, long t1) {
        float uiScale = getStage().getUiManager().getScale();
        boolean yFlip = this.model.rtlMirroring && LocaleManager.rtl;
        Moment moment = this.model.getMoment();
        float tz = moment.getTimeZone();
        TimeUtil.getLocalNow(tz);
        moment.getLocalTime();
        // Minimum distance between label centers; 90 units times the UI scale, or 57.5 in compact
        // mode.
        float minPitch = 90 * uiScale;
        if (Config.compactMode) minPitch = 57.5f * uiScale;
        float margin = this.model.margin;
        // Turns the local zone offset into milliseconds to convert to GMT; for example, tz 2.0
        // gives 7,200,000 ms subtracted.
        long tzMs = (long)(tz * 3600 * 1000);
        TemperaturePointRange range = getTemperatureRange(t0 - tzMs, t1 - tzMs);
        ArrayList<TempPoint> points = new ArrayList<TempPoint>();
        if (range != null) {
            long minTemperatureT = range.min.time;
            long maxTemperatureT = range.max.time;
            TempPoint pMin = new TempPoint(range.min.value, model.timeToX(minTemperatureT));
            TempPoint pMax = null;
            // The maximum gets a label only if it differs from the minimum and sits more than
            // minPitch away. The swap puts whichever extreme occurs earlier first.
            if (range.max.value != range.min.value) {
                float y = model.timeToX(maxTemperatureT);
                if (Math.abs(y - pMin.y) > minPitch) {
                    pMax = new TempPoint(range.max.value, y);
                    if (maxTemperatureT < minTemperatureT) {
                        TempPoint tmpPoint = pMin;
                        pMin = pMax;
                        pMax = tmpPoint;
                    }
                }
            }
            points.add(pMin);
            if (pMax != null) {
                points.add(pMax);
            }
        }
        // ay marks the end of the last occupied zone. It starts at the range start and later sits
        // half a pitch past each extreme.
        float ay = model.timeToX(t0) ;
        float ty0 = 0f;
        float ty1;
        int ti = 0;
        // Used when a found interval is null: the previous value carries over, or 25 if nothing
        // has been set yet.
        float lastTemperature = 25f;
        YoNumber temperature = tempValue;
        ForecastWeather forecast = model.getLocation().weather.forecast;
        int n = points.size();
        // fill the gaps around the extreme points with evenly spaced forecast labels
        for (int i = 0; i <= n; i++) {
            // The gap never starts before the zone reserved around the previous extreme.
            if (ay > ty0) ty0 = ay;
            if (i == n) {
                ty1 = model.timeToX(t1);
            }
            else {
                TempPoint point = points.get(ti);
                ay = point.y + minPitch/2;
                ty1 = point.y - minPitch/2;
            }
            // The gap is empty when the extreme lies within half a pitch of the previous zone; ti
            // steps past the extreme.
            if (ty1 < ty0) {
                ti++;
                continue;
            }
            float dy = ty1 - ty0;
            // For example, dy 200 with minPitch 90 gives 2 labels, at 50 and 150 past ty0, each
            // centered in its half of the gap.
            int pointCount = (int)Math.floor(dy / minPitch);
            for (int j = 0; j < pointCount; j++) {
                float y = (j + 0.5f) / pointCount * dy + ty0;
                long t = model.xToMillis(y);
                // Clamps so the position-to-time conversion never queries beyond the end of the
                // range.
                if (t > t1) t = t1;
                long forecastT = t - tzMs;
                // -1 means no forecast interval covers this time, so no label is added here.
                int fi = forecast.findForecastPointIndexForGmt(forecastT);
                if (fi != -1) {
                    WeatherInterval interval = forecast.getForecastIntervals().get(fi);
                    if (interval != null) {
                        temperature.setNumber(interval.getWeather().temperature);
                        // find neighbour
                        if (interval.next != null) {
                            // Fraction of the way through the interval; 30 minutes into a
                            // 60-minute interval gives 0.5, which blends halfway toward the next
                            // interval's temperature.
                            float phase = (float)(forecastT - interval.getStart()) / (interval.getEnd() - interval.getStart());
                            temperature.interpolate(interval.next.getWeather().temperature, phase);
                            lastTemperature = temperature.getValue();
                        }
                        else {
                            lastTemperature = interval.getWeather().temperature.getValue();
                        }
                    }
                    // Inserting at ti and then advancing ti keeps ti pointing at the extreme.
                    points.add(ti, new TempPoint(lastTemperature, y));
                    ti++;
                }
            }
            // Steps past the extreme whose gap was just filled.
            ti++;
        }
        placeLabels(points);
    }

    /**
     * Every child is cast to TextLabel; labels that are still needed are shown again by
     * placeLabels.
     */
    private void hideLabels() {
        int n = getChildren().size();
        for (int i = 0; i < n; i++) {
            ((TextLabel) getChildAt(i)).setVisible3(false);
        }
    }

    @Override
    protected void onLayout() {
        this.direction = (LocaleManager.rtl ? -1 : 1);
        hideLabels();
        this.labelIndex = 0;
        float uiScale = getStage().getUiManager().getScale();
        Moment moment = this.model.getMoment();
        boolean isNight = moment.isLive();
        long momentT = moment.getLocalTime();
        long t0 = momentT;
        // For a live moment the row starts one hour after the current local time instead of at the
        // moment's own time.
        if (isNight) {
            t0 = TimeUtil.getLocalNow(moment.getTimeZone());
            t0 = t0 + 3600000L;
        }
        // End is one day after the moment; the call subtracts one second so the end stays inside
        // that day.
        long t1 = momentT + 86400000L;


        computePoints(t0, t1 - 1000L);
        // Wrap-around second pass: it runs from just past the day's end (margin less 4 scaled
        // units) to the right edge less the margin, and only if that span is not empty.
        if (this.model.isWrapAround() && isNight) {
            float lastX = this.model.timeToX(t1);
            long lastT = this.model.xToMillis(lastX -  this.model.margin + 4 * uiScale);

            float width = getWidth();
            long warpToT = this.model.xToMillis(width -  this.model.margin);
            if (lastT < warpToT)
                computePoints(lastT, warpToT);
        }
    }

    @Override
    protected void onStageAdded() {
        super.onStageAdded();
        // Start time, used only for the debug timing log.
        long ms = System.currentTimeMillis();
        this.model.getLocation().onChange.add(this.weatherChangeListener);
        UnitManager.getInstance().onChange.add(this.timeTickListener);
        LocaleManager.onChange.add(this.settingsListener);
        if (Debug.enabled) {
            Log2.debug("TemperatureLayer, enabled, ms=" + (System.currentTimeMillis() - ms));
        }
    }

    @Override
    protected void onStageRemoved() {
        // Removes the same three listeners that onStageAdded registered.
        this.model.getLocation().onChange.remove(this.weatherChangeListener);
        UnitManager.getInstance().onChange.remove(this.timeTickListener);
        LocaleManager.onChange.remove(this.settingsListener);
        super.onStageRemoved();
    }

    /**
     * Looks a label up by name and creates it with the current textFormat only if it is missing;
     * existing labels keep their style.
     */
    private TextLabel getLabel(String name) {
        TextLabel tv = (TextLabel)findDob(name);
        if (tv == null) {
            tv = new TextLabel(this.textFormat);
            tv.name = name;
            addChild(tv);
        }
        return tv;
    }

    private void placeLabels(ArrayList<TempPoint> points) {
        boolean yFlip = model.rtlMirroring && (LocaleManager.rtl ? true : false);
        int n = points.size();
        for (int i = 0; i < n; i++) {
            TempPoint point = points.get(i);
            String name = "txt_" + this.labelIndex;
            this.labelIndex += 1;
            TextLabel label = getLabel(name);
            float temperature = point.temperature;
            // A NaN temperature hides the label instead of showing text.
            if (Float.isNaN(temperature)) {
                if (label != null) {
                    label.setVisible3(false);
                }
            }
            else {
                String text = UnitManager.getInstance().format("temperature", (float) temperature, false);
                // A degree sign is appended only when the unit system's own format lacks one.
                if(!UnitManager.getInstance().getUnitSystem().hasDegreeSign())
                {
                    text += "\u00b0";
                }

                label.setText(text);
                label.setVisible3(true);
                label.setColor(this.color8);
                float y = point.y;
                // Centers the text on the point by shifting half its width in the reading
                // direction, then mirrors the position through the model.
                label.setX(model.mirrorX(y - this.direction * label.getTextWidth() / 2));
            }
        }
    }

    /**
     * Takes GMT times and returns null for an empty or reversed span or when no range is found; a
     * found range is converted to local time. day.apply() runs before the query.
     */
    private TemperaturePointRange getTemperatureRange(long t0, long t1) {
        MomentModel momentModel = this.model.getMomentModel();
        float tz = this.model.getMoment().getTimeZone();
        TemperaturePointRange tr = null;
        if (t0 < t1) {
            momentModel.day.apply();
            tr = momentModel.day.findForecastTemperatureRangeGmtForGmtRange(t0, t1);
            if (tr != null) {
                tr.toLocalTime(tz);
            }
        }
        return tr;
    }

    @Override
    public void setColor(int color8) {
        // Does nothing if the color is unchanged. Existing labels are recolored here, and reused
        // labels get the color again in placeLabels.
        if (this.color8 == color8) return;
        this.color8 = color8;
        int n = getChildren().size();
        for (int i = 0; i < n; i++) {
            ((TextLabel) getChildAt(i)).setColor(color8);
        }
    }

    /** The labels' text style, set by the skin. */
    public rs.lib.mp.display.font.FontStyle textFormat;
}
