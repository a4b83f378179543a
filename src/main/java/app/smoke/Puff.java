/*
 * A single smoke sprite with its own opacity, position, scale and rotation, stepped once per Smoke
 * frame by update. start resets it from the owning Smoke's settings plus a randomised,
 * wind-dependent velocity. updateTimeState then picks a per-frame opacity step for three phases: a
 * linear fade-in from fadeDistance to maxDistance, a hold, and a fade-out at fadeRate per second.
 * When opacity drops below zero the sprite is hidden and marked dead so Smoke can pool it;
 * handleSmokeChange refreshes timing, horizontal velocity and growth after parameter changes.
 */
package app.smoke;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.render.gl.TextureDisplayObject;
import engine.core.Log2;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;

public final class Puff {
    private float accelY;

    private float baseVx;

    private float baseVy;

    private boolean dead;

    private float endValue;

    private long fadeInEnd;

    private long fadeOutEnd;

    private float growth;

    /**
     * Snapshot of smoke.fadeRate; a higher live rate makes updateTimeState re-read the settings.
     */
    private float limit;

    /**
     * Offset from startTime at which the opacity phase is recomputed.
     */
    private long nextUpdate;

    private float opacity;

    /**
     * Added to opacity on every update.
     */
    private float opacityStep;

    private float scale;

    private final Smoke smoke;

    private long startTime;

    private float startValue;

    private final TextureDisplayObject sprite;

    /**
     * u and v are the sprite position; vu and vv are its velocity per frame.
     */
    private float u;

    private float v;

    private float vu;

    private float vv;

    private float windDrift;

    public static final Puff.Companion companion = new Puff.Companion(null);

    public Puff(TextureDisplayObject dob, Smoke smoke) {
        super();
        this.sprite = dob;
        this.smoke = smoke;
        opacity = 1;
    }

    public final void setDead(boolean value) {
        this.dead = value;
    }

    private final void updateTimeState(long currentMs) {
        // -1 is the undefined-time sentinel and leaves the state unchanged.
        if (currentMs == (long) - 1) {
            Log2.log("updateTimeState(), currentMs is undefined");
            return;
        }

        long dt = currentMs - this.startTime;
        if (this.smoke.fadeRate > this.limit) {
            this.readSmokeSettings();
        }

        float d = this.smoke.getFrameMs();
        float nextValue;
        float nextStep;
        long nextTime;
        // Fade-in: the step is (end - start) / (fadeInEnd / frameMs), and the value is
        // interpolated to the current time. With start 0, end 0.7, a 500 ms fade-in and a 50 ms
        // frame, the step is 0.07 and opacity is 0.35 at 250 ms.
        if (dt <= this.fadeInEnd) {
            nextValue = this.endValue;
            nextValue -= this.startValue;
            nextValue /= (float) this.fadeInEnd / d;
            nextTime = this.fadeInEnd;
            nextStep = nextValue;
            nextValue = this.startValue + nextValue * (float) dt / d;
        } else if (dt <= this.fadeOutEnd) {
            nextValue = this.endValue;
            nextTime = this.fadeOutEnd;
            nextStep = 0.0f;
        } else {
            // Fade-out: opacity loses limit per 1000 ms, which is limit * frameMs / 1000 per
            // frame, starting from endValue at fadeOutEnd. The large next time keeps this phase
            // until the puff dies.
            nextValue = -this.limit;
            nextValue /= 1000.0f / d;
            nextTime = 1000000L;
            nextStep = nextValue;
            nextValue = this.endValue + nextValue * (float) (dt - this.fadeOutEnd) / d;
        }

        this.opacity = nextValue;
        this.opacityStep = nextStep;
        this.nextUpdate = nextTime;
    }

    public final void handleSmokeChange(long currentMs) {
        if (currentMs == (long)-1) {
            Log2.log("handleSmokeChange(), currentMs is undefined");
        }

        this.updateTimeState(currentMs);
        this.updateX();
        // Growth only rises here, so a lower puffSize leaves existing puffs growing at their old
        // rate.
        float scaleStep = this.smoke.puffSize / this.smoke.getFrameMs();
        if (scaleStep > this.growth) {
            this.growth = scaleStep;
        }

    }

    private final void resetState() {
        this.u = 0.0f;
        this.vu = 0.0f;
        this.v = 0.0f;
        this.vv = 0.0f;
        this.accelY = 0.0f;
    }

    private final void updateX() {
        // Horizontal velocity is the random base plus the wind force per frame.
        this.vu = this.baseVx + this.smoke.windForce / this.smoke.getFramePeriod();
    }

