/*
 * Holds the hit area that Flock samples positions from.
 */
package app.sheep;

import app.render.geom.HitArea;

public class SheepHolder {
  public HitArea body;
}
