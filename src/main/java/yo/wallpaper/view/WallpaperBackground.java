/*
 * A landscape panel over the wallpaper's stage that sets keepVisible only when debugging is off.
 */
package yo.wallpaper.view;

import rs.lib.mp.Debug;

import app.forecast.ui.LandscapePanel;
import app.stage.LandscapeStage;

public class WallpaperBackground extends LandscapePanel {
    public WallpaperBackground(LandscapeStage stage) {
        super(stage);
        if (!Debug.enabled) {
            this.keepVisible = true;
        }
    }
}
