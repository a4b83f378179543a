/*
 * Holds the weather cloud sheet and the cloud layer, creates both the first time it goes on stage,
 * and sizes both to itself before each validation.
 */
package app.weather.cloud;

import app.sky.scene.ScenePart;
import app.sky.scene.SkyChildSprite;

public class CloudSkyContainer extends SkyChildSprite {
    public CloudLayer cloudLayer;
    public WeatherCloudSheet skyLayer;

    public CloudSkyContainer(ScenePart parent) {
        super(parent);
    }

    @Override
    protected void onBeforeValidate() {
        this.cloudLayer.setSize(getWidth(), getHeight());
        this.skyLayer.setSize(getWidth(), getHeight());
    }

    @Override
    protected void onOnStageChanged(boolean value) {
        if (!value) {
            return;
        }
        // skyLayer serves as the created-once check; the sheet is added before the cloud layer.
        if (skyLayer == null) {
            addChild(skyLayer = new WeatherCloudSheet(scenePart));
            addChild(cloudLayer = new CloudLayer(scenePart));
        }
        invalidate();
    }
}
