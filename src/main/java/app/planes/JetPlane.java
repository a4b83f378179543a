/*
 * Moves one jet plane along a straight path across a PlaneLayer; the plane is drawn from sky-atlas
 * textures as a body, a red light and a trace. The constructor builds the display tree, registers
 * the plane with the layer and starts an update timer whose ticks place and rotate the group by
 * phase. Phase grows from 0 to 1 along planeRect with elapsed time and speed. At 1 the plane
 * disposes itself, stopping both timers, detaching its root and unregistering. updateLighting
 * tints the parts and runs the red-light blinking only at night.
 */
package app.planes;

import rs.lib.mp.Debug;

import engine.core.Log2;
import engine.core.color.ColorAlpha;
import kit.core.color.ColorUtil;
import app.common.geom.LineSegment;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import app.sky.model.SkyModel;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.time.Timer;

public class JetPlane {
    private PlaneLayer scene;
    private DisplayObjectContainer root;
    private DisplayObjectContainer planeGroup;
    private LineSegment sunRect;
    /**
     * sunRect lengthened at both ends by updatePosition; the group travels this path, and its
     * length sets the phase rate.
     */
    private LineSegment planeRect;

    private Timer updateTimer;

    /**
     * Once phase reaches 1 the group has covered planeRect, so the plane removes itself.
     */
    private EventListener<Event> onUpdate = event -> {
        updateRotation();
        if (getPhase() >= 1) {
            dispose();
        }
    };

    private Timer blinkTimer;

