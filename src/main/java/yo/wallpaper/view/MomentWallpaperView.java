/*
 * Lays out the wallpaper screen: a full-width weather details panel goes below the status bar, the
 * landscape panel below that and the location title is centred, then the stage-dependent layers
 * are placed. Like the basic view, it waits for propagateEffectiveVisible to create its factory
 * and builds the details panel only once the inspector setting is first on. Unlike the basic view,
 * the top cover moves with the content in stage10, the dark glass sits outside stage10, the
 * manColor strip needs portrait, and the inset is the full header height and is not forced to 0 in
 * full screen.
 */
package yo.wallpaper.view;

import engine.core.Log2;
import app.render.gl.ColorQuad;
import core.app.display.ManColor;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.thread.ThreadManager;

import app.host.FpsDebugView;
import app.forecast.ui.LandscapePanel;
import ui.main.device.ScreenInfo;
import ui.main.device.ThemeInfo;
import app.weather.details.rows.WeatherDetailsPanel;
import app.core.time.YoStageModel;

import yo.host.settings.options.DeviceInfo;
import yo.wallpaper.Wallpaper;
import yo.wallpaper.model.WallpaperModel;
import yo.wallpaper.model.settings.WallpaperInspectorSettings;
import yo.wallpaper.model.settings.WallpaperSettings;

public class MomentWallpaperView extends WallpaperViewController {

    private MomentBackgroundFactory backgroundFactory;

    public MomentWallpaperView(Wallpaper.WallpaperEngine wallpaper) {
        super(wallpaper);
    }

    @Override
    protected void onBeforeDispose() {
        if (this.backgroundFactory != null) {
            this.backgroundFactory = null;
        }
        super.onBeforeDispose();
    }

