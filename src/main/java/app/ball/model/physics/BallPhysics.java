/*
 * Simulates a ball that falls under gravity, bounces off the side walls and is kicked upward by a
 * tracked foot. Each call to update(msec) integrates the velocities, moves the ball, clamps it to
 * the side walls, reports a ball that falls past the bottom edge, resolves foot contact, copies
 * the result to the sprite and steps any pending radius animation. groundOffset serves as the
 * ball's radius in every collision test, and angularVelocity drives the horizontal movement.
 * setBaseSize must be given a nonzero size before setOffset or setTargetOffset, because the sprite
 * scale is offset divided by baseSize.
 */
package app.ball.model.physics;

import app.render.gl.TextureDisplayObject;

import rs.lib.mp.pixi.Point;
import rs.lib.util.MathUtil;

public class BallPhysics {
    private FootballScreen world;
    private TextureDisplayObject sprite;
    private float groundOffset = 0;
    /**
     * -1 means no radius animation is pending; otherwise it is the radius, in pixels, that update
     * moves groundOffset toward.
     */
    private float targetOffset = -1;
    /**
     * Radius change per millisecond while animating.
     */
    private float offsetStep = -1;
    private float baseSize = 0;
    private float x = 0;
    private float y = 0;
    private float angularVelocity = 0;
    private float verticalVelocity = 0;
    private float angularAcceleration = 0;
    private float verticalAcceleration = 0;
    private float rotation = 0;
    private float mass = 1;

    public BallPhysics(FootballScreen world, TextureDisplayObject sprite) {
        new Point();
        this.sprite = sprite;
        this.world = world;
    }

    public void reset()
    {
    }

    private void updateRotation() {
        // Converts angularVelocity times 40 degrees to radians; for example, 1.0 gives about 0.698
        // rad, which update adds to the sprite's rotation on every frame until the next kick
        // recomputes it.
        this.rotation = (float)(this.angularVelocity * 40 * Math.PI / 180);
    }

    private void playKickSound(float kickV) {
        // Maps the kick speed's magnitude from the 4..7 range onto 0.1..0.7 and multiplies by 20;
        // a kick of -5.5 gives 0.4 × 20 = 8.
        float p = MathUtil.map(Math.abs(kickV), 4f, 7f, 0.1f, 0.7f) * 20f;
        this.world.playSound("soccer_kick", p, this.x);
    }

    public void update(long msec) {
        float t = msec / 1000f;
        float gravityForce = this.mass * 9.8f;
        // Quadratic drag whose sign opposes the vertical motion (positive y is downward). Scaled
        // by gravity on the next line, vy = 5 gives drag -0.5 and force 9.8 × 0.5 = 4.9.
        float airResistanceForce = 0.02f * this.verticalVelocity * this.verticalVelocity * (this.verticalVelocity > 0 ? -1 : 1);
        float force = gravityForce + airResistanceForce * gravityForce;
        this.verticalAcceleration = (float)(force / this.mass);
        this.angularVelocity += this.angularAcceleration * t;
        this.verticalVelocity += this.verticalAcceleration * t;
        FootballScreen h = this.world;
        float k = h.scale;
        // Velocities are in world units per second and become pixels through 200 × scale; for
        // example, vy = 5, t = 0.016 and scale 1 move the ball 16 px.
        float vx = this.angularVelocity * t * 200 * k;
        float vy = this.verticalVelocity * t * 200 * k;
        this.x += vx;
        this.y += vy;
        float ymax = h.getY() + h.getBoundsHeight();
        float ymit = this.y - this.groundOffset;
        // Fires only once the top of the ball has passed the bottom edge; the rest of the update
        // still runs afterwards.
        if (ymit > ymax){
           h.onBallLost(this);
        }
        StationLandscape V = h.score;
        float xmin = this.x - this.groundOffset;
        float xmax = this.x + this.groundOffset;
        if (xmin < h.getX()) {
           this.x = h.getX() + this.groundOffset;
           this.angularVelocity = -this.angularVelocity;
           // After the reversal the ball moves right at no less than minBounceSpeed; for example,
           // -1 becomes 1 and is then raised to a minBounceSpeed of 2.
           if (this.angularVelocity < V.minBounceSpeed) this.angularVelocity = V.minBounceSpeed;
        } else if (xmax > (h.getX() + h.getBoundsWidth())) {
           this.x = h.getX() + h.getBoundsWidth() - this.groundOffset;
           // Here the floor is applied before the reversal, so the ball leaves at no less than
           // minBounceSpeed to the left; 1 becomes 2 and then -2.
           if (this.angularVelocity < V.minBounceSpeed) this.angularVelocity = V.minBounceSpeed;
           this.angularVelocity = -this.angularVelocity;
        }
        // Runs after the wall clamp and before the sprite sync, so the sprite shows the corrected
        // position.
        this.resolveFootCollision();
        this.sprite.setX(this.x);
        this.sprite.setY(this.y);
        this.sprite.setRotation(this.sprite.getRotation() + this.rotation);
        // animate the ball radius towards the target one
        if (this.targetOffset == -1) return;
        // The step grows with frame time: 0.02 × 16 ms moves the radius 0.32 px. Once the radius
        // reaches or passes the target, it snaps to it and the animation ends.
        float of = this.offsetStep * msec;
        float of0 = this.groundOffset;
        if (this.targetOffset > of0) {
            this.setOffset(of0 + of);
            if (this.groundOffset >= this.targetOffset) {
                this.setOffset(this.targetOffset);
                this.targetOffset = -1;
            }
        } else {
            this.setOffset(of0 - of);
            if (this.groundOffset <= this.targetOffset) {
                this.setOffset(this.targetOffset);
                this.targetOffset = -1;
            }
        }
    }

