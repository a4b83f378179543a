/*
 * Spawns and holds jet planes for a sky scene while the sky is not overcast. On first entering the
 * stage it lazily creates the plane list, a trajectory picking angles of 2 to 5 degrees and a
 * one-minute timer. Each entry clears all planes and schedules a spawn for the next validation.
 * While effectively visible, timer ticks add planes by chance, and planes add and remove
 * themselves through registerPlane and unregisterPlane.
 */
package app.planes;

import java.util.ArrayList;

import lib.core.FloatRange;
import engine.core.Log2;
import rs.lib.mp.event.DataEvent;
import app.core.time.StageChanges;
import app.render.gl.TextureDisplayObject;
import app.sky.model.SkyModelDelta;
import app.sky.palette.SkyColorStops;
import app.sky.scene.ScenePart;
import app.sky.scene.SkyChildSprite;
import app.sky.scene.SkyScene;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.RandomUtil;

public class PlaneLayer extends SkyChildSprite {
    private boolean planesActive;
    private ArrayList<JetPlane> planes;
    private Timer timer;
    private PlaneTrajectory trajectory;
    /**
     * Set on stage entry or when the sky clears; the next onBeforeValidate clears it and may
     * spawn.
     */
    private boolean spawnPending;
    private SkyColorStops planeStyle;


    /**
     * Fires each minute while visible; while overcast no plane is added, and with more than one
     * plane only a quarter of ticks add another.
     */
    private EventListener<Event> onSpawnTick = event -> {
        if (getStage() == null) {
            ErrorReporter.report((new IllegalStateException("getStage() is null")));
            return;
        }
        if (!planesActive) return;
        float r = getSpawnChance();
        // The chance is 1 with fewer than two planes and 0.25 with two or more.
        if (Math.random() >= r) return;
        createPlane();
    };

    public PlaneLayer(ScenePart scene) {
        super(scene);
        planesActive = false;
        spawnPending = false;
        planeStyle = new SkyColorStops();
    }

    @Override
    protected void onDispose() {
        // planes is null until the layer first enters the stage, and the timer is created
        // alongside it, so the timer is stopped only when it exists.
        if (planes != null) {
            removeAllPlanes();
            planes = null;
            timer.stop();

        }
        super.onDispose();
    }

    /**
     * Needs planes and timer, which exist only after onOnStageChanged(true) has run once.
     */
    @Override
    protected void onEffectiveVisibleChanged(boolean visible) {
        int i;
        for (i = 0; i < planes.size(); i++) {
            planes.get(i).setBlinking(visible);
        }

        if (visible) {
            timer.start();
            timer.getOnTick().add(onSpawnTick);
        }
        else {
            timer.stop();
            timer.getOnTick().remove(onSpawnTick);
        }
    }

    @Override
    protected void onOnStageChanged(boolean onStage) {
        if (!onStage) return;
        if (planes == null) {
            planes = new ArrayList<JetPlane>();
            trajectory = new PlaneTrajectory(this);
            trajectory.setAngle(new FloatRange(2, 5));
            timer = new Timer(60000);
        }
        // Both flags take the current not-overcast state; removeAllPlanes then empties the list,
        // and invalidate leads to onBeforeValidate, which may spawn.
        spawnPending = (planesActive = isVisibleNow());
        removeAllPlanes();
        invalidate();
    }

    public SkyScene getSkyScene() {
        return (SkyScene) scenePart;
    }

    @Override
    protected void onBeforeValidate() {
        if (spawnPending) {
            spawnPending = false;
            if (planesActive) {
                maybeSpawn();
            }
        }
    }

    private float getSpawnChance() {
        return (planes.size() > 1) ? 0.25f : 1;
    }

    private void removeAllPlanes() {
        // dispose() unregisters the plane, shrinking the list
        while (planes.size() != 0) {
            planes.get(0).dispose();
        }
    }

    /**
     * 20% of calls add none; otherwise 30% add two, so overall 56% add one and 24% add two. A
     * random phase puts each plane partway along its path.
     */
    private void maybeSpawn() {
        if (Math.random() < 0.2f) return;
        int count = (Math.random() < 0.3f) ? 2 : 1;

        for (int i = 0; i < count; i++) {
            createPlane().setPhase((float) Math.random());
        }
    }

    public int getPlaneCount() {
        return this.planes.size();
    }

    /**
     * The JetPlane constructor has already registered the plane. The trace is resized to 100 to
     * 500 units before setScale, so the lengthened path rebuilt there includes the new trace
     * length; speed falls between 10 and 25 units per second.
     */
    private JetPlane createPlane() {
        JetPlane plane = new JetPlane(this, "JetPlane");
        plane.setSunRect(trajectory.computeBounds());
        TextureDisplayObject bitmapTrace = plane.getTrace();
        float traceLength = (float) (Math.random() * 400 + 100);
        bitmapTrace.setFrameSize(traceLength, bitmapTrace.getScaledHeight());
        float scale = RandomUtil.range(0.4f, 0.8f) * 1.4f;
        plane.setScale(scale);
        float speed = (float) (Math.random() * 15 + 10);
        plane.setSpeed(speed);
        plane.setBlinking(true);
        addChild(plane.getRoot());
        return plane;
    }

    void registerPlane(JetPlane plane) {
        this.planes.add(plane);
    }

    void unregisterPlane(JetPlane plane) {
        int i = planes.indexOf(plane);
        if (i == -1) {
            Log2.log("planeRemoved(), plane not found");
            return;
        }
        planes.remove(i);
    }

    public SkyColorStops getPlaneStyle() {
        return planeStyle;
    }

    private boolean isVisibleNow() {
        return !getModel().isOvercast();
    }

    private void updatePlanes() {
        int i;
        for (i = 0; i < planes.size(); i++) {
            planes.get(i).updateLighting();
        }
    }

    /**
     * A change to overcast removes every plane, and clearing schedules a spawn for the next
     * validation. Lighting is refreshed only while visible and only when the stage delta marks
     * all, air or light changes.
     */
    @Override
    protected void handleEvent(DataEvent e) {
        SkyModelDelta delta = (SkyModelDelta) e.data;
        boolean visible = isVisibleNow();
        if (this.planesActive != visible) {
            this.planesActive = visible;
            if (!visible) removeAllPlanes();
            else {
                spawnPending = true;
                invalidate();
            }
        }
        if (!visible) {
            return;
        }
        StageChanges stageDelta = delta.stageDelta;
        if (stageDelta == null) return;
        if (stageDelta.all || stageDelta.air || stageDelta.light) {
            updatePlanes();
        }
    }

    public void spawnPlane() {
        createPlane();
    }
}
