/*
 * Builds the non-interactive moment inspector panel, bound to the wallpaper model's moment model,
 * and keeps the last panel built so layout can find it. getBackground returns null until
 * createBackground has run, and each call replaces the kept panel.
 */
package yo.wallpaper.view;

import weather.inspector.parts.MomentInspector;

import yo.host.ui.PanelStyles;
import yo.wallpaper.model.WallpaperModel;

public class BackgroundFactory {
    private WallpaperModel model;
    public BackgroundFactory(WallpaperModel model) {
        this.model = model;
    }

    private MomentInspector background;

    public MomentInspector createBackground() {
        MomentInspector background = new MomentInspector(model.getMomentModel());
        this.background = background;
        background.name = "background";
        background.style = PanelStyles.standard;
        background.setInteractive(false);
        return this.background;
    }

    public MomentInspector getBackground() {
        return background;
    }
}