    public void setY(float y) {
        this.y = y;
        this.sprite.setY(y);
    }

    public float getBaseSize() {
        return this.baseSize;
    }

    public TextureDisplayObject getSprite() {
        return this.sprite;
    }

    public void setX(float x) {
        this.x = x;
        this.sprite.setX(x);
    }

    public void setOffset(float d) {
        // Returns early on an unchanged radius, so the sprite scale is only rewritten when the
        // radius changes.
        if (this.groundOffset == d) return;
        this.groundOffset = d;
        d /= this.baseSize;
        this.sprite.setScaleX(d);
        this.sprite.setScaleY(d);
    }

    public void setTargetOffset(float r) {
        float d = this.baseSize;
        // r is a multiple of baseSize, so baseSize 40 and r 1.5 give a target of 60; NaN targets
        // baseSize itself, which is scale 1.
        if (!Float.isNaN(r)) d *= r;
        this.targetOffset = d;
        this.offsetStep = 0.02f;
    }

    public void setBaseSize(float d) {
        this.baseSize = d;
    }


    public void resolveFootCollision() {
        FootballScreen h = this.world;
        StationLandscape V = h.score;
        VelocityTracker v = h.kicker;
        // Contact distance is the foot radius plus the ball radius; a hit needs both overlap and a
        // downward-moving ball.
        float radius = v.radius + this.groundOffset;
        float dx = this.x - v.getX();
        float dy = this.y - v.getY();
        float d = (float)Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        float overlapLength = d - radius;
        if (overlapLength < 0 && this.verticalVelocity > 0) {
            h.onGoal();
            // overlapLength is negative, so this pushes the ball out along the line between the
            // centres; d = 30 and radius 40 move it 10 px away from the foot.
            this.x -= dx * overlapLength / d;
            this.y -= dy * overlapLength / d;
            dx = this.x - v.getX();
            dy = this.y - v.getY();
            d = (float)Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
            // Clamping dy to at most zero treats every impact as coming from above or from the
            // side, which keeps the sine non-negative.
            if (dy > 0) dy = 0;
            float cosFootImpactAngle = dx / d;
            float sinFootImpactAngle = -dy / d;
            if (sinFootImpactAngle < 0) throw new Error("cosFootImpactAngle < 0");
            float m = V.kickPower * 1f;
            float dxSign = (float)(cosFootImpactAngle < 0 ? -1 : 1);
            float vNorm = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
            // True unless the foot is moving upward faster than 0.5.
            boolean rollingDown = v.getVelocity().getY() > -0.5;
            float k = h.scale;
            // Low speeds are raised to 4, boosted by 1.2, sometimes by boostFactor, then scaled by
            // kickPower. For example, 3 becomes 4, then 4.8, and with kickPower 1 and a foot vy of
            // -2 it ends at -4.8 - 2 = -6.8.
            if (this.verticalVelocity < 4) this.verticalVelocity = 4;
            if (Math.abs(this.verticalVelocity) < 5) {
                this.verticalVelocity *= 1.2;
                if (rollingDown && Math.random() < V.boostChance) this.verticalVelocity *= V.boostFactor;
                this.verticalVelocity *= m;
            }
            if (this.y > v.getY()) this.verticalVelocity = 8;
            this.verticalVelocity = -this.verticalVelocity;
            this.verticalVelocity += v.getVelocity().getY();
            this.playKickSound(this.verticalVelocity);
            // ka lies in [0, 1) and grows the more sideways the hit is; |cos| 0.5 with angleFactor
            // 2 gives 1 - e^-1 ≈ 0.63. The noise term adds up to ±randomSpread/2.
            float ka = (float)(1.0 - Math.exp(-Math.abs(cosFootImpactAngle) * V.angleFactor));
            ka = dxSign * ka;
            this.angularVelocity = (float)(ka * V.horizontalSpeed + V.randomSpread * (Math.random() - 0.5));
            this.updateRotation();
        }
    }
}
