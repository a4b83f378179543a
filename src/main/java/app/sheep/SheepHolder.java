package app.sheep;

import rs.lib.mp.u.DisplayObject2;

/**
 * Holds the hit area whose bounds and contains test define where sheep may stand.
 */
public class SheepHolder {
  public DisplayObject2 body;
}
