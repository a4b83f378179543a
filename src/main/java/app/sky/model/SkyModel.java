/*
 * Turns the stage's astronomy, weather and location state into sky geometry and colours for a sky
 * of a given size. Sun and moon azimuth and elevation become screen points. The mist gradient
 * comes from SunsetGradient stops at the sun's elevation, tinted by the SkyMistCover fog colours.
 * A sun angle range is derived from the sun's elevation at a fixed time of the current day.
 * Changes from the setters and from the stage listener are recorded in a lazily created
 * SkyModelDelta. validate applies the invalidate action, which hands that delta to dispatcher
 * listeners and clears it. dispose must be called to detach from the stage.
 */
package app.sky.model;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import engine.core.Log2;
import engine.core.color.ColorAlpha;
import engine.core.color.ColorMath;
import engine.core.color.gradient.ColorStop;
import engine.core.color.gradient.GradientUtil;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.InvalidateAction;
import rs.lib.mp.Debug;
import rs.lib.mp.time.MpCalendar;
import rs.lib.mp.time.CalendarFactory;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.twilight.AstroPosition;
import rs.lib.mp.twilight.SunMoonStateComputer;
import rs.lib.time.Moment;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;

public final class SkyModel {
    public static int lightSkyColor = 11322326;
    public static int greySkyColor = 10332850;
    // the top and the bottom (horizon) of the day sky: the highest sun's stop of SunsetGradient
    public static int dayColorTop = SunsetGradient.dayColor(true);
    public static int dayColorBottom = SunsetGradient.dayColor(false);
    public static final int defaultColor = 10332850;
    /**
     * Margin above the horizon. The sun and moon y mappings never use less than twice this as
     * drawable height, which is 120 at the default of 60.
     */
    public static float horizonOffset = 60.0f;
    public static float defaultSunSize = 40.0f;
    /**
     * When the sky is not overcast, isSunVisible treats the sun as visible down to 2 degrees below
     * the horizon.
     */
    private static float minSunElevation = -2.0f;
    /**
     * Initial sunAngleRange, used until updateSunPosition replaces it from the sun's elevation.
     */
    private static float defaultSunRange = 40.0f;
    /**
     * Elevation span used to compress the moon's altitude and by getYForElevation; the constructor
     * sets it to 20.
     */
    private float sunAngleScale;
    /**
     * Elevation that maps to the full sun height in getSunYForElevation; setSunAngleRange keeps it
     * within 1..90.
     */
    private float sunAngleRange;
    private SkyMistCover mistCover;
    private SunsetGradient mistGradient;
    /**
     * Changes pending since the last dispatch; null when nothing is pending.
     */
    private SkyModelDelta delta;
    private float offsetX;
    private float offsetY;
    private float scale;
    private float height;
    /**
     * NaN means the sun's horizontal path spans the whole width; otherwise the path spans a
     * centred band of this width.
     */
    private float fixedWidth;
    private float width;
    private boolean showSun;
    private boolean showMoon;
    private boolean showSky;
    private double sunElevation;
    private float sunSize;
    private int skyColor;
    private int sunColor;
    public MomentModel momentModel;
    public YoStageModel stage;
    public Signal dispatcher;
    /**
     * When set, getMoonLocation returns this point instead of computing one from the moon
     * position.
     */
    public Point fixedMoonPosition;
    private InvalidateAction validateTask;
    /**
     * Mist gradient with the fog already blended in; null forces a rebuild on the next
     * getMistGradient call.
     */
    private ArrayList<ColorStop> cachedGradient;
    private ColorAlpha tmpColor = new ColorAlpha();
    private EventListener<Event> modelListener = new EventListener<Event>() {
        public void onEvent(Event e) {
            StageChanges stageChanges = (StageChanges) ((DataEvent) e).data;
            SkyModelDelta delta = SkyModel.this.getDelta();
            delta.stageDelta = stageChanges;
            // Full changes and astronomy changes drop the gradient, because its stops depend on
            // the sun's elevation.
            if (stageChanges.all || (stageChanges.delta != null && stageChanges.delta.astro)) {
                SkyModel.this.cachedGradient = null;
            }
            // Weather or air changes alter the fog colours, so the gradient is rebuilt and
            // listeners are told the mist changed.
            if (stageChanges.weather || stageChanges.air) {
                delta.mistChanged = true;
                SkyModel.this.cachedGradient = null;
            }
            // The sun angle range is recomputed only on full changes, day changes, or when the
            // location is fully changed or switched.
            if (stageChanges.all || ((stageChanges.delta != null && stageChanges.delta.all) || stageChanges.day || (stageChanges.delta != null && stageChanges.delta.location != null && (stageChanges.delta.location.all || stageChanges.delta.location.switched)))) {
                SkyModel.this.updateSunPosition();
            }
        }
    };
    private Runnable validateAction = new Runnable() {
        public void run() {
            if (SkyModel.this.delta != null) {
                DataEvent e = new DataEvent(Event.Companion.getChange(), SkyModel.this.delta);
                // The delta is cleared before dispatching, so a getDelta call made by a listener
                // starts a new delta instead of adding to the one being delivered.
                SkyModel.this.delta = null;
                SkyModel.this.dispatcher.dispatch(e);
            }
        }
    };

