/*
 * Wraps a MomentModel as the stage's state: it owns the thunder, fog and light models and turns
 * model changes into batched stage change events. Any call to getPendingChanges adds flags to one
 * lazily created StageChanges and invalidates validateJob. When apply runs validateJob,
 * validateRunnable hands the batch to changeEvents and clears it, so several changes between
 * applies produce one event. Model changes enter through applyDelta, which refreshes thunder,
 * cloud colour, horizon, light and fog in a fixed order before merging the delta's flags.
 * fillColor and its variants turn light and fog state into eight floats for a distance and surface
 * type.
 */
package app.core.time;

import engine.core.Log2;
import kit.core.color.ColorUtil;
import kit.core.color.HslColor;
import kit.core.color.HslUtil;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Signal;
import app.render.sound.EffectSource;
import rs.lib.mp.thread.InvalidateAction;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Moment;
import rs.lib.time.Ticker;

import scene.egg.EggCollection;

import yo.lib.gl.stage.landscape.seasonal.SeasonalDecorVisibility;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentAstro;
import yo.lib.model.location.moment.MomentDay;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.model.MomentWeather;

public class YoStageModel {
    public MomentModel model;
    public EffectSource soundManager;
    public Moment moment;
    public String name;
    public Signal<Event> changeEvents;
    /** The same signal as changeEvents (its StageChanges), under the name the time bar uses. */
    public Signal<Event> onChange;
    public Signal<Event> visibilityEvents;
    public ThunderModel thunder;
    public FogModel fog;
    public LightModel light;
    public SeasonalDecorVisibility seasonalDecor;
    public EggCollection sceneObjects;
    /** The egg hunt: the same collection as sceneObjects. */
    public EggCollection eggHunt;
    public static float DEFAULT_WIND_ANGLE = 180.0F;
    public float windSpeed;
    /**
     * Deferred job that runs validateRunnable; every getPendingChanges call invalidates it.
     */
    private InvalidateAction validateJob;
    private EventListener<Event> onChangeListener;
    private Runnable validateRunnable;
    public String stageType = "clip";
    /** The app's mode the stage runs in (0 for the app's own screen). */
    public int mode;
    /** Text in the landscape scales by the user's font scale. */
    public float fontScale = 1f;
    /** The height at the top of the stage that the screen's controls cover. */
    public float topMargin;
    private boolean geoMakerOffset;
    private boolean magicParallax;

    /**
     * Equal values return early, so setting the same margin schedules no change.
     */
    public void setTopMargin(float value) {
        if (topMargin == value) return;
        topMargin = value;
        getPendingChanges().all = true;
    }

    /** A photo landscape is shifted by its maker's geo offset. */
    public void setGeoMakerOffset(boolean value) {
        if (geoMakerOffset == value) return;
        geoMakerOffset = value;
        getPendingChanges().all = true;
    }

    /** A photo landscape's parallax follows the device's tilt. */
    public void setMagicParallax(boolean value) {
        if (magicParallax == value) return;
        magicParallax = value;
        getPendingChanges().all = true;
    }
    public int changeCount = 0;
    private StageChanges pendingChanges;
    private boolean hidden;
    private float windAngle;
    private HslColor tintBuffer;
    public ObservableIndex stateIndex;
    private boolean active;
    private boolean ready;
    private float elapsedTime;
    public Ticker ticker;
    private static long instanceCount = 0L;

    public YoStageModel(MomentModel model, EffectSource soundManager) {
        this.onChangeListener = event -> YoStageModel.this.applyDelta((DataEvent) event);

        this.validateRunnable = new Runnable() {
            @Override
            public void run() {
                // pendingChanges is cleared before the dispatch, so listeners that flag further
                // changes start a new batch and a new event instead of editing the one being
                // delivered.
                if (YoStageModel.this.pendingChanges == null) {
                    Log2.warn("YoStageModel.validate(), myDelta instanceof null");
                } else {
                    StageChanges changes = YoStageModel.this.pendingChanges;
                    changes.stage = YoStageModel.this;
                    YoStageModel.this.pendingChanges = null;
                    DataEvent event = new DataEvent(Event.Companion.getChange(), changes);
                    YoStageModel.this.changeEvents.dispatch(event);
                }
            }
        };

        this.pendingChanges = null;
        this.hidden = false;
        this.tintBuffer = new HslColor();
        this.stateIndex = new ObservableIndex();
        this.active = true;
        this.ready = true;
        this.elapsedTime = 0.0F;
        this.windAngle = DEFAULT_WIND_ANGLE;
        ++instanceCount;
        this.ticker = new Ticker();
        this.model = model;
        // model is set before the sub-models are created, because their constructors read
        // stage.model.
        this.momentModel = model;
        this.soundManager = soundManager;
        this.moment = model.moment;
        this.changeEvents = new Signal<>();
        this.onChange = this.changeEvents;
        this.visibilityEvents = new Signal<>();
        this.model.onChange.add(this.onChangeListener);
        this.thunder = new ThunderModel(this);
        this.fog = new FogModel(this);
        this.light = new LightModel(this);
        this.seasonalDecor = new SeasonalDecorVisibility(this);
        this.sceneObjects = new EggCollection();
        this.eggHunt = this.sceneObjects;

        // validateJob must exist before the first applyDelta, which calls getPendingChanges and so
        // invalidates it.
        this.validateJob = new InvalidateAction(this.validateRunnable, "YoStageModel.validate()");
        // An all-true delta seeds the first batch so listeners rebuild everything on the first
        // apply; while the location has no info, applyDelta ignores it.
        MomentModelDelta delta = new MomentModelDelta();
        delta.all = true;
        this.applyDelta(new DataEvent(Event.Companion.getChange(), delta));
    }