    private EventListener<Event> onBlink = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            redLight.setVisible3(!redLight.isVisible());
            // Light on stays 400 ms, off 1000 ms, both stretched by Debug.timeScale; the timer is
            // restarted each time to use the new interval.
            blinkTimer.setDelay((long) ((redLight.isVisible() ? 400 : 1000) * Debug.timeScale));
            blinkTimer.reset();
            blinkTimer.start();
        }
    };

    private TextureDisplayObject body;
    private TextureDisplayObject trace;
    private TextureDisplayObject redLight;

    private float scale = 1;
    private long startTimeMs = 0;
    /**
     * Path units per second, used by getPhase and setPhase.
     */
    private float speed = 100;
    private ColorAlpha hitCache = new ColorAlpha();

    public JetPlane(PlaneLayer scene, String name) {
        super();
        this.scene = scene;
        sunRect = new LineSegment(0, 0, 200, 0);
        planeRect = new LineSegment(0, 0, 0, 0);
        this.root = createModel();
        startTimeMs = System.currentTimeMillis();

        // Ticks every 40 ms divided by Debug.timeScale, e.g. every 20 ms at a time scale of 2.
        updateTimer = new Timer((long) (40f / Debug.timeScale));
        updateTimer.getOnTick().add(onUpdate);
        updateTimer.start();

        // Not started here: updateLighting runs it only at night, and onBlink sets the real
        // delays.
        blinkTimer = new Timer(1);
        blinkTimer.getOnTick().add(onBlink);

        // These calls read the body, trace and group made by createModel, so createModel must run
        // first.
        updatePosition();
        scene.registerPlane(this);
        updateRotation();
        updateLighting();
    }

    private DisplayObjectContainer createModel() {
        DisplayObjectContainer root = new DisplayObjectContainer();
        // Named from the planes registered so far; this plane registers only later, so the first
        // one is plane0.
        root.name = "plane" + scene.getPlaneCount();

        DisplayObjectContainer g = new DisplayObjectContainer();
        planeGroup = g;
        g.name = "plane";
        root.addChild(g);

        TextureAtlas strip = scene.getSkyScene().getSkyAtlas();

        TextureRegion textureRegion = strip.getRegion("plane1");
        TextureDisplayObject bodyBitmap = new TextureDisplayObject(textureRegion);
        // Makes the body 15 units wide: a texture 60 units wide gives 0.25.
        float textureScale = 15f / bodyBitmap.getScaledWidth() * 1;
        body = bodyBitmap;
        bodyBitmap.setPivotX(3.3f);
        bodyBitmap.setPivotY(14.5f);
        g.addChild(bodyBitmap);
        bodyBitmap.setScaleX(textureScale);
        bodyBitmap.setScaleY(textureScale);

        textureRegion = strip.getRegion("plane_red_light");
        TextureDisplayObject redLightBitmap = new TextureDisplayObject(textureRegion);
        float scale = textureScale * 4;
        redLight = redLightBitmap;
        redLightBitmap.setX(18.7f * textureScale);
        redLightBitmap.setY(7.8f * textureScale);
        redLightBitmap.setPivotX(redLightBitmap.getScaledWidth() / 2);
        redLightBitmap.setPivotY(redLightBitmap.getScaledHeight() / 2);
        g.addChild(redLightBitmap);
        redLightBitmap.setScaleX(scale);
        redLightBitmap.setScaleY(scale);

        textureRegion = strip.getRegion("plane_trace_1");
        TextureDisplayObject traceBitmap = new TextureDisplayObject(textureRegion);
        trace = traceBitmap;
        traceBitmap.setX(0);
        traceBitmap.setY(trace.getScaledHeight() / 2);
        // the trace points backwards, behind the plane
        traceBitmap.setRotation((float) -Math.PI);
        g.addChild(traceBitmap);

        return root;
    }

    private void updateRotation() {
        float phase = getPhase();
        DisplayObject g = planeGroup;
        // Maps the path angle into 0..360 degrees, e.g. -30 to 330, so the left-flying test below
        // also catches negative angles.
        float r = (sunRect.getAngle() + 360) % 360;
        float scale = this.scale;
        g.setScaleX(scale);
        g.setScaleY(scale);
        // keep the plane upright when it flies to the left
        if (r > 90 && r < 270) {
            g.setScaleY(-g.getScaleY());
        }
        g.setX(planeRect.start.getX() + planeRect.getDx() * phase);
        g.setY(planeRect.start.getY() + phase * planeRect.getDy());
        g.setRotation((float) (r * Math.PI / 180));
    }

    private void updatePosition() {
        // extend the path so that the body enters and the trace leaves the path completely
        float bodyW = body.getScaledWidth() * planeGroup.getScaleX();
        float dx = sunRect.getDx();
        float dy = sunRect.getDy();
        float l = sunRect.getLength();
        // A zero-length path would divide by zero, so planeRect keeps its previous ends.
        if (l == 0) return;
        // With sunRect (0,0)-(200,0), a body 15 wide and a trace 300 wide at group scale 1,
        // planeRect runs from (-15,0) to (500,0).
        planeRect.setStart(sunRect.start.getX() - bodyW * dx / l, sunRect.start.getY() - bodyW * dy / l);
        float traceW = trace.getScaledWidth() * planeGroup.getScaleX();
        planeRect.setEnd(sunRect.end.getX() + dx * traceW / l, sunRect.end.getY() + traceW * dy / l);
    }

    public void setScale(float scale) {
        this.scale = scale;
        updatePosition();
        updateRotation();
    }

    public TextureDisplayObject getTrace() {
        return trace;
    }

    public void updateLighting() {
        // The sun elevation is raised 5 degrees before sampling the plane style, so night here
        // means a true elevation below -5.
        double sunAltitudeDegrees = this.scene.getStageModel().getAstro().sunMoonState.sunPosition.elevation + 5.0;
        int planeStyleColor = (int) this.scene.getPlaneStyle().valueAt((float) sunAltitudeDegrees);
        float y = this.scene.getY() + this.scene.getHeight() / 2;
        int color = 0;
        ColorAlpha hit = this.scene.getModel().getMistCover().getAlphaColor(y, this.hitCache);
        // Without a mist colour (null or zero alpha) the mixed colour stays 0.
        if (hit != null && hit.alpha != 0) {
            float gray = SkyModel.getSkyBrightness(hit.alpha);
            color = ColorUtil.withAlpha(hit.color, gray);
        }
        boolean isNight = sunAltitudeDegrees < 0;
        float[] cxBuffer = this.scene.getStage().getColorTransform();
        // The body blend uses factor 1 at night and 0.3 by day; the trace always uses 0.5.
        float dawnFillFactor = isNight?  1 : 0.3f;
        VectorUtils.INSTANCE.blend(cxBuffer, planeStyleColor, color, dawnFillFactor);
        this.body.setColorTransform(cxBuffer);
        VectorUtils.INSTANCE.blend(cxBuffer, planeStyleColor, color, 0.5f);
        this.trace.setColorTransform(cxBuffer);
        this.redLight.setVisible3(isNight);
        this.blinkTimer.setRunning(isNight);
        if (isNight) {
            VectorUtils.INSTANCE.blend(cxBuffer, 0xffffff, color);
            this.redLight.setColorTransform(cxBuffer);
        }
    }

    /**
     * Detaches the root only if this layer is still its parent. Unregistering shrinks the layer's
     * list, which ends the loop in removeAllPlanes; on a second call unregisterPlane finds the
     * plane gone and only logs.
     */
    public void dispose() {
        updateTimer.getOnTick().remove(onUpdate);
        updateTimer.stop();

        blinkTimer.getOnTick().remove(onBlink);
        blinkTimer.stop();

        DisplayObject child = root;
        if (child.parent == scene) {
            scene.removeChild(child);
        }
        this.scene.unregisterPlane(this);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public DisplayObjectContainer getRoot() {
        return root;
    }

    /**
     * At a time scale of 1, speed 20, planeRect length 500 and 10 s elapsed give 10 * 20 / 500 =
     * 0.4; speed 0 keeps the phase at 0.
     */
    public float getPhase() {
        if (speed == 0) return 0;
        if (Float.isNaN(startTimeMs)) {
            Log2.log("Plane.phase(), myStartTimeMs is Float.NaN");
            return 1.1f;
        }
        return ((System.currentTimeMillis() - startTimeMs) / Debug.timeScale) / 1000
                * speed / planeRect.getLength();
    }

    /**
     * Inverse of getPhase at a time scale of 1: value 0.4, length 500 and speed 20 move the start
     * 10000 ms back.
     */
    public void setPhase(float value) {
        long duration = (long) (value * (planeRect.getLength() / speed * 1000));
        startTimeMs = System.currentTimeMillis() - duration;
        updateRotation();
    }

    /**
     * Pauses or resumes the update timer, not the blink; phase still follows wall-clock time, so a
     * resumed plane jumps ahead.
     */
    public void setBlinking(boolean value) {
        if (updateTimer.isRunning() == value) return;
        updateTimer.setRunning(value);
    }

    public void setSunRect(LineSegment value) {
        sunRect = value;
        updatePosition();
        updateRotation();
    }
}