    @Override
    protected void onBeforeValidate() {
        // Without the factory the view tree is not built yet, so layout and the render request are
        // skipped.
        if (this.backgroundFactory == null) {
            return;
        }
        WallpaperStage sceneView = this.wallpaper.getWallpaperStage();
        Stage stage = sceneView.getStage();
        float density = stage.getTheme().getScale();
        float pad = density * 2.5f;

        // Panels start under the status bar. With a 48 px bar at density 2 this gives 48 + 5 +
        // 112.5 = 165.5.
        float panelTop = (float) topOffset;
        panelTop += pad;
        panelTop += density * 56.25f;
        boolean inspectorVisible = WallpaperInspectorSettings.isVisible();

        WeatherDetailsPanel momentInspector = this.backgroundFactory.getBackground();
        if (inspectorVisible && momentInspector == null) {
            momentInspector = this.backgroundFactory.createBackground();
            this.rootControl.addChild(momentInspector);
        }
        if (momentInspector != null) {
            momentInspector.setVisible3(inspectorVisible);
        }
        if (inspectorVisible) {
            momentInspector.propagateOnStage();
            // The panel spans the width minus a pad on each side; a 1080 wide view gives x 5 and
            // width 1070.
            momentInspector.setX(pad);
            momentInspector.setY((float) Math.floor(panelTop));
            momentInspector.setWidth(this.getWidth() - (pad * 2f));
            float h = momentInspector.getLayoutHeight();
            // A 400 tall panel puts the landscape panel at 165.5 + 400 + 5 = 570.5.
            panelTop += h;
            panelTop += pad;
        }

        boolean isLandscapeView = this.backgroundView != null;
        LandscapePanel landscapeView = this.backgroundView;
        if (isLandscapeView) {
            landscapeView.setX((int) ((this.getWidth() / 2f) - (landscapeView.getWidth() / 2f)));
            landscapeView.setY(panelTop);
        }

        LocationTitleView titleView = this.titleView;
        if (titleView.isVisible()) {
            titleView.propagateOnStage();
            titleView.setX((float) Math.floor(this.getWidth() / 2f - titleView.getWidth() / 2f));
            titleView.setY((float) Math.floor(this.getHeight() / 2f - titleView.getLayoutHeight() / 2f));
        }

        WallpaperStage scene = this.wallpaper.getWallpaperStage();
        WallpaperViewController view = scene.view;
        int width = stage.getStageWidth();
        int height = stage.getStageHeight();
        // A zero stage size logs an error, leaves every layer as it was and requests no render.
        if (!(width == 0 || height == 0)) {
            boolean lightMode = ThemeInfo.getInstance().lightMode;
            ColorQuad topCover = this.getTopCoverLayer();
            // Nested in stage10, so the top cover moves with the content offset.
            DisplayUtil.nestChild(this.stage10, topCover, lightMode);
            if (lightMode) {
                topCover.setSize(width, (int) (60.0f * density));
            }
            // The manColor strip needs both the shift setting and portrait orientation.
            boolean activeLandscape = WallpaperSettings.isEnabled() && getStage().isPortrait();
            this.layoutFlags = this.getTopInset();
            YoStageModel yoModel = this.stageHolder.getModelRoot();
            yoModel.setElapsedTime((float) this.layoutFlags);
            // Full screen keeps the content at 0. Otherwise stage10 moves up by the inset,
            // animated after the first change.
            this.setContentY(this.fullScreen ? 0 : -this.layoutFlags);
            LayoutBox tLandscapeView = view.stageHolder;
            tLandscapeView.setSize((float) width, (float) height);
            ManColor manColor = this.manColor;
            DisplayUtil.nestChild(this.stage10, manColor, activeLandscape);
            if (activeLandscape) {
                manColor.setX(0.0F);
                manColor.setY(tLandscapeView.getHeight());
                manColor.setSize(this.getWidth(), (float) this.layoutFlags);
                float landscapeHeight = tLandscapeView.getHeight();
                manColor.setVisibleHeight(landscapeHeight - (float) (this.layoutFlags));
            }
            boolean hasGlassEffect = WallpaperSettings.isDarkGlass() && !this.fullScreen;
            if (hasGlassEffect) {
                ColorQuad darkGlass = this.getDarkGlassLayer();
                darkGlass.setSize((float) width, (float) height);
                this.applyLightLevel(darkGlass);
            }

            ColorQuad darkGlassLayer = this.darkGlassLayer;
            // The dark glass sits in this view, outside stage10, so it stays fixed while the
            // content animates.
            DisplayUtil.nestChild(this, darkGlassLayer, hasGlassEffect);
            boolean showDebugLayer = DeviceInfo.isFpsMonitorEnabled();
            FpsDebugView bottom = this.bottomLayer;
            // The FPS view is attached once and is only toggled after that.
            if (showDebugLayer && bottom.parent == null) {
                this.addChild(bottom);
            }

            bottom.setVisible3(showDebugLayer);
            if (showDebugLayer) {
                bottom.propagateOnStage();
                bottom.setX(0.0F);
                bottom.setY((int) ((float) height / 2.0F));
            }

            ThreadManager.getInstance().getMainThread().checkThread();
            this.wallpaper.requestRender();
        } else {
            Log2.error("WallpaperViewController.doLayout(), stage.width=" + width + ", stage.height=" + height);
        }
    }

    private int getTopInset() {
        // The inset is the stored pixel size when shift is enabled. If the stored value is -1 it
        // is the full header height in portrait (a header of 80 gives 80) and 0 in landscape. With
        // the setting off it stays -1. Full screen does not change it; only setContentY looks at
        // fullScreen.
        int topInset = -1;
        if (WallpaperSettings.isEnabled()) {
            topInset = WallpaperSettings.getPixelSize();
            if (topInset == -1) {
                topInset = (int) (ScreenInfo.getInstance().getHeaderHeight() * 1.0F);
                if (!this.getStage().isPortrait()) {
                    topInset = 0;
                }
            }
        }

        return topInset;
    }

    @Override
    protected void propagateEffectiveVisible() {
        WallpaperModel model = this.wallpaper.getModel();
         // Creating the factory here is what lets onBeforeValidate run its layout.
         this.backgroundFactory = new MomentBackgroundFactory(model);
    }

}