    public SkyModel(YoStageModel model) {
        this.width = 400.0f;
        this.height = 400.0f;
        this.fixedWidth = Float.NaN;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.scale = 1.0f;
        this.sunElevation = 0.0d;
        this.sunSize = 0.0f;
        this.mistGradient = new SunsetGradient();
        this.showSun = true;
        this.showMoon = true;
        this.showSky = true;
        this.skyColor = 14737632;
        this.sunColor = defaultColor;
        this.stage = model;
        this.momentModel = model.model;
        this.dispatcher = new Signal();
        this.validateTask = new InvalidateAction(this.validateAction, "SkyModel.validate()");
        this.sunAngleRange = defaultSunRange;
        this.sunAngleScale = 20.0f;
        // stage must already be assigned here, because the SkyMistCover constructor subscribes to
        // this model's stage.
        this.mistCover = new SkyMistCover(this);
        // updateSunPosition reads stage and momentModel, so it runs after both are set.
        updateSunPosition();
        model.changeEvents.add(this.modelListener);
    }

    public static float getSkyBrightness(float day) {
        // Exponential curve clamped to 0..1. Day 0 gives about 0.037, day 0.5 about 0.19, and day
        // 1 about 1.0; larger values clamp to 1.
        return Math.min(1.0f, Math.max(0.0f, ((float) Math.exp(((double) day) * 3.2894d - 0.2d)) * 0.045529f));
    }

    private float getSunXForAzimuth(float azimuth) {
        if (Float.isNaN(this.width)) {
            Log2.warning("getSunXForAsimuth(), getWidth() is undefined");
            return Float.NaN;
        } else if (this.momentModel.location.getInfo() == null) {
            Log2.warning("getSunXForAsimuth(), Location.info missing");
            return Float.NaN;
        } else {
            // A latitude of exactly 0 counts as southern.
            boolean northHemisphere = this.momentModel.location.getInfo().getEarthPosition().getLatitude() > 0.0d;
            float degreeInHours = azimuth;
            // in the southern hemisphere the sun path is shifted by half a turn
            if (!northHemisphere) {
                degreeInHours = (degreeInHours + 180.0f) % 360.0f;
            }
            float x = degreeInHours / 360.0f;
            float sunGap = this.width;
            if (!Float.isNaN(this.fixedWidth)) {
                sunGap = this.fixedWidth;
            }
            // Offsets the path so it is centred. Width 800 with fixedWidth 400 and azimuth 90
            // gives x = 200 + 100 = 300; without a fixed width, x = 800 * 0.25 = 200.
            return ((this.width - sunGap) / 2.0f) + (sunGap * x);
        }
    }

