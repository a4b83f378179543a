/*
 * Applies lighting on attach and on full or light changes. body_mc goes to the ground at 1500, and
 * snow_mc goes to the snow layer when present. lights_mc is shown only in winter, and only then is
 * it added to the light layer at 200.
 */
package app.landscape.districts;

import yo.lib.model.location.climate.SeasonMap;
import app.core.time.StageChanges;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandscapePart;

public class LightsLandscape extends LandscapePart {

    public LightsLandscape(String assetName) {
        super(assetName);
        setZ(1500);
    }

    private void applyLights() {
        boolean winter = SeasonMap.SEASON_WINTER.equals(stageModel.getDay().getSeasonId());

        DisplayObjectContainer pivot = getContainer();
        DisplayObject lightsLayer = pivot.findDob("lights_mc");

        DisplayObject body = pivot.findDob("body_mc");
        addToGround((body), 1500);

        DisplayObject black = pivot.findDob("snow_mc");
        if (black != null) {
            addToLayer(black, 1500, "snow");
        }

        // Visibility is set on every call, so the lights hide again once the season is no longer
        // winter.
        lightsLayer.setVisible3(winter);
        if (!winter) {
            return;
        }

        addToLayer(lightsLayer, 200, "light");
    }

    @Override
    protected void onUpdate(StageChanges delta) {
        StageChanges d = delta;
        if (d.all || d.light) {
            applyLights();
        }
    }

    @Override
    protected void doAttach() {
        applyLights();
    }

    @Override
    protected void doDetach() {

    }
}
