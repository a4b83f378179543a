/*
 * Emits, animates and recycles smoke puffs on its own timer. Each tick advances a simulated clock
 * by the timer delay, moves the emitter's alpha through progress, steps the current wind toward
 * the target, updates every live puff, and emits a new puff once the randomised interval has
 * passed. Wind and temperature changes go through the subclass's updateParams and are pushed to
 * all live puffs. Dead puffs move to a pool for reuse, and saturate replays a full lifetime so the
 * smoke appears already developed.
 */
package app.smoke;

import rs.lib.mp.Debug;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FloatCompanionObject;
import kotlin.math.MathKt;

import app.appdata.WindSpeedGenerator;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import lib.core.FloatRange;
import engine.core.Log2;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.time.Timer;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;
import rs.lib.mp.color.VectorUtils;
import app.render.gl.DisplayUtil;

public abstract class Smoke extends DisplayObjectContainer {
    /**
     * Produces the wind value; each change to it recomputes windForce.
     */
    private final WindSpeedGenerator wind;

    /**
     * Horizontal force per frame, read by puffs.
     */
    public float windForce;

    public FloatRange emitInterval;

    /**
     * Emitter alpha between 0 and 1. timeStep is added to it on each tick; timeStep is NaN until
     * start or saturate, and while NaN the alpha is left untouched.
     */
    private float progress;

    private float timeStep;

    /**
     * Simulated time at which the next puff is due; -1 means emit on the next update.
     */
    private long lastPuffTime;

    /**
     * Optional container for puff sprites; null means the smoke holds them itself.
     */
    private final DisplayObjectContainer puffContainer;

    protected Timer timer;

    private final TextureRegion[] textures;

    /**
     * Simulated clock in ms, seeded from wall time and advanced by the timer delay on each tick.
     */
    private long currentMs;

    private final ArrayList<Puff> puffs;

    /**
     * Dead or recycled puffs whose sprites stay in the container, hidden, ready for reuse.
     */
    private ArrayList<Puff> puffPool;

    private float targetWind;

    /**
     * The wind actually applied; with autoWind on, it moves toward targetWind in whole-unit steps.
     */
    protected float windCurrent;

    private boolean autoWind;

    private boolean emitting;

    public FloatRange puffScaleRange;

    public float fadeDistance;

    public float maxDistance;

    public long fadeInMs;

    public long holdMs;

    public float fadeRate;

    public float puffSize;

    public float puffIntensity;

    public boolean alignToWind;

    public float dragFactor;

    public float spreadX;

    public float spreadY;

    private float temperature;

    public Point windPoint;

   private final EventListener<Event> timerListener;
   private final EventListener<Event> windListener ;

    static {
        new Companion(null);
    }


    protected abstract void updateParams();

    public final float getWind() {
        return wind.getValue();
    }

    public final DisplayObjectContainer getContainer() {
        return this.puffContainer != null ? this.puffContainer : this;
    }

    public final float getTemperature() {
        return this.temperature;
    }

    /**
     * Sets the generator target to the speed. Its range shrinks from 2 when calm to 0 at speed 5,
     * and the curve widens with |speed + 5| / 2; for example, speed 3 gives a curve maximum of 4
     * and a minimum of 1.
     */
    private final void applyWind(float windSpeed) {
        float situation = (float)Math.abs(windSpeed);
        float curvMin = (float) MathUtil.map(situation, 0.0f, 5.0f, 2.0f, 0.0f);
        float curvMax = (float)Math.abs(windSpeed + 5) / 2.0f;
        WindSpeedGenerator curve = this.wind;
        WindSpeedGenerator.QuadraticCurve quadratic = new WindSpeedGenerator.QuadraticCurve(curvMax / 4.0f, curvMax);
        curve.setTarget(windSpeed);
        curve.setRange(curvMin);
        curve.setCurve(quadratic);
        updateWindForce();
    }

    public final float getTargetWind() {
        return this.targetWind;
    }

