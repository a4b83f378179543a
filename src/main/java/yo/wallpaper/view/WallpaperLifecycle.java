/*
 * Keeps the wallpaper's view sized to its stage. start builds the view tree through getBounds2,
 * subscribes to the stage's resize event and sizes the view once; each resize then sets the view
 * to the stage width and height and validates it. stop unsubscribes and disposes the wait screen
 * controller handed in through setController. Calling stop before start does nothing, since no
 * stage is stored yet.
 */
package yo.wallpaper.view;

import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.host.control.WaitScreenController;
import yo.wallpaper.WallpaperController;

public class WallpaperLifecycle {
    private WaitScreenController controller;
    private Stage stage;
    private WallpaperController wallpaperService;

    private EventListener listener = (EventListener<Event>) event -> WallpaperLifecycle.this.updateSize();

    public WallpaperLifecycle(WallpaperController wallpaperService) {
        this.wallpaperService = wallpaperService;
    }

    private void updateSize() {
        LayoutBox view = this.wallpaperService.getHost().getWallpaperStage().view;
        Stage stage = this.stage;

        view.setSize((float) stage.getStageWidth(), (float) stage.getStageHeight());
        // Validation follows the size change so the layout uses the new size.
        view.validate();
    }

    public void start() {
        WallpaperStage wallpaperScene = wallpaperService.getHost().getWallpaperStage();
        this.stage = wallpaperScene.getStage();
        // getBounds2 builds the controller's view tree and background factory; it must run before
        // the first updateSize so the layout has something to place.
        wallpaperScene.view.getBounds2();
        Stage stage = this.stage;

        stage.getOnResize().add(this.listener);
        this.updateSize();
    }

    public void stop() {
        Stage stage = this.stage;
        if (stage == null) {
            return;
        }

        stage.getOnResize().remove(this.listener);
        // The lifecycle disposes the wait screen it was given and clears the reference, so a later
        // stop does not dispose it again.
        WaitScreenController waitScreen = this.controller;
        if (waitScreen != null) {
            waitScreen.dispose();
            this.controller = null;
        }
    }

    public WaitScreenController getController() {
        return this.controller;
    }

    public void setController(WaitScreenController controller) {
        this.controller = controller;
    }
}
