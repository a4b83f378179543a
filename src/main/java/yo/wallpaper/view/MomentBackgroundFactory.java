/*
 * Builds the non-interactive weather details panel, bound to the wallpaper model's moment model
 * and with its own background turned off, and keeps the last panel built for layout. getBackground
 * returns null until createBackground runs, and each call replaces the kept panel.
 */
package yo.wallpaper.view;

import app.weather.details.rows.WeatherDetailsPanel;

import yo.host.ui.PanelStyles;
import yo.wallpaper.model.WallpaperModel;

public class MomentBackgroundFactory {
    private WallpaperModel model;
    public MomentBackgroundFactory(WallpaperModel model) {
        this.model = model;
    }

    private WeatherDetailsPanel background;

    public WeatherDetailsPanel createBackground() {
        WeatherDetailsPanel background = new WeatherDetailsPanel(model.getMomentModel());
        this.background = background;
        background.name = "background";
        background.style = PanelStyles.standard;
        background.setInteractive(false);
        this.background.setBackgroundEnabled(false);
        return this.background;
    }

    public WeatherDetailsPanel getBackground() {
        return background;
    }
}