    // 1 when the wind blows to one side of windAngle, -1 for the other side
    private float getWindSign() {
        float direction = this.getWeather().wind.direction.getValue();
        // The offset of the wind direction from windAngle, shifted by +360, taken % 360, minus
        // 180. E.g. with windAngle 180, direction 90 gives 90 and sign 1, and direction 270 gives
        // -90 and sign -1. A NaN direction fails the comparison and yields -1.
        float sign = ((direction - this.windAngle) + 360.0F) % 360.0F - 180.0F >= 0.0F ? 1.0F : -1.0F;
        return sign;
    }

    /**
     * After dispose, validateJob and ticker are null, so getPendingChanges and setHidden must no
     * longer be called.
     */
    public void dispose() {
        this.seasonalDecor.dispose();
        this.seasonalDecor = null;
        this.model.onChange.remove(this.onChangeListener);
        this.thunder.dispose();
        this.fog.dispose();
        this.light.dispose();
        this.validateJob.dispose();
        this.validateJob = null;
        this.ticker.dispose();
        this.ticker = null;
    }

    public void setHidden(boolean hidden) {
        if (this.hidden == hidden) {
            return;
        } else {
            this.hidden = hidden;
            // Listeners receive a null event and read isHidden themselves.
            this.visibilityEvents.dispatch((Event)null);
            this.ticker.setHidden(hidden);
            // Thunder runs only while the stage is shown.
            this.thunder.setEnabled(!hidden);
        }
    }

    public MomentDay getDay() {
        return this.model.day;
    }

    public Location getLocation() {
        return this.model.location;
    }

    public float getElapsedTime() {
        return this.elapsedTime;
    }

    public MomentWeather getWeather() {
        return this.model.weather;
    }

    /**
     * Prefers the gust speed, falls back to the mean speed, then to 0 when both are NaN, and signs
     * the result by the wind's side relative to windAngle.
     */
    public float getSignedWindSpeed() {
        float gusts = this.getWeather().wind.gustsSpeed.getValue();
        float speed = gusts;
        if (Float.isNaN(gusts)) {
            speed = this.getWeather().wind.speed.getValue();
        }

        if (Float.isNaN(speed)) {
            speed = 0.0F;
        }

        float sign = this.getWindSign();
        if (Float.isNaN(sign)) {
            Log2.warn("wind sign instanceof missing");
            return speed;
        } else {
            return speed * sign;
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * The light's cloud colour cache is cleared before fog.onWeatherChanged, so fog recomputes the
     * horizon and fog colours with the new thunder intensity. The first updateHorizonColor still
     * reads the old cached cloud colour.
     */
    void onThunderLevelChanged() {
        this.fog.updateHorizonColor();
        this.light.invalidate();
        this.fog.onWeatherChanged();
    }

    /**
     * Creates the batch on first use and invalidates validateJob on every call, even if the caller
     * then sets no flag, so the next validateJob.apply delivers the batch.
     */
    public StageChanges getPendingChanges() {
        if (this.pendingChanges == null) {
            this.pendingChanges = new StageChanges();
        }

        this.validateJob.invalidate();
        return this.pendingChanges;
    }

    public boolean isReady() {
        return this.ready;
    }

    @Override
    public String toString() {
        return super.toString() + ", name=" + this.name;
    }

    /**
     * Ignored until the location has info. Thunder is re-evaluated first because a level change
     * recolours light and fog. The cloud colour is invalidated before the horizon is recomputed,
     * so it reflects the new elevation and weather. fog.refresh comes last, so density and fog
     * colour use the fresh horizon colour.
     */
    private void applyDelta(DataEvent event) {
        if (this.model.location.getInfo() == null) {
            return;
        }

        this.thunder.onEventFired(null);
        this.light.invalidateCloudColor();
        this.fog.updateHorizonColor();
        this.light.update();
        this.fog.refresh();
        MomentModelDelta delta = (MomentModelDelta)event.data;
        StageChanges changes = this.getPendingChanges();
        if (delta.all) {
            changes.all = true;
        }

        // all, weather and day accumulate across the events of one batch, while delta holds only
        // the latest event's delta.
        changes.delta = delta;
        changes.weather = changes.weather || delta.weather;
        changes.day = changes.day || delta.day;
    }

    public MomentAstro getAstro() {
        return this.model.astro;
    }

    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        } else {
            this.active = active;
            this.getPendingChanges().all = true;
        }
    }