    private final void updateY() {
        float float1 = this.smoke.getFramePeriod();
        // Adds a constant vertical offset and acceleration, both per frame, on top of the random
        // base.
        this.vv = this.baseVy - 5.4000f / float1;
        this.accelY = -0.2000f / (float1 * float1);
    }

    public final boolean isDead() {
        return this.dead;
    }

    private final void readSmokeSettings() {
        this.startValue = this.smoke.fadeDistance;
        this.endValue = this.smoke.maxDistance;
        this.fadeInEnd = this.smoke.fadeInMs;
        this.fadeOutEnd = this.smoke.holdMs;
        this.limit = this.smoke.fadeRate;
    }

    public final void removeFromScene() {
        this.smoke.getContainer().removeChild(this.sprite);
    }

    public final void start(long from) {
        this.startTime = from;
        this.nextUpdate = 0L;
        this.readSmokeSettings();
        this.opacity = 1.0f;
        this.opacityStep = 0.0f;
        this.resetState();
        // windPoint serves as scratch: when puffs live in a separate container, the smoke origin
        // is converted into that container's coordinates; otherwise u and v stay 0.
        DisplayObjectContainer stage = this.smoke.getContainer();
        Point pos = this.smoke.windPoint;
        if (this.smoke != stage) {
            pos.setX(0.0f);
            pos.setY(0.0f);
            this.smoke.localToGlobal(pos, pos);
            stage.globalToLocal(pos, pos);
            this.u = (float)pos.getX();
            this.v = (float)pos.getY();
        }

        float fp = this.smoke.getFramePeriod();

        float wind = this.smoke.getWind();
        // The vector (5, wind), normalised and scaled by puffIntensity, sets the random velocity
        // extents. With wind 0, vx spans ±intensity and vy spans 0; with wind 5, both span about
        // ±0.71 intensity.
        float wx = (float)Math.sqrt(wind * wind + (float)25);
        float vxExtend = (float)5 * this.smoke.puffIntensity / wx;
        float vyExtend = this.smoke.puffIntensity * wind / wx;
        this.baseVx = Puff.companion.randomBetween(-vxExtend, vxExtend) / fp;
        float e = Puff.companion.randomBetween(-vyExtend, vyExtend) / fp;
        this.baseVy = e;
        this.baseVx += this.smoke.spreadX / fp;
        this.baseVy += this.smoke.spreadY / fp;
        this.updateX();
        this.updateY();

        // When aligned to wind, rotation per frame is a random angle within ±π/4 divided by frames
        // per second; otherwise there is no rotation.
        float windAngle = (float)(Math.PI / 4);
        if (this.smoke.alignToWind) {
            windAngle = Puff.companion.randomBetween(-windAngle, windAngle);
        } else {
            windAngle = 0.0f;
        }

        this.windDrift = windAngle / fp;
        this.sprite.setRotation(0.0f);
        // The initial scale is random within puffScaleRange.
        windAngle = Puff.companion.randomBetween(this.smoke.puffScaleRange.getMin(), this.smoke.puffScaleRange.getMax());
        this.scale = windAngle;
        this.sprite.setScaleX(windAngle);
        this.sprite.setScaleY(this.scale);
        this.growth = this.smoke.puffSize / fp;
        this.sprite.setVisible3(true);
        // Applies the first frame at the start time; because nextUpdate is 0, this also computes
        // the opacity phase.
        this.update(this.startTime);
    }

    public final void update(long currentMs) {
        // The opacity phase is recomputed only when elapsed time reaches nextUpdate; between those
        // points, opacity just accumulates the step.
        if (currentMs - this.startTime >= this.nextUpdate) {
            this.updateTimeState(currentMs);
        }

        float n = this.opacity + this.opacityStep;
        this.opacity = n;
        if (n < 0) {
            this.hide();
        } else {
            this.sprite.setAlpha(this.opacity);
            // Position advances by velocity, and vertical velocity takes the acceleration before
            // the move.
            float nu = this.u + this.vu;
            this.u = nu;
            nu = this.vv + this.accelY;
            this.vv = nu;
            float nv = this.v + this.vv;
            this.v = nv;
            this.sprite.setX(this.u);
            this.sprite.setY(nv);
            nv = this.sprite.getScaleX() + this.growth;
            this.sprite.setScaleX(nv);
            this.sprite.setScaleY(nv);
            this.sprite.setRotation(this.sprite.getRotation() + this.windDrift);
        }
    }

    public final void hide() {
        this.sprite.setVisible3(false);
        this.dead = true;
    }

    public static final class Companion {

        /**
         * Returns a uniform value from min up to max.
         */
        private final float randomBetween(float min, float max) {
            return (float) (min + Math.random() * (max - min));
        }

        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