    private final long computeLifeMs() {
        // Hold time plus the time to fade from maxDistance down to fadeDistance at fadeRate per
        // second; with 1.0, 0.2 and 0.05 this is 1000 + 16000 = 17000 ms.
        return (long) ((float) this.holdMs + (this.maxDistance - this.fadeDistance) / this.fadeRate * 1000.0F);
    }

    public final boolean isEmitting() {
        return this.emitting;
    }

    public final float getFrameMs() {
        return (float) this.timer.getDelay();
    }

    public final float getFramePeriod() {
        // Frames per second; a 66 ms delay gives about 15.15.
        return 1000.000f / this.getFrameMs();
    }

    @Override
    protected void onBeforeDispose() {
        // Puffs leave the scene first, then the timer and the wind generator are detached and
        // disposed.
        this.removeAllPuffs();
        this.timer.dispose();
        this.timer.getOnTick().remove(this.timerListener);
        this.wind.valueChanged.remove(this.windListener);
        this.wind.dispose();
    }

    private final void removeAllPuffs() {
        int i = 0;

        for (int length = this.puffs.size(); i < length; ++i) {
            Puff puff = this.puffs.get(i);
            puff.removeFromScene();
        }

        this.puffs.clear();
    }

    /**
     * Hides every live puff and pools it; the sprites stay in the container.
     */
    public final void recyclePuffs() {
        int i = 0;

        for (int length = this.puffs.size(); i < length; ++i) {
            Puff puff = this.puffs.get(i);
            puff.hide();
            this.puffPool.add(puff);
        }

        this.puffs.clear();
    }

    public final boolean isTimerRunning() {
        return this.timer.isRunning();
    }

    public final void setEmitting(boolean value) {
        this.emitting = value;
    }

    public final void setTemperature(float temperature) {
        this.temperature = temperature;
        updatePuffs();
    }

    public final void setTargetWind(float windSpeed) {
        // NaN is logged and ignored, and an unchanged target does nothing. Without autoWind the
        // current wind jumps to the target; with it, stepWind approaches the target gradually.
        // Either way the generator and the puffs are refreshed.
        if (Float.isNaN(windSpeed)) {
            Log2.log("Smoke.setWindSpeed(), windSpeed instanceof Float.NaN");
        } else if (this.targetWind == windSpeed) {
        } else {
            this.targetWind = windSpeed;
            if (this.windCurrent != windSpeed && !this.autoWind) {
                this.windCurrent = windSpeed;
            }

            this.applyWind(this.windCurrent);
            this.updatePuffs();
        }
    }

    /**
     * Rebuilds the smoke as if it had been running for a whole lifetime. It pools all puffs, snaps
     * the wind to the target, sets full alpha with no fade, forces an immediate emission, then
     * replays one update per frame starting from currentMs - lifeMs. For example, a 17000 ms life
     * with 66 ms frames replays 258 frames.
     */
    public final void saturate() {
        this.recyclePuffs();
        this.windCurrent = this.targetWind;
        this.progress = 1.00F;
        this.timeStep = 0.0f;
        this.lastPuffTime = -1L;
        this.updatePuffs();
        long lifeMs = this.computeLifeMs();
        long frameMs = this.timer.getDelay();
        int n = MathKt.roundToInt((float) lifeMs / (float) frameMs);
        long startTime = this.currentMs - lifeMs;
        // A replay of more than 500 frames is cut to 200.
        if (n > 500) {
            n = 200;
            Log2.log("Smoke.saturate(), too many ticks, n=" + 200);
        }

        long nextTime = startTime;
        for (int i = 0; i < n; ++i) {
            nextTime += frameMs;
            this.updatePuffsAt(nextTime);
        }

        if (this.puffs.size() > 50) {
            Log2.log("Smoke.saturate(), too many puffs, n=" + this.puffs.size());
        }

    }

    public final void start() {
        this.setTimerRunning(true);
        long lifeMs = this.computeLifeMs();
        // perMs is the number of ticks in one lifetime, so alpha rises from its current value to 1
        // over that many ticks. After saturate, alpha is already 1 and the step is cleared on the
        // first tick.
        float perMs = lifeMs / (this.timer.getDelay() / Debug.timeScale);
        this.timeStep = 1.0f / perMs;
    }

