/*
 * Moves a group of sheep sprites across a landscape. A square bounds, 100 units times size per
 * side, drifts toward random points inside the holder's hit area on each stage tick, while each
 * Sheep walks to random points inside those bounds. Both rely on findPosition, which returns a
 * shared scratch point. When the stage reports a light change, a colour matrix is filled from the
 * sun model at the bounds' vertical centre and pushed to every sheep. sheepFactory and sunModel
 * must be set before saturate, and dispose detaches the stage listeners.
 */
package app.sheep;

import java.util.ArrayList;

import rs.lib.Kicker;
import rs.lib.mp.event.DataEvent;

import app.core.time.StageChanges;

import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.util.MathUtil;

import yo.lib.gl.stage.landscape.LandscapeBase;

public class Flock {
  /**
   * Maps the vertical centre of the bounds to the sky factor in updateColors; it must be set
   * before saturate or the first light change.
   */
  public Kicker sunModel;
  public Factory sheepFactory;
  /**
   * Scales the bounds, the hit-area coordinates used by findPosition, and the flock speed.
   */
  public float size = 1.0f;
  private LandscapeBase landscape;
  private DisplayObjectContainer container;
  private float[] colorMatrix = VectorUtils.INSTANCE.createMatrix();
  private ArrayList<Sheep> sheep = new ArrayList();
  private Rectangle bounds = new Rectangle();
  /**
   * Scratch objects reused by findPosition, so the point it returns is overwritten by the next
   * call.
   */
  private Point tmpPoint = new Point();
  private Rectangle tmpRect = new Rectangle();
  private SheepHolder holder;
  private Point targetPoint = new Point();
  /**
   * Motion state of the bounds: timeScale is the speed per ticker unit, dx/dy and length describe
   * the leg from the bounds centre to the target, and elapsed is the distance covered so far.
   */
  private float timeScale;
  private float dx;
  private float dy;
  private float length;
  private float elapsed;
  private EventListener<Event> sunListener = event -> {
    StageChanges changes = (StageChanges)((DataEvent)event).data;
    // Recolours only on a full change or a light change.
    if (changes.all || changes.light) {
      updateColors();
    }
  };

  private EventListener<Event> tickListener = new EventListener<Event>() {
    @Override
    public void onEvent(Event event) {
      // dt is the distance covered this tick, and t2 is that distance as a fraction of the leg, so
      // adding dx*t2 and dy*t2 moves the bounds dt units along it; with size 1 and a delta of 16,
      // dt is 0.016.
      float dt = landscape.getStageModel().ticker.delta * timeScale;
      float t2 = dt / length;
      elapsed += dt;
      // Once the covered distance passes the leg length, a new target is chosen and the bounds do
      // not move this tick.
      if (elapsed > length) {
        resetMotion();
      }
      else {
        bounds.setX(bounds.getX() + (dx * t2));
        bounds.setY(bounds.getY() + (dy * t2));
      }
    }
  };


  public Flock(LandscapeBase landscape, DisplayObjectContainer container, SheepHolder holder) {
    this.landscape = landscape;
    this.container = container;
    this.holder = holder;
    landscape.getStageModel().changeEvents.add(this.sunListener);
    landscape.getStageModel().ticker.onTick.add(this.tickListener);
  }

  private Sheep createSheep() {
    return this.sheepFactory.create();
  }

  private void resetMotion() {
    this.timeScale = 0.0f;
    elapsed = length = 0.0f;
    this.computeDirection();
  }

  private void computeDirection() {
    // The leg starts at the bounds centre, not at its corner.
    float x = this.bounds.getX() + this.bounds.getWidth() / 2;
    float y = this.bounds.getY() + this.bounds.getHeight() / 2;
    // The target may lie anywhere in the holder's hit area, and it is copied out because
    // findPosition's point is shared.
    Point p = this.findPosition(null);
    targetPoint.setX(p.getX());
    targetPoint.setY(p.getY());
    // Speed is 0.001 per ticker unit, times size.
    float speed = 1.0f;
    speed *= size;
    speed *= 0.001f;
    timeScale = speed;
    dx = targetPoint.getX() - x;
    dy = targetPoint.getY() - y;
    length = (float)Math.sqrt(dx * dx + dy * dy);
    elapsed = 0.0f;
  }

  public Rectangle getBounds() {
    return this.bounds;
  }