    public void setReady(boolean ready) {
        if (this.ready == ready) {
            return;
        } else {
            this.ready = ready;
            // A readiness change sets pendingRefresh, not all.
            this.getPendingChanges().pendingRefresh = true;
        }
    }

    public void fillColor(float[] target, float distance) {
        this.fillColorForType(target, distance, "ground");
    }

    public void fillColorForType(float[] target, float distance, String type) {
        this.fillColorWithTint(target, distance, type, 16777215);
    }

    /**
     * During thunder, the light colour stays 16777215 and fog is blended toward it by the fog's
     * own alpha, with alpha raised to at least the thunder intensity. Otherwise the "light" type
     * also keeps 16777215, and other types take the stage light colour, multiplied by tint unless
     * tint is 16777215.
     */
    public void fillColorWithTint(float[] target, float distance, String type, int tint) {
        float phase = this.getWeather().sky.getOvercastTransitionPhase();
        boolean thundering = this.thunder.isThundering();
        int fogArgb = this.fog.getFogArgb(distance);
        int lightColor = 16777215;
        if (thundering) {
            float intensity = this.thunder.getIntensity();
            float fogAlpha = (fogArgb >> 24 & 255) / 255.0F;
            fogArgb = ColorUtil.withAlpha(ColorUtil.lerp(16777215, fogAlpha, fogArgb & 16777215), Math.max(fogAlpha, intensity));
        } else if (!"light".equals(type)) {
            lightColor = tint == 16777215 ? this.light.getLightColor() : ColorUtil.multiply(tint, this.light.getLightColor());
            if ("air_snow".equals(type)) {
                // Air snow brightens the light by airSnowSaturation, caps lightness at 1 and
                // removes all saturation, leaving a grey.
                float factor = LightModel.airSnowSaturation;
                HslColor hsl = HslUtil.toHsl(lightColor, this.tintBuffer);
                this.tintBuffer = hsl;
                hsl.setLightness(Math.min(1.0F, hsl.getLightness() * factor));
                this.tintBuffer.setSaturation(0.0F);
                lightColor = HslUtil.toRgb(this.tintBuffer);
            } else if ("snow".equals(type)) {
                // Snow brightens lightness by snowSaturation and mixes that result with the
                // unbrightened light by the overcast phase.
                HslColor hsl = HslUtil.toHsl(lightColor, this.tintBuffer);
                this.tintBuffer = hsl;
                hsl.setLightness(Math.min(1.0F, hsl.getLightness() * LightModel.snowSaturation));
                lightColor = ColorUtil.mix(HslUtil.toRgb(this.tintBuffer), lightColor, phase);
            }
        }

        writeColorPair(target, lightColor, fogArgb);
    }

    private static void writeColorPair(float[] target, int lightColor, int fogArgb) {
        writeColorPairScaled(target, lightColor, fogArgb, 1.0F);
    }

    // slots 0-3: light color scaled by the remaining fog share and the factor, slots 4-7: fog color
    private static void writeColorPairScaled(float[] target, int lightColor, int fogArgb, float factor) {
        // Fog share is alpha / 256 times factor. E.g. alpha 128 with factor 1 gives 0.5, so light
        // red 255 becomes 255 * 0.5 / 256, about 0.498, and fog red 255 becomes 0.5.
        float fogShare = (fogArgb >> 24 & 255) / 256.0F * factor;
        float lightScale = (1.0F - fogShare) * factor / 256.0F;
        target[0] = (lightColor >> 16 & 255) * lightScale;
        target[1] = (lightColor >> 8 & 255) * lightScale;
        target[2] = (lightColor & 255) * lightScale;
        target[3] = factor;
        float fogScale = fogShare / 255.0F;
        target[4] = (fogArgb >> 16 & 255) * fogScale;
        target[5] = (fogArgb >> 8 & 255) * fogScale;
        target[6] = (fogArgb & 255) * fogScale;
        target[7] = 0.0F;
    }

    /**
     * model.apply runs first, so changes it reports through onChange reach applyDelta and join the
     * batch that validateJob.apply then delivers.
     */
    public void apply() {
        this.model.apply();
        this.validateJob.apply();
    }

    public void setElapsedTime(float elapsedTime) {
        if (this.elapsedTime == elapsedTime) {
            return;
        } else {
            this.elapsedTime = elapsedTime;
            this.getPendingChanges().all = true;
        }
    }

    /** The height the screen's controls keep for themselves over the stage (its top margin). */
    public void setReservedHeight(float value) {
        setTopMargin(value);
    }

    /** The moment model the stage follows (the same as model). */
    public MomentModel momentModel;

    /** Brings the stage's parts in step with the moment at once. */
    public void update() {
        apply();
    }
}
