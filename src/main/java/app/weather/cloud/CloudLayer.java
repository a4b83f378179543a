/*
 * Hosts a CloudField child that draws the sky's clouds and keeps it in step with the stage's
 * weather, light, wind and visibility. Each ticker tick passes the ticker's current time to the
 * field's updateClouds. Weather values are pushed into the field when the layer goes on stage and
 * on every sky model change that carries a stage delta. onValidate then sizes the field, sets its
 * wind speed, tints it and syncs visibility with the CloudsController that this layer creates and
 * disposes.
 */
package app.weather.cloud;

import rs.lib.mp.Debug;

import java.util.HashMap;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.sky.scene.ScenePart;
import app.sky.scene.SkyChildSprite;
import app.sky.scene.SkyScene;
import app.weather.clouds.classic.CloudField;
import app.sky.model.SkyModelDelta;
import lib.core.FloatRange;
import engine.core.Log2;
import engine.core.color.ColorAlpha;
import kit.core.color.ColorUtil;
import rs.lib.mp.event.DataEvent;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.ObjectUtil;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.WeatherSky;

public class CloudLayer extends SkyChildSprite {
    /**
     * Built lazily by getTemplate; maps a clouds mode to its template.
     */
    private HashMap<String, CloudTemplate> cloudTemplates;
    /**
     * Subscribed to the ticker's onTick in the constructor and removed in onDispose; moves the
     * cloud field to the ticker's current time.
     */
    private EventListener timeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            long moment = scenePart.getModel().stage.ticker.getTime();
            cloudModel.updateClouds(moment);
        }
    };
    /**
     * Multiplies the wind speed handed to the field in onValidate; 1 leaves it unchanged, 0.5
     * halves it.
     */
    public float speedScale = 1;
    private ColorAlpha tmpPoint = new ColorAlpha();
    private CloudsController cloudsController;
    /**
     * Both values are read only by the CloudField constructor, so assigning them later does not
     * change the field.
     */
    public String cloudsMode = "cloud";
    public int cloudCount = 5;
    private CloudField cloudModel;

    public CloudLayer(ScenePart scene) {
        super(scene);
        this.cloudsController = new CloudsController(this);
        TextureAtlas stageModel = ((SkyScene)this.scenePart).getSkyAtlas();
        this.cloudModel = new CloudField(stageModel, this.cloudsMode, this.cloudCount);
        this.cloudModel.setScale(1, 4000);
        this.cloudModel.setAltitudeRange(new FloatRange(2000, 4500));
        this.addChild(this.cloudModel);
        // This subscription lives until onDispose removes it again.
        scenePart.getModel().stage.ticker.onTick.add(this.timeListener);
    }

    /**
     * Builds the table on first use. Only "fair", "partlyCloudy" and "mostlyCloudy" are present;
     * any other mode, such as "rain", throws a RuntimeException. applyWeather therefore passes
     * only modes that are not null, "clear" or "overcast".
     */
    private CloudTemplate getTemplate(String cloudsMode) {
        if (this.cloudTemplates == null) {
            this.cloudTemplates = new HashMap();
            this.cloudTemplates.put("fair", new CloudTemplate(10, 0.075f));
            this.cloudTemplates.put("partlyCloudy", new CloudTemplate(10, 0.75f));
            this.cloudTemplates.put("mostlyCloudy", new CloudTemplate(52, 1.5f));
        }
        CloudTemplate result = this.cloudTemplates.get(cloudsMode);
        if (result == null) {
            throw new RuntimeException("clouds template not found, cloudsMode=\"" + cloudsMode + "\"");
        }
        return result;
    }

    /**
     * Pushes the current and next cloud modes into the field. A mode of null, "clear" or
     * "overcast" gives zero for both values; otherwise its template values are used. For current
     * "fair" and next "mostlyCloudy", setOffsetY gets 10 and setDensity gets 0.075, while
     * setAltOffsetY gets 52 and setSecondaryDensity gets 1.5. The transition phase is read only
     * when the two modes differ, so equal modes always give an alpha of 0.
     */
    private void applyWeather() {
        YoStageModel stageModel = this.getStageModel();
        WeatherSky skyModel = stageModel.model.weather.sky;
        String cloudsMode = skyModel.clouds.getValue();
        String cloudsNextMode = skyModel.cloudsNext.getValue();
        float speed = 0;
        float density = 0;

        boolean _hasClouds = cloudsMode != null && !ObjectUtil.areEqual(cloudsMode, "clear") && !ObjectUtil.areEqual(cloudsMode, "overcast");
        if (_hasClouds) {
            CloudTemplate tmp = this.getTemplate(cloudsMode);
            speed = tmp.speed;
            density = tmp.density;
        }

        this.cloudModel.setOffsetY(density);
        this.cloudModel.setDensity(speed);

        float nextSpeed = 0;
        float nextDensity = 0;
        boolean hasNextClouds = cloudsNextMode != null && !ObjectUtil.areEqual(cloudsNextMode, "clear") && !ObjectUtil.areEqual(cloudsNextMode, "overcast");
        if (hasNextClouds) {
            CloudTemplate tmp = this.getTemplate(cloudsNextMode);
            nextSpeed = tmp.speed;
            nextDensity = tmp.density;
        }

        this.cloudModel.setAltOffsetY(nextDensity);
        this.cloudModel.setSecondaryDensity(nextSpeed);
        float phase = 0.0f;
        if (!ObjectUtil.areEqual(cloudsMode, cloudsNextMode)) {
            phase = skyModel.getCloudsTransitionPhase();
        }
        this.cloudModel.setCloudsAlpha(phase);
        // The field is invalidated once, after all values are set.
        this.cloudModel.invalidate();
    }

    /**
     * Tints the field from the light color and a mist color sampled at half the layer's height.
     * The mist color is merged with its alpha through applyAlpha only when a sample exists with
     * non-zero alpha; otherwise rotation stays 0.
     */
    private void updateScroll() {
        int lightColor = this.getStageModel().light.getLightColor();
        ColorAlpha normalPoint = this.getModel().getMistCover().getAlphaColor(this.getHeight() / 2.0f, this.tmpPoint);

        int rotation = 0;
        if (normalPoint != null && (double)normalPoint.alpha != 0.0) {
            rotation = ColorUtil.applyAlpha(normalPoint.color, normalPoint.alpha);
        }

        VectorUtils.apply(this.cloudModel.propagateOnStage(), lightColor, rotation);
        this.cloudModel.applyMatrix();
    }

    /**
     * Follows effectiveVisible. The null check matters because onDispose clears the controller.
     */
    private void applyVisibility() {
        boolean visible = this.effectiveVisible;
        this.cloudModel.setVisible3(visible);
        if (this.cloudsController != null) {
            this.cloudsController.setEnabled(visible);
        }
    }

    /**
     * Places the field at this layer's x with y 0 and gives it the layer's size. With a signed
     * wind speed of -3, speedScale 1 and timeScale 1, the field gets -6. Tint and visibility are
     * refreshed last.
     */
    @Override
    protected void onValidate() {
        MomentWeather weather = this.getStageModel().model.weather;
        this.cloudModel.setX(this.getX());
        this.cloudModel.setY(0);
        this.cloudModel.setSize(this.getWidth(), this.getHeight());
        float windSpeed = this.getStageModel().getSignedWindSpeed();
        // Wind speed is doubled and divided by Debug.timeScale, the same factor the scroller uses
        // to divide time.
        this.cloudModel.setWindSpeed(2 * windSpeed * this.speedScale / Debug.timeScale);
        this.updateScroll();
        this.applyVisibility();
    }

    /**
     * The controller is disposed and cleared before the ticker listener is removed, so
     * applyVisibility skips it from then on.
     */
    @Override
    protected void onDispose() {
        this.cloudsController.dispose();
        this.cloudsController = null;
        this.scenePart.getModel().stage.ticker.onTick.remove(this.timeListener);
        super.onDispose();
    }

    @Override
    protected void onEffectiveVisibleChanged(boolean value) {
        this.applyVisibility();
    }

    @Override
    protected void setOnStage(boolean value) {
        // Returning on an unchanged state means weather is applied only on a real move onto the
        // stage.
        if (this.onStage == value) {
            return;
        }
        super.setOnStage(value);
        if (value) {
            this.applyWeather();
        }
    }

    public CloudsController updateEffectiveVisible() {
        return this.cloudsController;
    }

    public CloudField updateOnStage() {
        return this.cloudModel;
    }

    /**
     * Deltas without a stage part are ignored. Weather is reapplied for every stage delta. Full or
     * weather changes always invalidate the layer, while light-only changes invalidate it only
     * while the field is visible.
     */
    @Override
    protected void handleEvent(DataEvent e) {
        SkyModelDelta delta = (SkyModelDelta)e.data;
        if (delta.stageDelta == null) {
            return;
        }
        this.applyWeather();
        StageChanges delta2 = delta.stageDelta;
        if (delta2.all || delta2.weather) {
            this.invalidate();
        } else if (delta2.light) {
            if (this.cloudModel.isVisible()) {
                this.invalidate();
            }
        }
    }
}