    private void updateSunPosition() {
        Location location = this.stage.getLocation();
        // Sets the time on the location's own state computer, so other readers of that computer
        // see this time afterwards.
        SunMoonStateComputer sunMoonStateComputer = location.getSunMoonStateComputer();
        Moment moment = this.momentModel.moment;
        long moment2 = moment.getLocalTime();
        MpCalendar calendar = CalendarFactory.create();
        calendar.setTime(moment2);
        // Keeps the moment's local day but sets calendar field 10 to 12, then converts that local
        // time to GMT with the moment's time zone.
        calendar.set(10, 12);
        sunMoonStateComputer.setTime(TimeUtil.localToGmt(calendar.getTime(), moment.getTimeZone()));
        LocationInfo info = location.getInfo();
        if (info != null) {
            double sunElevation2 = sunMoonStateComputer.computeSunPoint(info.getEarthPosition()).elevation;
            this.sunElevation = sunElevation2;
            // The range follows the sun's elevation at that time but never drops below 10: 6
            // degrees gives 10 and 55 gives 55. Without location info the previous range is kept.
            setSunAngleRange((float) (sunElevation2 < 10.0d ? 10.0f : sunElevation2));
        }
    }

    public void dispose() {
        this.stage.changeEvents.remove(this.modelListener);
        this.mistCover.dispose();
    }

    public Point getScaledSunLocation(Point resultPoint) {
        getSunLocation(resultPoint);
        resultPoint.setX(resultPoint.getX() * this.scale);
        resultPoint.setY(resultPoint.getY() * this.scale);
        return resultPoint;
    }

    public SkyMistCover getMistCover() {
        return this.mistCover;
    }

    public float getMoonHeight() {
        // Looks up the vertical gradient at the compressed moon altitude, not at the raw
        // elevation.
        return (Float) SkyVerticalGradient.instance.valueAt((float) getMoonAltitude());
    }

    public float getMoonAltitude() {
        // Compressed with sunAngleScale 20: elevations up to 15 degrees are unchanged, 52.5
        // becomes 17.5, and 90 becomes 20.
        return (float) getElevationRatio(this.momentModel.astro.sunMoonState.moonPosition.elevation, this.sunAngleScale);
    }

    public int getSunColor() {
        return this.sunColor;
    }

    public int getSkyColor() {
        return this.skyColor;
    }

    public float getScale() {
        return this.scale;
    }

    public int getSunSkyColor() {
        return ((Integer) SkyColorGradient.instance.valueAt(getSunElevation())).intValue();
    }

    public float getSunBrightness() {
        return ((Float) SkyBrightnessGradient.instance.valueAt(getSunElevation())).floatValue();
    }

    public float getSunElevation() {
        return (float) this.momentModel.astro.sunMoonState.sunPosition.elevation;
    }

