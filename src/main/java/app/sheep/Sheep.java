/*
 * A single sheep that walks in straight legs to random points inside its flock's bounds. It
 * advances by a per-leg speed on each advance call and takes its colour from its own tint combined
 * with the flock's sun matrix.
 */
package app.sheep;

import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.Point;

import app.render.gl.DisplayUtil;

import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;

public class Sheep extends LandscapeWeatherLayer {
  private Flock flock;
  /**
   * Tint colour mixed in by applyColor; the flock changes it for one sheep.
   */
  public int color3 = 0xcccccc;
  private Point target2 = new Point();
  private float speed = 0.0f;
  /**
   * Length of the current leg; travelled counts progress along it.
   */
  private float distance = Float.NaN;
  private float travelled = 0.0f;
  private float[] colorMatrix = VectorUtils.INSTANCE.createMatrix();

  public Sheep(Flock flock, LandscapeView view, DisplayObject dob) {
    super(view, dob);
    this.flock = flock;
  }

  private void reset() {
    travelled = 0.0f;
    distance = 0.0f;

  chooseTarget();
  }

  /**
   * Target x is used directly, while target y goes through the mapper into position units. vx and
   * vz split the speed along the unit direction.
   */
  private void chooseTarget() {
    Rectangle bounds = this.flock.getBounds();
    Point p = this.flock.findPosition(bounds);
    target2.setX(p.getX());
    target2.setY(getMapper().convert(p.getY()));

    //set speed
    if (speed == 0.0f) {
      speed = 0.001f;
    } else {
      float freq = speed > 0.001f ? 0.7f : 0.2f;
      if (Math.random() < freq) {
        speed = (float)((2 + Math.random() * 5) / 1000);
      }
      else speed = 0.001f;
    }

    speed *= this.flock.size;

    // compute distance
    float dx = target2.getX() - getX();
    float dy = target2.getY() - getPosition();
    distance = (float)Math.sqrt(dx * dx + dy * dy);
    travelled = 0.0f;

    vx = speed * dx / distance;
    vz = speed * dy / distance;
  }

  public void refreshWeather() {
    this.chooseTarget();
  }

  @Override
  public void advance(long delta) {
    super.advance(delta);

    // The sheep does not move until chooseTarget has set a speed.
    if (speed == 0) return;

    travelled += speed * (float)delta;
    // Passing the end of the leg starts a new leg instead of moving.
    if (travelled > distance) {
      reset();
    }
    else {
      setMappedX(getX() + (float)delta * vx);
      setPosition(getPosition() + (float)delta * vz);
    }
  }

  @Override
  protected void onDispose() {
    super.onDispose();
  }

  public void applyColor(float[] sunColorMatrix, float skyColorness) {
    // Tints the sheep's own matrix with color3 by the factor, multiplies it by the flock matrix,
    // and pushes it to the display target.
    VectorUtils.INSTANCE.tint(this.colorMatrix, this.color3, skyColorness);
    VectorUtils.INSTANCE.multiply(this.colorMatrix, sunColorMatrix);
    DisplayUtil.propagateMatrix(this.getTarget(), this.colorMatrix);
  }
}
