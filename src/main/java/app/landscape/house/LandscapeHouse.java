/*
 * Builds the house part with its lantern children and keeps a wind angle for them in step with the
 * weather controller. doAttach computes the angle and subscribes to windChanged. Each wind change
 * recomputes the angle first and then asks every LanternLight child to refresh, and those children
 * read the value back through getWindSmoothed. doDetach removes the same listener. Each of these
 * methods casts the landscape to BridgeLandscape, so the part must sit in one.
 */
package app.landscape.house;

import app.landscape.bridge.BridgeLandscape;

import rs.lib.gl.swing.SwingUtil;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandscapePart;

public class LandscapeHouse extends LandscapePart {

    /**
     * Recomputing before notifying matters because the lanterns read windSmoothed from this
     * parent, not from the event.
     */
    private EventListener windListener = (EventListener<Event>) event -> {
        updateWind();
        for (int i = 0; i < myChildren.size(); i++) {
            LandscapePart child = myChildren.get(i);
            if (child instanceof LanternLight) {
                LanternLight lantern = (LanternLight) child;
                lantern.refreshBrightness();
            }
        }
    };

    private float windSmoothed;

    public LandscapeHouse() {
        super("house_mc");
        for (int i = 0; i < 1; i++) {
            String lanternName = "lantern" + (i+1) + "_mc";
            addChild(new LanternLight(lanternName));
        }
    }

    private float computeWind() {
        BridgeLandscape bridgeLandscapePart = (BridgeLandscape)landscape;
        float speed = bridgeLandscapePart.getWeatherController().getSpeed();
        // Clamps the speed to [-8, 8] and keeps its sign: 12 becomes 8, -10 becomes -8, and 5
        // stays 5.
        if (Math.abs(speed) > 8) {
            if (speed > 0) {
                speed = 8;
            }
            else {
                speed = -8;
            }
        }
        return SwingUtil.computeAngle(speed, 3);
    }

    private void updateWind() {
        windSmoothed = computeWind();
    }

    public float getWindSmoothed() {
        return windSmoothed;
    }


    @Override
    protected void doAttach() {
        updateWind();
        BridgeLandscape bridgeLandscapePart = (BridgeLandscape)landscape;
        bridgeLandscapePart.getWeatherController().windChanged.add(windListener);
    }

    @Override
    protected void doStart () {
    }

    @Override
    protected void doDetach() {
        BridgeLandscape bridgeLandscapePart = (BridgeLandscape)landscape;
        // This undoes the add in doAttach; the listener object must be the same one for the
        // remove to match.
        bridgeLandscapePart.getWeatherController().windChanged.remove(windListener);
    }
}
