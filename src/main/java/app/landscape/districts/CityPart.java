/*
 * Builds the city from fixed child parts (two tower light layers, car lights, downtown and two
 * districts) and adds a balloon layer in doStart.
 */
package app.landscape.districts;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.balloon.BalloonLandscape;

public class CityPart extends LandscapePart {
    public CityPart() {
        super("city_mc");
        addChild(new LightsLandscape("tvTower_mc"));
        addChild(new LightsLandscape("radioTower_mc"));
        addChild(new CarLightsLandscape());
        addChild(new DowntownPart());
        addChild(new OzerkiLandscape());
        addChild(new KupchinoLandscape());
    }

    @Override
    protected void doStart() {
        BalloonLandscape balloons = new BalloonLandscape("balloons_mc", "kupchino_mc");
        // The wind offset is 796 scaled by the view scale; a view scale of 2 gives 1592.
        balloons.setWindOffset(getViewScale() * 796.0f);
        addChild(balloons);
    }
}