    public float getWidth() {
        return this.width;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    void invalidateMist() {
        getDelta().mistChanged = true;
    }

    public boolean isSkyShown() {
        return this.showSky;
    }

    public boolean isOvercast() {
        // Counts as overcast only when the transition phase is exactly 1; a partial transition
        // counts as not overcast.
        return this.momentModel.weather.sky.getOvercastTransitionPhase() == 1.0f;
    }

    public boolean isMoonShown() {
        return this.showMoon;
    }

    public boolean isSunVisible() {
        return !isOvercast() && getSunElevation() >= minSunElevation;
    }

    public boolean isSunShown() {
        return this.showSun;
    }

    public SkyModelDelta getDelta() {
        // Creates the delta on first use and invalidates the validate task on every call, so even
        // a call that only reads flags schedules a dispatch.
        if (this.delta == null) {
            this.delta = new SkyModelDelta();
        }
        this.validateTask.invalidate();
        return this.delta;
    }

    public Point getMoonLocation(Point resultPoint) {
        // A fixed position is copied into resultPoint and takes precedence over the astronomy.
        if (this.fixedMoonPosition != null) {
            resultPoint.setX(this.fixedMoonPosition.getX());
            resultPoint.setY(this.fixedMoonPosition.getY());
            return resultPoint;
        }
        AstroPosition moonPoint = this.momentModel.astro.sunMoonState.moonPosition;
        // Returns null, leaving resultPoint untouched, when the moon position is missing.
        if (moonPoint == null) {
            return null;
        }
        double azimuth = moonPoint.azimuth;
        float altitude = getMoonAltitude();
        // Unlike the sun, the moon uses the full width and getYForElevation, and it passes the
        // already compressed altitude.
        resultPoint.setX(getXForAzimuth(azimuth));
        resultPoint.setY(getYForElevation((double) altitude));
        return resultPoint;
    }

    public Point getSunLocation(Point resultPoint) {
        // Returns null and leaves resultPoint unchanged when the width is NaN or the sun position
        // is missing.
        if (Float.isNaN(this.width)) {
            Log2.warning("getSunLocation(), this.width instanceof NaN");
            return null;
        }
        AstroPosition location = this.momentModel.astro.sunMoonState.sunPosition;
        if (location == null) {
            Log2.warning("SkyModel.get-sunPoint(), sunp missing");
            return null;
        }
        double sunAzimuth = location.azimuth;
        double sunElevation2 = (double) getSunElevation();
        resultPoint.setX(getSunXForAzimuth((float) sunAzimuth));
        resultPoint.setY(getSunYForElevation(sunElevation2));
        return resultPoint;
    }

    public float getHeight() {
        return this.height;
    }

    // Elevations above 3/4 of the scale are compressed into the remaining quarter.
    private double getElevationRatio(double elevation, float scale2) {
        if (elevation > 90.0d) {
            Log2.warning("elevation > 90, value=" + elevation);
            elevation = 90.0d;
        }
        // For scale2 40, half is 30 and base90 is 10. Elevation 20 stays 20, 60 becomes 30 +
        // 10*30/60 = 35, and 90 becomes exactly 40. Negative elevations pass through unchanged.
        float half = (scale2 * 3.0f) / 4.0f;
        float base90 = (scale2 * 1.0f) / 4.0f;
        if (elevation <= ((double) half)) {
            return elevation;
        }
        return ((double) half) + ((((double) base90) * (elevation - ((double) half))) / ((double) (90.0f - half)));
    }

    public ArrayList<ColorStop> getMistGradient() {
        // Returns the cached list itself, so every caller shares it.
        if (this.cachedGradient != null) {
            return this.cachedGradient;
        }
        // Stops come from SunsetGradient at the current sun elevation, and their colours are
        // overwritten below. The cache must therefore be rebuilt rather than blended again, or the
        // fog would be applied twice.
        this.cachedGradient = (ArrayList) this.mistGradient.stopsAt((float) this.momentModel.astro.sunMoonState.sunPosition.elevation);
        ArrayList<ColorStop> mistCoverGradient = this.mistCover.getGradient();
        if (mistCoverGradient != null) {
            Iterator<ColorStop> it = this.cachedGradient.iterator();
            while (it.hasNext()) {
                ColorStop stop = it.next();
                // The fog colour and alpha at each stop's position (0..255) are blended over that
                // stop's colour.
                GradientUtil.interpolate(mistCoverGradient, stop.position, this.tmpColor);
                stop.color = ColorMath.applyAlpha(stop.color, this.tmpColor.alpha, this.tmpColor.color);
            }
        }
        return this.cachedGradient;
    }

    private float getXForAzimuth(double azimuth) {
        double d;
        // Precondition: the location info must be present.
        boolean northHemisphere = this.momentModel.location.getInfo().getEarthPosition().getLatitude() > 0.0d;
        if (northHemisphere) {
            d = (double) this.width;
        } else {
            d = (double) this.width;
            azimuth = (azimuth + 180.0d) % 360.0d;
        }
        // Azimuth maps linearly onto the width. Width 400 and azimuth 90 give 100 in the north
        // and, after the half-turn shift, 300 in the south.
        return (float) ((d * azimuth) / 360.0d);
    }

    public Point getScaledMoonLocation(Point resultPoint) {
        getMoonLocation(resultPoint);
        resultPoint.setX(resultPoint.getX() * this.scale);
        resultPoint.setY(resultPoint.getY() * this.scale);
        return resultPoint;
    }

    public void setScale(float value) {
        if (this.scale != value) {
            this.scale = value;
            // Only a real change raises sizeChanged.
            getDelta().sizeChanged = true;
        }
    }

    public void setSize(float width2, float height2) {
        if (Float.isNaN(width2) || width2 <= 0.0f) {
            Log2.report("SkyModel.setSize(), unexpected width", "width=" + width2);
            return;
        }
        // an invalid height is only rejected when Debug.enabled is set
        if ((Float.isNaN(height2) || height2 <= 0.0f) && Debug.enabled) {
            Log2.report("SkyModel.setSize(), unexpected height", "height=" + height2);
            return;
        }
        if (this.width != width2 || this.height != height2) {
            this.width = width2;
            this.height = height2;
            getDelta().sizeChanged = true;
            // A size change also invalidates the mist cover, which sets mistChanged as well.
            this.mistCover.invalidate();
        }
    }

    public float getSunSize() {
        return this.sunSize;
    }

    private float getSunYForElevation(double elevation) {
        float scale2 = this.stage.getElapsedTime() / getScale();
        // Drawable height is the height minus getElapsedTime()/scale, but at least 120 at the
        // default horizonOffset. With height 400, that term 100, range 40 and elevation 20:
        // sunHeight is 300, ratio is 20, and y = 400 - 150 = 250. Elevation 0 lands on y = height,
        // and negative elevations fall below it.
        double sunHeight = Math.max(horizonOffset * 2.0f, this.height - scale2);
        double elevationRatio = getElevationRatio(elevation, this.sunAngleRange);
        double d = (double) this.sunAngleRange;
        return this.height - ((float) (sunHeight * (elevationRatio / d)));
    }

    public void setFixedWidth(float value) {
        // Sets no delta flag; the new width takes effect on the next sun position query.
        if (this.fixedWidth != value) {
            this.fixedWidth = value;
        }
    }

    public void setSunAngleRange(float angle) {
        // Angles outside 1..90 are logged and leave the range unchanged.
        if (angle < 1.0f || angle > 90.0f) {
            Log2.warning("ClassicSkyPart, setSunVerticalAngleRange(), the angle is invalid, angle=" + angle);
        } else {
            this.sunAngleRange = angle;
        }
    }

    public int getColorForRatio(int ratio) {
        if (ratio < 0 || ratio > 255) {
            throw new RuntimeException("ratio is out of range, ratio=" + ratio);
        }
        ArrayList<ColorStop> gradient = getMistGradient();
        ColorStop stop = null;
        ColorStop p1 = gradient.get(0);
        int count = gradient.size();
        // Finds the first stop at or beyond ratio and blends from the stop before it: stops at 100
        // and 200 with ratio 150 blend halfway. A ratio at or before the first stop returns that
        // stop's colour, and a ratio past the last stop returns -1.
        for (int i = 0; i < count; i++) {
            p1 = stop;
            stop = gradient.get(i);
            if (((float) ratio) <= stop.position) {
                if (p1 == null) {
                    return stop.color;
                }
                return ColorMath.blend(p1.color, stop.color, (((float) ratio) - p1.position) / (stop.position - p1.position));
            }
        }
        return -1;
    }

    public int getMoonColor() {
        // Samples the mist gradient at the moon's screen y.
        return getMistColor(getYForElevation((double) getMoonAltitude()));
    }

    public void setOffset(float x, float y) {
        if (this.offsetX != x || this.offsetY != y) {
            this.offsetX = x;
            this.offsetY = y;
            // An offset change is reported as a sun change.
            getDelta().sunChanged = true;
        }
    }

    public float getYForElevation(double elevation) {
        float scale2 = this.stage.getElapsedTime() / getScale();
        // Works like the sun mapping but over sunAngleScale, with another half horizonOffset (30)
        // removed. Height 400, an elapsed term of 0 and elevation 10 give sunHeight 370 and y =
        // 400 - 185 = 215.
        double sunHeight = Math.max(horizonOffset * 2.0f, this.height - (scale2 + horizonOffset / 2.0f));
        double d = (double) this.sunAngleScale;
        return this.height - ((float) (sunHeight * (elevation / d)));
    }

    public int getMistColor(float y) {
        // A zero height returns the same fallback colour as a failed interpolation instead of
        // dividing by zero.
        if (this.height == 0.0f) {
            return 16777215;
        }
        // y becomes a 0..255 gradient position: height 400 and y 300 give 191.25, and values
        // outside the sky clamp to 0 or 255.
        float range = y / this.height;
        if (range < 0.0f) {
            range = 0.0f;
        } else if (range > 1.0f) {
            range = 1.0f;
        }
        ColorAlpha alphaColor = GradientUtil.interpolate(getMistGradient(), range * 255.0f, this.tmpColor);
        if (alphaColor != null) {
            return alphaColor.color;
        }
        Log2.warning("alphaColor is null");
        return 16777215;
    }

    public void validate() {
        // Applies the invalidate action, whose run hands any pending delta to dispatcher
        // listeners.
        this.validateTask.apply();
    }
}