    public final void fadeOut() {
        if (!this.isTimerRunning()) {
        } else {
            // Alpha drops 0.005 per tick, so from 1 it reaches 0 after 200 ticks and the timer
            // stops.
            this.timeStep = -0.0050f;
        }
    }

    private final Puff obtainPuff() {
        // Reuses the most recently pooled puff. Otherwise it builds a sprite from a random
        // texture, pivots it at its centre, adds it to the container once, and applies the
        // committed colour.
        if (this.puffPool.size() != 0) {
            Puff p = this.puffPool.remove(this.puffPool.size() - 1);
            p.setDead(false);
            return p;
        } else {
            TextureDisplayObject dob = new TextureDisplayObject(this.textures[RandomUtil.randomInt(0, this.textures.length - 1)], false, 2, (DefaultConstructorMarker) null);
            dob.setPivotX((float) dob.getScaledWidth() / 2.0F);
            dob.setPivotY((float) dob.getScaledHeight() / 2.0F);
            Puff newPuff = new Puff(dob, this);
            this.getContainer().addChild(dob);
            if (colorCommitted) dob.setColorTransform(colorBuffer);
            return newPuff;
        }
    }

    public final void setTimerRunning(boolean value) {
        // Setting the same state does nothing. Starting also enables the wind generator and, when
        // emitting, emits a puff at once at the simulated time.
        if (this.timer.isRunning() == value) {
        } else {
            this.timer.setRunning(value);
            this.wind.setEnabled(value);
            if (value) {
                if (this.emitting) {
                    this.addPuff(this.currentMs);
                }

            }
        }
    }

    private final void updateWindForce() {
        float wv = this.wind.getValue();
        // Keeps the sign and squares the magnitude: a value of -3 with drag 0.34 gives -3.06.
        this.windForce = wv * (float)Math.abs(wv) * this.dragFactor;
    }

    private final void addPuff(long now) {
        // -1 marks an undefined simulated clock, so wall time is used instead.
        long t = now == -1L ? System.currentTimeMillis() : now;
        Puff puff = this.obtainPuff();
        this.puffs.add(puff);
        puff.start(t);
    }

    private final void stepWind() {
        // Runs on four ticks in every five. It moves the current wind one unit toward the target,
        // clamping at the target, then reapplies the wind and refreshes the puffs.
        if (this.timer.getCurrentCount() % 5 != 0) {
            if (this.windCurrent < this.targetWind) {
                ++this.windCurrent;
                if (this.windCurrent > this.targetWind) {
                    this.windCurrent = this.targetWind;
                }

                this.applyWind(this.windCurrent);
            } else {
                --this.windCurrent;
                if (this.windCurrent < this.targetWind) {
                    this.windCurrent = this.targetWind;
                }

                this.applyWind(this.windCurrent);
            }

            this.updatePuffs();
        }
    }

    // fades the whole smoke in or out; returns true once it has faded out
    private final boolean advanceProgress() {
        // Progress above 1 is clamped and the fade-in ends; at 0 or below, the timer stops and the
        // tick is skipped.
        this.progress += this.timeStep;
        boolean value = this.progress > 1.0f;
        if (value) {
            this.progress = 1.0f;
            this.timeStep = 0.0f;
        } else {
            value = this.progress <= 0.0f;
            if (value) {
                this.setTimerRunning(false);
                return true;
            }
        }

        this.setAlpha(this.progress);
        return false;
    }

    private final void motionTick() {
        if (this.currentMs == -1L) {
            Log2.log("motionTick(), myCurrentMs instanceof undefined");
        }

        this.currentMs += this.timer.getDelay();
        // Progress is skipped while timeStep is NaN, and a finished fade-out skips the wind and
        // puff updates.
        if (Float.isNaN(this.timeStep) ? true : !this.advanceProgress()) {
            if (this.autoWind) {
                this.stepWind();
            }

            this.updatePuffsAt(this.currentMs);
        }
    }

