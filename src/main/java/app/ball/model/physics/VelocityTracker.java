/*
 * Follows the foot from pointer samples, moving its sprite to each new point and estimating
 * velocity from the samples of the last 150 ms. Velocity is given in the ball's units per second,
 * which is the 200 × scale pixel factor that BallPhysics uses, so BallPhysics adds the foot's
 * vertical velocity directly to a kick. getVelocity returns the one Point that computeVelocity
 * overwrites in place.
 */
package app.ball.model.physics;

import java.util.ArrayList;

import app.render.gl.TextureDisplayObject;

import rs.lib.mp.pixi.Point;

public class VelocityTracker {
    private FootballScreen world;
    private TextureDisplayObject sprite;
    public float radius;
    public boolean active = true;
    private float x = 0;
    private float y = 0;
    private Point velocity = new Point();
    private ArrayList<TimedPoint> points = new ArrayList<TimedPoint>();

    public VelocityTracker(FootballScreen world, TextureDisplayObject sprite) {
        this.sprite = sprite;
        this.world = world;
    }

    public void addPoint(float x, float y) {
        this.x = x;
        this.y = y;
        long timestamp = System.currentTimeMillis();
        TimedPoint point = new TimedPoint(timestamp, new Point(x, y));
        this.points.add(point);
        sprite.setX(x);
        sprite.setY(y);
        computeVelocity();
    }

    public Point getVelocity() {
        return this.velocity;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public void computeVelocity() {
        long timestamp = System.currentTimeMillis();
        // drop points older than 150 ms and sum the deltas between consecutive points
        while (this.points.size() != 0 && timestamp - this.points.get(0).timestamp >= 150) this.points.remove(0);
        float vx0,vy0,vx,vy;
        vx0 = vy0 = vx = vy = 0;
        long dt = 0;
        TimedPoint lp = null;
        if (this.points.size() != 0) {
            for (int i = 0; i < this.points.size(); i++) {
                TimedPoint p = this.points.get(i);
                if (lp != null) {
                    vx0 += p.point.getX() - lp.point.getX();
                    vy0 += p.point.getY() - lp.point.getY();
                    dt += p.timestamp - lp.timestamp;
                }
                lp = p;
            }
            // A span under 20 ms counts as no motion; two samples 16 ms apart give zero velocity.
            if (dt < 20) {
                this.velocity.setX(0);
                this.velocity.setY(0);
                return;
            }
            vx = vx0 / dt;
            vy = vy0 / dt;
        }
        // Converts pixels per millisecond to world units per second: with scale 1, s = 5, so 10 px
        // over 50 ms gives 0.2 × 5 = 1.0. An empty window yields zero.
        float s = 1000 / (200 * world.scale);
        this.velocity.setX(vx * s);
        this.velocity.setY(vy * s);
    }

    public TextureDisplayObject getSprite() {
        return this.sprite;
    }
}
