/*
 * Animates car lights along a road drawn over a landscape part. On attach it inserts a container
 * just after the landscape's display object, copying its position and scale, and fills it with
 * lights at random x positions. A timer then moves each light by its signed speed on every tick
 * and wraps it between the scaled MIN_X and MAX_X. Full, weather and light changes all recolor the
 * container from the stage's light color and regenerate the lights. Detach stops the timer,
 * removes the lights and the container, and unhooks the listener.
 */
package app.landscape.districts;

import yo.lib.model.location.climate.SeasonMap;
import java.util.ArrayList;

import app.core.time.StageChanges;
import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.time.Timer;
import yo.lib.gl.stage.landscape.LandscapePart;

public class CarLightsLandscape extends LandscapePart {

    /**
     * Palette for lights outside winter; createLight picks one entry at random and shades it by
     * 0.2, so repeated entries are picked more often.
     */
    private static final int[] CAR_COLORS = new int[]{
            0x10670E,
            0x2B268B,
            0x2B268B,
            0x0, // black
            0x0,
            0x8762A3,
            0xAA2610,
            0xAA2610,
            0xAA2610,
            0xCB390C,
            0x8D5E0D
    };

    /**
     * Timer ticks per second at Debug.timeScale 1, giving a delay of 1000 / 25 = 40 ms that
     * timeScale scales up or down.
     */
    private static float SPAWN_RATE = 25;
    /**
     * Wrap bounds in unscaled units; every use multiplies them by the view scale, so at scale 2
     * lights travel between x = 20 and x = 1020.
     */
    private static float MIN_X = 10,
            MAX_X = 510;

    private DisplayObjectContainer lightsContainer;
    private ArrayList<CarLight> lights;

    private Timer timer;
    /**
     * Runs on each timer tick; the per-tick step is divided by Debug.timeScale while the timer
     * delay is multiplied by it.
     */
    private EventListener tickListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            float s = getViewScale();