    private final void updatePuffsAt(long currentMs) {
        int i = 0;
        int l = this.puffs.size();

        // Dead puffs go to the pool; i and l are decremented so the element shifted into slot i is
        // not skipped.
        while (i < l) {
            Puff puff = this.puffs.get(i);
            puff.update(currentMs);
            if (puff.isDead()) {
                this.puffs.remove(i);
                this.puffPool.add(puff);
                --i;
                --l;
            }

            ++i;
        }

        // Emits when no puff is scheduled or the due time has come, and schedules the next one a
        // random emitInterval later.
        if (this.emitting) {
            long lastTime = this.lastPuffTime;
            boolean shouldAddPuff = lastTime == -1L;
            if (!shouldAddPuff) {
                shouldAddPuff = lastTime <= currentMs;
            }

            if (shouldAddPuff) {
                this.lastPuffTime = currentMs + (long)this.emitInterval.random();
                this.addPuff(currentMs);
            }
        }

    }

    private final void updatePuffs() {
        // The subclass sets the parameters from wind and temperature. fadeDistance then becomes 5%
        // of maxDistance rounded to a whole number, so any maxDistance below 10 gives 0.
        this.updateParams();
        this.fadeDistance = MathKt.roundToInt(this.maxDistance * 0.050f);
        if (this.currentMs == -1L) {
            Log2.log("updatePuffs(), currentMs instanceof undefined");
        }

        int i = 0;

        for (int length = this.puffs.size(); i < length; ++i) {
            Puff p = this.puffs.get(i);
            p.handleSmokeChange(this.currentMs);
        }

    }

    public Smoke(TextureRegion[] textures, DisplayObjectContainer parent) {
        super();
        this.textures = textures;
        this.puffContainer = parent;
        this.autoWind = true;
        this.emitting = true;
        this.puffs = new ArrayList();
        this.puffPool = new ArrayList();
        this.emitInterval = new FloatRange(100, 400);
        this.fadeDistance = 0.200F;
        this.maxDistance = 1.000F;
        this.fadeInMs = 500L;
        this.holdMs = 1000L;
        this.fadeRate = 0.050F;
        this.puffScaleRange = new FloatRange(0.100F, 0.150F);
        this.puffSize = 0.100F;
        this.puffIntensity = 1.000F;
        this.alignToWind = true;
        this.dragFactor = 0.34F;
        // The delay is 66.67 ms scaled by Debug.timeScale and truncated to whole ms.
        this.timer = new Timer((long) (Debug.timeScale * 66.666664F));
        FloatCompanionObject floatCompanion = FloatCompanionObject.INSTANCE;
        this.timeStep = floatCompanion.getNaN();
        this.windPoint = new Point();
        this.timerListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event it) {
                Smoke.handleTimer(Smoke.this);
            }
        };
        this.windListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event it) {
                Smoke.handleWind(Smoke.this);
            }
        };
        this.timer.getOnTick().add(this.timerListener);
        WindSpeedGenerator wind = new WindSpeedGenerator();
        wind.setFrequency(5.0F);
        wind.valueChanged.add(this.windListener);
        this.wind = wind;
        this.currentMs = System.currentTimeMillis();
        // Runs last, after the listeners, the wind generator and currentMs are set up, because it
        // calls the subclass's updateParams and touches the clock.
        this.updatePuffs();
    }

    public static final void handleTimer(Smoke smoke) {
        smoke.motionTick();
    }

    public static final void handleWind(Smoke smoke) {
        smoke.updateWindForce();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final float[] colorBuffer = VectorUtils.newBuffer();
    private boolean colorCommitted = false;

    /** The puffs' colour transform; fill it, then commit(). */
    public final float[] getColorBuffer() {
        return colorBuffer;
    }

    /** Tints every puff (and the ones made later) with the colour buffer. */
    public final void commit() {
        // The flag makes puffs created later receive the buffer as well.
        colorCommitted = true;
        DisplayUtil.propagateMatrix(getContainer(), colorBuffer);
    }
}