  /**
   * Disposes each sheep, then detaches both stage listeners; landscape is cleared afterwards, so
   * the flock cannot be used again.
   */
  public void dispose() {
    for(int n = this.sheep.size(), i = 0; i < n; ++i) {
      (this.sheep.get(i)).dispose();
    }

    this.sheep.clear();
    this.landscape.getStageModel().changeEvents.remove(this.sunListener);
    this.landscape.getStageModel().ticker.onTick.remove(this.tickListener);
    this.landscape = null;
  }

  public void saturate(int n) {
    // Population happens once; a second call throws.
    if (this.sheep.size() != 0) {
      throw new Error("Sheep.saturate() called for the second time");
    } else {
      Point p = this.findPosition(null);
      // The square is centred on a random point of the hit area.
      this.bounds.setWidth(100.0f * this.size);
      this.bounds.setHeight(100.0f * this.size);
      this.bounds.setX(p.getX() - this.bounds.getWidth() / 2.0f);
      this.bounds.setY(p.getY() - this.bounds.getHeight() / 2.0f);

      // n must be at least 1, because after the loop one sheep is picked by a random index into
      // the list and given a different color3.
      for(int i = 0; i < n; ++i) {
        Sheep s = this.createSheep();
        this.container.addChild(s);
        this.sheep.add(s);

        // Each sheep starts at a random point inside the bounds. Its y goes through the sheep's
        // mapper into the position axis, and refreshWeather picks its first walking target.
        p = this.findPosition(this.bounds);
        s.setMappedX(p.getX());
        s.setPosition(s.getMapper().convert(p.getY()));
        s.sortByPosition();
        s.refreshWeather();
      }

      (this.sheep.get((int)((double)this.sheep.size() * Math.random()))).color3 = 5592405;
      // Starts the first leg of the bounds and applies the current light.
      this.computeDirection();
      this.updateColors();
    }
  }

  /**
   * Without a spot, samples the holder's hit-area bounds scaled by size. It tries up to 10 uniform
   * points and keeps the first one the hit area contains, testing in unscaled coordinates by
   * dividing by size. After 10 misses it returns the spot's centre, which need not be inside. The
   * result is tmpPoint, so callers must read it before calling again.
   */
  public Point findPosition(Rectangle spot) {
    Rectangle bundle = this.holder.body.getBounds();
    if (spot == null) {
      spot = this.tmpRect;
      spot.setX(bundle.getX() * this.size);
      spot.setY(bundle.getY() * this.size);
      spot.setWidth(bundle.getWidth() * this.size);
      spot.setHeight(bundle.getHeight() * this.size);
    }

    // up to 10 random tries inside the spot, else its centre
    int iteration = 0;
    Point np = this.tmpPoint;

    for (; iteration < 10; iteration++) {
      double x2 = (double)spot.getX();
      double width = (double)spot.getWidth();
      double r1 = Math.random();
      np.setX((float)(x2 + width * r1));
      double y2 = (double)spot.getY();
      double height = (double)spot.getHeight();
      double r2 = Math.random();
      np.setY((float)(y2 + height * r2));
      if (this.holder.body.contains(np.getX() / this.size, np.getY() / this.size)) {
        break;
      }
    }

    // Reached only when every try missed, since a break leaves iteration below 10.
    if (iteration == 10) {
      np.setX(spot.getX() + spot.getWidth() / 2.0f);
      np.setY(spot.getY() + spot.getHeight() / 2.0f);
    }

    return np;
  }

  private void updateColors() {
    float y = this.bounds.getY();
    float v = this.bounds.getHeight();
    float center = y + v / 2.0f;
    // The sky factor comes from the bounds' vertical centre, and the stage fills the shared matrix
    // from it.
    float skyColorness = this.sunModel.convert(center);
    float[] sunColorMatrix = this.colorMatrix;
    this.landscape.getStageModel().fillColor(sunColorMatrix, skyColorness);
    // Sun elevation from -5 to 2 maps to 0..1, and the result is passed as the second colour
    // factor to every sheep.
    float sunColorness = MathUtil.map((float)landscape.getStageModel().getAstro().sunMoonState.sunPosition.elevation, -5.0f, 2.0f, 0.0f, 1.0f);
    int n = this.sheep.size();

    for(int i = 0; i < n; ++i) {
      (this.sheep.get(i)).applyColor(sunColorMatrix, sunColorness);
    }

  }

  /**
   * Called once per sheep by saturate; each result is added to the container.
   */
  public interface Factory {
    Sheep create();
  }
}
