/*
 * Stage controller for the wallpaper's landscape stage. createStage builds the stage from the
 * engine's renderer, the wallpaper model's moment model and the engine's stage options, then
 * attaches the landscape model from the engine's loader. applyZoom pans the landscape once a stage
 * and a landscape exist. updateStage and onLandscapeChanged re-apply the parallax setting and the
 * engine's landscape model.
 */
package yo.wallpaper.view;

import engine.core.Config;
import app.render.gl.SceneRenderer;

import app.stage.LandscapeStage;

import yo.host.control.YoStageController;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.model.location.moment.MomentModel;
import yo.wallpaper.Wallpaper;
import yo.wallpaper.model.settings.WallpaperSettings;

public class WallpaperStageHolder extends YoStageController {
    private Wallpaper.WallpaperEngine builder;
    public WallpaperStageHolder(Wallpaper.WallpaperEngine builder) {
        this.builder = builder;
    }

    @Override
    protected LandscapeStage createStage() {
        // The cast throws ClassCastException if the wallpaper stage's renderer is not a
        // SceneRenderer.
        SceneRenderer viewContext = (SceneRenderer) this.builder.getWallpaperStage().getStage().getRenderer();
        MomentModel stageContext = this.builder.getModel().getMomentModel();
        LandscapeStage stage = new LandscapeStage(stageContext, viewContext, builder.getStageOptions());
        stage.name = "YoStage Wallpaper";
        stage.getModel().name = "YoStage Wallpaper";
        stage.getModel().stageType = "clip";
        stage.getModelRoot().mode = 4;
        // The initial parallax comes from the engine config; updateStage later replaces it with
        // the wallpaper setting.
        stage.setParallax(!Config.parallaxDisabled);
        this.setLandscapeModel(this.builder.getLandscapeLoader().getLandscapeModel());
        // Kept so applyZoom and updateStage can reach the stage.
        this.stage = stage;
        return stage;
    }

    public void applyZoom(float zoom) {
        LandscapeBase landscape = null;
        // Before createStage, or with no landscape, nothing is panned and no render is requested.
        if (this.stage == null) {
            return;
        } else {
            landscape = this.stage.getLandscape();
            if (landscape == null) {
                return;
            }

            // Centered wallpapers ignore the requested position
            if (WallpaperSettings.isCentered()) {
                // For centered wallpapers any requested zoom becomes 0.5; a request of 0.9, for
                // example, pans to 0.5.
                zoom = 0.5F;
            }

            if (landscape.isZoomable()) {
                landscape.getLandscapeView().setPanRatio(zoom);
            }

            // A render is requested even when the landscape is not zoomable.
            this.builder.requestRender();
        }
    }

    @Override
    protected void onLandscapeChanged() {
        this.setLandscapeModel(this.builder.getLandscapeModel());
    }

    @Override
    protected void updateStage() {
        // Reads the stage directly, so this needs createStage to have run.
        this.stage.setParallax(WallpaperSettings.isParallax());
    }
}