            for (int i = 0; i < lights.size(); i++) {
                CarLight light = lights.get(i);
                light.setX(light.getX() + light.speed/ Debug.timeScale);

                // wrap around between MIN_X and MAX_X
                if (light.getX() > MAX_X * s) {
                    // A light that passes either edge reappears at the other, e.g. at scale 1 a
                    // light at x = 511 jumps back to 10.
                    light.setX(MIN_X * s);
                }
                else if (light.getX() < MIN_X * s) {
                    light.setX(MAX_X * s);
                }
            }
        }
    };

    public CarLightsLandscape() {
        super("ramp_mc");
        // Uses the same formula as updateTimer; doAttach and doPlay recompute the delay so later
        // timeScale changes take effect.
        timer = new Timer(
                (long) (1000 / SPAWN_RATE * Debug.timeScale));
        setZ(1500);
    }

    /**
     * Detaches every tracked light from its parent and starts an empty list; lights must already
     * exist, which doAttach ensures before the first call.
     */
    private void clearLights() {
        for (int i = 0; i < lights.size(); i++) {
            CarLight light = lights.get(i);
            light.parent.removeChild(light);
        }
        lights = new ArrayList<>();
    }

    private void restartLights() {
        rebuildLights();
    }

    /**
     * Puts the landscape on the ground at 1500 and tints the lights container with the stage's
     * light color. It then replaces all lights, and winter switches createLight to direction
     * colors.
     */
    private void rebuildLights() {
        addToGround(displayObject, 1500);
        float[] colorTransform = lightsContainer.getColorTransform();
        stageModel.fillColorForType(colorTransform, 500, "light");
        lightsContainer.applyColorTransform();

        boolean isWinter = SeasonMap.SEASON_WINTER.equals(stageModel.getDay().getSeasonId());

        clearLights();
        addLights(isWinter);
    }

    private void updateTimer() {
        timer.setDelay((long) (1000 / SPAWN_RATE * Debug.timeScale));
    }

    /**
     * Creates 20 lights at random x within the scaled bounds on the container's baseline y = 0,
     * plus one more in winter, for 21.
     */
    private void addLights(boolean winter) {
        float s = getViewScale();

        clearLights();
        for(int i = 0; i < 20; i++) {
            DisplayObject light = createLight("light_" + (i + 1) + "_mc", winter);
            light.setX(rs.lib.util.RandomUtil.range(MIN_X, MAX_X) * s);
            light.setY(0);
        }

        if (winter) {
            DisplayObject light = createLight("police_mc", winter);
            light.setX(rs.lib.util.RandomUtil.range(MIN_X, MAX_X) * s);
            light.setY(0);
        }
    }

    @Override
    protected void doAttach() {
        // The new container goes directly after the landscape among its siblings and copies its
        // position and scale, so the lights share the landscape's coordinates.
        DisplayObject myLandscape = this.displayObject;
        DisplayObjectContainer parent = myLandscape.parent;

        DisplayObjectContainer container = new DisplayObjectContainer();
        container.name = "carLights_" + myLandscape.name;

        ArrayList<DisplayObject> brothers = parent.getChildren();
        int index = brothers.indexOf(myLandscape) + 1;

        parent.addChildAt(container, index);

        container.setX(myLandscape.getX());
        container.setY(myLandscape.getY());
        container.setScaleX(myLandscape.getScaleX());
        container.setScaleY(myLandscape.getScaleY());

        // Both the container and the list must exist before restartLights, since clearLights
        // iterates the list and createLight adds to the container.
        lightsContainer = container;

        lights = new ArrayList<>();

        restartLights();
        // The listener is added once here and removed in doDetach; the timer runs only if the part
        // is currently playing.
        timer.getTickSignal().add(tickListener);
        updateTimer();
        timer.setRunning(isPlay());
    }

    @Override
    protected void doDetach() {
        // Ticking stops before the lights and the container are removed, and the listener is
        // unhooked last, mirroring doAttach.
        timer.stop();
        clearLights();
        DisplayObject container = lightsContainer;
        container.parent.removeChild(container);
        timer.getTickSignal().remove(tickListener);
    }

    @Override
    protected void doPlay(boolean p) {
        // Refreshes the delay in case Debug.timeScale changed, then starts or stops movement.
        updateTimer();
        timer.setRunning(p);
    }

    @Override
    protected void onUpdate(StageChanges delta) {
        StageChanges d = delta;
        // Both branches end in rebuildLights, because restartLights only calls it, so any of these
        // changes recolors and regenerates the lights at new random positions.
        if (d.all || d.weather) {
            restartLights();
        }
        else if (d.light) {
            rebuildLights();
        }
    }

    /**
     * Builds one light two view-scaled units square, adds it to the container and the tracked
     * list, and gives it a random direction and speed.
     */
    private CarLight createLight(String arrowName, boolean preferredDirToRight) {
        CarLight light = new CarLight(
                2 * this.getViewScale(),
                2 * this.getViewScale()
        );
        lightsContainer.addChild(light);

        light.movesRight = Math.random() < 0.5;

        // Normal speed lies in [0.2, 0.6), and with 10% chance it is replaced by 1. The result is
        // scaled by the view and negated for left movement, e.g. 0.3 at scale 2 moving left gives
        // -0.6.
        float normalSpeed = (float) (Math.random() * 0.4f + 0.2f);
        float fastSpeed = Math.random() < 0.1f ? 1 : normalSpeed;
        float speed = fastSpeed * this.getViewScale();
        light.speed = light.movesRight ? speed : -speed;

        lights.add(light);

        // With the flag set (winter, from addLights), right-moving lights are white and
        // left-moving ones red; otherwise a random CAR_COLORS entry shaded by 0.2 is used.
        int color = preferredDirToRight
                ? (light.movesRight ? 0xffffff : 0xff0000)
                : kit.core.color.ColorUtil.shade(rs.lib.util.RandomUtil.pick(CAR_COLORS), 0.2f);
        light.setColor(color);
        return light;
    }
}
