/*
 * Lays out the wallpaper screen: the moment inspector is pinned to the top right, the landscape
 * panel is centred below it and the location title is centred on the screen, then the
 * stage-dependent layers are placed. Layout runs from onBeforeValidate and does nothing until
 * propagateEffectiveVisible has created the background factory, which the base class calls at the
 * end of building its view tree. The inspector is created the first time the inspector setting is
 * on; when the setting turns off it is only hidden, not removed.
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
import weather.inspector.parts.MomentInspector;
import app.core.time.YoStageModel;

import yo.host.settings.options.DeviceInfo;
import yo.wallpaper.Wallpaper;
import yo.wallpaper.model.WallpaperModel;
import yo.wallpaper.model.settings.WallpaperInspectorSettings;
import yo.wallpaper.model.settings.WallpaperSettings;

public class BasicWallpaperView extends WallpaperViewController {

    private BackgroundFactory backgroundFactory;

    public BasicWallpaperView(Wallpaper.WallpaperEngine wallpaper) {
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
        // Without the factory the tree is not built yet, so the whole layout is skipped, including
        // the render request.
        if (this.backgroundFactory == null) {
            return;
        }
        WallpaperStage sceneView = this.wallpaper.getWallpaperStage();
        Stage stage = sceneView.getStage();
        // Sizes scale with the theme density. At density 2 the pad is 20, the first panel starts
        // at 180 and the gap is 5.
        float density = stage.getTheme().getScale();
        float pad = density * 10.0f;

        float panelTop = density * 90.0f;
        float gap = density * 2.5f;
        boolean inspectorVisible = WallpaperInspectorSettings.isVisible();

        MomentInspector momentInspector = this.backgroundFactory.getBackground();
        if (inspectorVisible && momentInspector == null) {
            momentInspector = this.backgroundFactory.createBackground();
            this.rootControl.addChild(momentInspector);
        }
        if (momentInspector != null) {
            momentInspector.setVisible3(inspectorVisible);
        }
        if (inspectorVisible) {
            momentInspector.propagateOnStage();
            // Right-aligned inside the pad. A 1080 wide view with a 400 wide inspector gives x =
            // floor(1080 - 20 - 400) = 660.
            momentInspector.setX((float) Math.floor(getWidth() - pad - momentInspector.getWidth()));
            momentInspector.setY((float) Math.floor(panelTop));
            float h = momentInspector.getLayoutHeight();
            // Pushes the landscape panel below the inspector. A 300 tall inspector at 180 puts it
            // at 180 + 300 + 5 = 485.
            panelTop += h;
            panelTop += gap;
        }

        boolean isLandscapeView = this.backgroundView != null;
        LandscapePanel landscapeView = this.backgroundView;
        if (isLandscapeView) {
            landscapeView.propagateOnStage();
            // The (int) cast truncates the centred x.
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
            // The top cover is nested directly in this view, outside stage10, so it does not
            // follow the content offset. Its height is 60 × density, which is 120 at density 2.
            DisplayUtil.nestChild(this, topCover, lightMode);
            if (lightMode) {
                topCover.setSize(width, (int) (60.0f * density));
            }
            if (WallpaperSettings.isEnabled()) {
                getStage().isPortrait();
            }
            // layoutFlags holds the top inset from getTopInset. With the shift setting off and not
            // in full screen it is -1.
            this.layoutFlags = this.getTopInset();
            YoStageModel yoModel = this.stageHolder.getModelRoot();
            yoModel.setElapsedTime((float) this.layoutFlags);
            // Full screen keeps the content at 0. Otherwise stage10 moves up by the inset,
            // animated after the first change.
            this.setContentY(this.fullScreen ? 0 : -this.layoutFlags);
            LayoutBox tLandscapeView = view.stageHolder;
            tLandscapeView.setSize((float) width, (float) height);
            // The manColor strip sits right under the landscape box and is as tall as the inset.
            // Its visible height is the landscape height minus the inset.
            boolean manColorVisible = WallpaperSettings.isEnabled();
            ManColor manColor = this.manColor;
            DisplayUtil.nestChild(this.stage10, manColor, manColorVisible);
            if (manColorVisible) {
                manColor.setX(0.0F);
                manColor.setY(tLandscapeView.getHeight());
                manColor.setSize(this.getWidth(), (float) this.layoutFlags);
                manColor.setVisibleHeight(tLandscapeView.getHeight() - this.layoutFlags);
            }
            // Dark glass applies only outside full screen. The quad is created only on this path,
            // so darkGlassLayer stays null until glass is first enabled.
            boolean hasGlassEffect = WallpaperSettings.isDarkGlass() && !this.fullScreen;
            if (hasGlassEffect) {
                ColorQuad darkGlass = this.getDarkGlassLayer();
                darkGlass.setSize((float) width, (float) height);
                this.applyLightLevel(darkGlass);
            }

            ColorQuad darkGlassLayer = this.darkGlassLayer;
            DisplayUtil.nestChild(this.stage10, darkGlassLayer, hasGlassEffect);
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

            // The main thread's check runs right before the render request.
            ThreadManager.getInstance().getMainThread().checkThread();
            this.wallpaper.requestRender();
        } else {
            Log2.error("WallpaperViewController.doLayout(), stage.width=" + width + ", stage.height=" + height);
        }
    }

    private int getTopInset() {
        // The inset is the stored pixel size when shift is enabled; if the stored value is -1 it
        // is three quarters of the header height, so a header of 80 gives 60. Full screen forces 0
        // in every case. With the setting off and not in full screen the value stays -1.
        int topInset = -1;
        if (WallpaperSettings.isEnabled()) {
            topInset = WallpaperSettings.getPixelSize();
            if (topInset == -1) {
                topInset = (int) (ScreenInfo.getInstance().getHeaderHeight() * 0.75F);
            }
        }

        if (this.fullScreen) {
            topInset = 0;
        }

        return topInset;
    }

    @Override
    protected void propagateEffectiveVisible() {
        WallpaperModel model = this.wallpaper.getModel();
         // Creating the factory here is what lets onBeforeValidate run its layout.
         this.backgroundFactory = new BackgroundFactory(model);
    }

}
