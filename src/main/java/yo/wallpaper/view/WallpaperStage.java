/*
 * Holds the wallpaper's stage host, wait screen and view controller. dispose releases the view
 * before the stage host it draws on and requires rootStage to be set; getStage reads the stage
 * from rootStage.
 */
package yo.wallpaper.view;

import rs.lib.gl.StageHost;
import rs.lib.mp.pixi.Stage;

import app.ui.wait.WaitScreen;

public class WallpaperStage {
    public StageHost rootStage;
    public WaitScreen sceneModel;
    public WallpaperViewController view;

    public void dispose() {
        if (view != null) {
            view.dispose();
            view = null;
        }
        rootStage.dispose();
        rootStage = null;
        sceneModel = null;
    }

    public Stage getStage() {
        return this.rootStage.stage;
    }
}
