/*
 * Lays out the tablet screen's HUD and surrounding overlays on each validation pass, and wires the
 * screen's sub-controllers and options listener. propagateOnStage adds the stage box and the HUD
 * and creates the controllers, then queues the first display-settings pass and the options
 * subscription. onBeforeValidate stacks the header, forecast panel and time bar from the top, then
 * places the moment folder, time indicator and a left- or right-aligned button column below them.
 * It tracks the lowest edge so the HUD can be sized, and places the bottom bar and floating views
 * against the screen height. An options change reapplies compact mode and requests a new
 * validation; disposal tears the controllers down and removes that subscription.
 */
package app.ui.tablet;

import rs.lib.mp.Debug;

import engine.core.Config;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import engine.core.Log2;
import app.main.App;
import app.model.AppModel;
import app.host.FpsDebugView;
import app.host.InspectorController;
import app.ball.ui.OverlayStage;
import app.forecast.ui.AlarmPromptController;
import app.forecast.ui.ForecastTimeBarController;
import app.forecast.ui.ForecastTimelineController;
import app.forecast.ui.HeaderLayout;
import app.forecast.ui.HeaderManager;
import app.forecast.ui.InfoFlowController;
import app.forecast.ui.LiveButtonController;
import app.forecast.ui.LongTermForecastController;
import app.forecast.ui.PrecipitationChanceController;
import yo.app.ui.controller.AppScreen;
import app.forecast.ui.SwipeToUpdateController;
import app.forecast.ui.UndoController;
import app.forecast.ui.VerticalSlidePanel;
import app.stage.social.SocialLinkPanel;
import app.core.time.YoStageModel;
import app.scene.indicator.TemperatureIndicator;
import app.scene.indicator.TimeIndicatorView;
import app.forecast.panel.ForecastPanel;
import app.moment.view.MomentSwitcher;
import weather.inspector.parts.MomentInspector;
import app.temperature.TimeBar;

import rs.lib.gl.control.LayoutBox;
import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.RsControl;
import app.forecast.ui.VerticalSlidePanel.SwipeController;
import rs.lib.mp.ThreadCallback;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.host.settings.HostSettings;
import yo.host.settings.options.DeviceInfo;
import yo.host.settings.HostModel;
import yo.host.settings.options.IndicatorOptions;
import yo.host.settings.options.UiOptions;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.repository.Options;

public final class AppTabletScreenController extends AppScreen {
   /**
    * Shared by the subscription queued in propagateOnStage and the removal queued in
    * onBeforeDispose, so both must use this same instance for the removal to match.
    */
   private final EventListener<Event> optionsListener;

   public AppTabletScreenController(App app) {
      super(app);
      this.optionsListener = new EventListener<Event>() {
         @Override
         public void onEvent( Event e) {
            // Options events can still arrive after disposal; returning here keeps a torn-down
            // screen from touching its HUD or scheduling work.
            if(AppTabletScreenController.this.isDisposed2()) {
               return;
            }

            // Compact mode is reapplied first, and the relayout is posted afterwards through the
            // thread guard, so the new HUD mode is in effect when onBeforeValidate next runs.
            AppTabletScreenController.this.applyDisplaySettings();
            AppTabletScreenController.this.getThreadGuard().post(new ThreadCallback() {
               @Override
               public void run() {
                  AppTabletScreenController.this.invalidate();
               }
            });
         }
      };
   }

   /**
    * Disposes each sub-controller that owns HUD views, then queues removal of the options listener
    * before handing over to the base class.
    */
   @Override
   protected void onBeforeDispose() {
      this.getHeaderController().dispose();
      this.getForecastPanelController().dispose();
      this.getTimeBarController().dispose();
      this.getTimeIndicatorController().dispose();
      this.getInspectorFolderController().dispose();
      this.getInfoFlowController().dispose();
      this.getLiveButtonController().dispose();
      this.getPrecipitationChanceController().dispose();
      this.getRestoreLandscapeViewButtonController().dispose();
      // The removal goes through the same thread queue that added the listener in
      // propagateOnStage, so subscribe and unsubscribe run on one thread.
      engine.core.App.getInstance().threadController.enqueue(new Function0<Unit>() {
         @Override
         public Unit invoke() {
            Options.getRead().onChange.remove(AppTabletScreenController.this.optionsListener);
            return Unit.INSTANCE;
         }
      });
      super.onBeforeDispose();
   }

   /**
    * Positions every HUD element from top to bottom and keeps three running offsets.
    * forecast_bottom is the lower edge of the header, forecast panel and time bar. column_bottom
    * is the lowest edge in the HUD column and becomes the HUD height. next_y and panel_y are the
    * next free y for the button stack and for the debug and parallax panels. All sizes scale with
    * the UI manager's DPI scale.
    */
   @Override
   protected void onBeforeValidate() {

      Stage stage = this.getStage();

      // A stage is required here because the DPI scale and display mode both come from it.
      if(stage == null) {
         throw new IllegalStateException("Required value was null.".toString());
      } else {
         // Holds the locale's right-to-left flag. When it is set, the live, precipitation and
         // restore controls align to the right edge and slide off to the right; otherwise they
         // align left.
         boolean isDebugIndicatorsEnabled = LocaleManager.rtl;
         float scale = stage.getUiManager().getDpiScale();

         AppModel appModel = this.getApp().getModel();
         boolean momentEnabled = UiOptions.isMomentEnabled();
         float w = this.getWidth();
         float h = this.getHeight();
         // A zero width or height skips the whole layout pass after logging, so nothing is
         // positioned against an empty screen.
         if(w == 0.0F|| h == 0.0F) {
            Log2.severe("AppTabletScreenController.afterPreload(), stage.width=" + w + ", stage.height=" + h);
            return;
         }

         // zoomFactor is the common padding unit for the rest of the pass; at a DPI scale of 2 it
         // is 8 pixels.
         this.zoomFactor = 4 * scale;
         float header_bottom = 0.0F;

         if(this.darkGlass.parent != null) {
            this.darkGlass.setSize(this.getWidth(), this.getHeight());
         }

         HeaderLayout headerLayout = this.getHeaderController().requestView();
         // View mode 2 hides the header, the forecast panel and the time bar whatever their UI
         // options say.
         boolean header_visible = UiOptions.isVisible("header") && this.getViewMode() != 2;
         if(headerLayout != null) {
            headerLayout.setVisible3(header_visible);
         }

         // The header gets a fixed height of floor(64 × scale), but its measured height is what
         // moves the stack down; at scale 2 it is asked for 128.
         if(header_visible) {
            headerLayout.setX(0.0F);
            headerLayout.setY((float)Math.floor(0.0));
            headerLayout.setSize(w, (float)Math.floor(64 * scale));
            header_bottom = headerLayout.getMeasuredHeight() + 0.0F;
         }

         ForecastPanel forecastPanel = this.getForecastPanelController().requestView();
         boolean forecast_visible = UiOptions.isVisible("forecastPanel") && this.getViewMode() != 2;
         if(forecastPanel != null) {
            forecastPanel.setVisible3(forecast_visible);
         }

         // The forecast panel is validated after its width is set, so getMeasuredHeight reflects
         // the new width before it pushes forecast_bottom down.
         float forecast_bottom;
         if(forecast_visible) {

            ForecastPanel forecastView = this.getForecastPanelController().getView();
            forecastView.setDisplayMode(stage.getDisplayMode());
            forecastPanel.setWidth(w);
            forecastPanel.validate();
            forecastPanel.setX(0.0F);
            forecastPanel.setY((float)Math.floor(header_bottom));
            forecast_bottom = header_bottom + forecastPanel.getMeasuredHeight();
         } else {
            forecast_bottom = header_bottom;
         }

         TimeBar timeBar = this.getTimeBarController().requestView();
         boolean time_bar_visible = UiOptions.isVisible("timeBar") && this.getViewMode() != 2;
         if(timeBar != null) {
            timeBar.setVisible3(time_bar_visible);
         }

         if(time_bar_visible) {
            timeBar.setWidth(w);
            timeBar.validate();
            timeBar.setX(0.0F);
            timeBar.setY((float)Math.floor(forecast_bottom));
            // The time bar's height is added to forecast_bottom, so everything below treats the
            // time bar as part of the top stack.
            forecast_bottom += timeBar.getMeasuredHeight();
         }

         float hud_top = forecast_bottom;

         // In debug builds the HUD content starts 70 × scale further down; at scale 2 that is 140
         // pixels below the top stack.
         if(Debug.isDebug) {
            hud_top = 70 * scale + forecast_bottom;
         }

         this.getHud().setContentTop(hud_top);
         // The moment folder is built only on the first pass and reused after that. Its inspector
         // and temperature indicator both read the app model's moment model.
         MomentSwitcher indicator = this.getInspectorFolderController().getFolder();
         if(indicator == null) {
            MomentModel inspectorMomentModel = appModel.getMomentModel();
            MomentInspector inspector = new MomentInspector(inspectorMomentModel);
            inspector.momentListSize = HostSettings.inspectorMomentListSize;
            inspector.setDetailed(true);
            MomentModel panelMomentModel = appModel.getMomentModel();
            TemperatureIndicator indicatorPanel = new TemperatureIndicator(panelMomentModel);
            indicator = this.getInspectorFolderController().createFolder(inspector, indicatorPanel);
            // The folder is inserted at the time bar container's index, which places it before
            // that container in the HUD's child order.
            int index = this.getHud().getChildren().indexOf(this.getTimeBarContainer());
            DisplayObjectContainer hudContainer = this.getHud();
            hudContainer.addChildAt(indicator, index);
         }

         // When a reset has been requested, the folder is reset before it is sized and placed in
         // this pass.
         if(this.resetRequested) {
            indicator.reset();
         }

         indicator.setVisible3(true);
         // The temperature indicator is expanded only when moments are enabled and the indicator
         // option is not hidden.
         boolean useCelsius = momentEnabled && !IndicatorOptions.isHidden();
         TemperatureIndicator temperatureIndicator = this.getInspectorFolderController().getTemperatureIndicator();
         temperatureIndicator.setExpanded(useCelsius);
         indicator.setWidth(w);
         indicator.setSpacing((int)this.zoomFactor);
         indicator.validate();
         indicator.setX(0.0F);
         // The folder and the time indicator share this top edge, one padding unit below the top
         // stack.
         float indicator_top = forecast_bottom + this.zoomFactor;
         indicator.setY(indicator_top);
         // column_bottom starts at the folder's lower edge, or at zero when moments are disabled,
         // so a disabled folder does not stretch the HUD.
         float column_bottom = indicator.getY() + indicator.getMeasuredHeight();
         if(!momentEnabled) {
            column_bottom = 0.0F;
         }

         // The button stack starts one padding unit below hud_top; for left-to-right locales it is
         // moved below the time indicator instead.
         int button_y = (int)(hud_top + this.zoomFactor);
         TimeIndicatorView timeIndicatorView = this.getTimeIndicatorController().requestView();
         if(timeIndicatorView != null) {
            timeIndicatorView.setVisible3(true);
         }

         timeIndicatorView.validate();
         timeIndicatorView.setX((float)Math.floor(this.zoomFactor));
         float time_indicator_top = (float)Math.floor(indicator_top);
         timeIndicatorView.setY(time_indicator_top);
         float time_indicator_bottom = time_indicator_top + timeIndicatorView.getMeasuredHeight();
         if(!isDebugIndicatorsEnabled) {
            button_y = (int)(time_indicator_bottom + this.zoomFactor);
         }

         // A time indicator that reaches lower than the folder extends the HUD column.
         if(time_indicator_bottom > column_bottom) {
            column_bottom = time_indicator_bottom;
         }

         DisplayObject refreshSwitchView = this.getRefreshSwitchController().getView();
         if(refreshSwitchView.parent == null) {
            RsControl hud = this.getHud();
            hud.addChild(refreshSwitchView);
         }

         // Horizontal midpoint of the screen, used for the refresh switch fallback and to center
         // the on-stage update view.
         float center_x = w / 2;
         float refresh_x;
         // Between the time indicator and the switch when the switch reaches above the forecast bottom
         if(forecast_bottom < indicator.getSwitchView().getY() + indicator.getSwitchView().getMeasuredHeight() + this.zoomFactor) {
            // Midpoint of the gap between the time indicator's right edge plus padding and the
            // folder switch's x minus padding. Example: indicator x 8, width 100, padding 8,
            // switch x 300 gives (8 + 100 + 8 + 300 − 8) / 2 = 204.
            refresh_x = (this.getTimeIndicatorController().getView().getX() + this.getTimeIndicatorController().getView().getWidth() + this.zoomFactor + indicator.getSwitchView().getX() - this.zoomFactor) / 2;
         } else {
            refresh_x = center_x;
         }

         // The refresh switch hangs from the bottom of the top stack at the chosen x, with both
         // coordinates floored to whole pixels.
         this.getRefreshSwitchController().moveTo((float)Math.floor(refresh_x), (float)Math.floor(forecast_bottom));
         float debug_right1 = (float)Math.floor(this.zoomFactor);
         ButtonView liveButton = this.getLiveButtonController().getView();
         // The live button is created and added to the HUD only once; later passes just reposition
         // it.
         if(liveButton == null) {
            liveButton = this.getLiveButtonController().createView();
            RsControl hud = this.getHud();
            hud.addChild((DisplayObject)liveButton);
         }

         liveButton.validate();
         // Visible x is the right edge minus the width and padding for right-to-left locales,
         // otherwise one padding unit from the left. Example: screen width 1000, button width 120,
         // padding 8 gives 872.
         this.getLiveButtonController().setVisibleX(isDebugIndicatorsEnabled ? (int)(this.getWidth() - liveButton.getWidth() - this.zoomFactor) : (int)debug_right1);
         // The hidden x puts the button just off the screen edge it is aligned to, at the full
         // screen width or at minus its width, which is what it slides to when hidden.
         this.getLiveButtonController().setHiddenX((int)(isDebugIndicatorsEnabled ? this.getWidth() : -liveButton.getWidth()));
         this.getLiveButtonController().update();
         liveButton.setY(button_y);
         // next_y advances past the live button plus padding and becomes the top of the next
         // stacked control.
         int next_y = button_y + (int)(liveButton.getMeasuredHeight() + this.zoomFactor);
         float next_top = next_y;
         if(next_top > column_bottom) {
            column_bottom = next_top;
         }

         // The precipitation view joins the stack only while it is visible; if hidden, it neither
         // moves nor uses vertical space.
         RsControl precipitation = this.getPrecipitationChanceController().getView();
         if(precipitation.isVisible()) {
            if(precipitation.parent == null) {
               RsControl hud = this.getHud();
               hud.addChild((DisplayObject)precipitation);
            }

            precipitation.validate();
            precipitation.setX((float)Math.floor(isDebugIndicatorsEnabled ? (double)(this.getWidth() - precipitation.getWidth() - this.zoomFactor) : debug_right1));
            precipitation.setY(next_top);
            next_y = (int)(next_top + precipitation.getMeasuredHeight() + this.zoomFactor);
            float precipitation_bottom = next_y;
            if(precipitation_bottom > column_bottom) {
               column_bottom = precipitation_bottom;
            }
         }

         ButtonView restoreButton = this.getRestoreLandscapeViewButtonController().getView();
         // The restore button uses the same left/right alignment and hidden-x rule as the live
         // button, and is stacked only while its controller is enabled.
         if(this.getRestoreLandscapeViewButtonController().isEnabled()) {
            if(restoreButton.parent == null) {
               RsControl hud = this.getHud();
               hud.addChild((DisplayObject)restoreButton);
            }

            restoreButton.validate();
            this.getRestoreLandscapeViewButtonController().setVisibleX((int)(isDebugIndicatorsEnabled ? this.getWidth() - restoreButton.getWidth() - this.zoomFactor : debug_right1));
            this.getRestoreLandscapeViewButtonController().setHiddenX((int)(isDebugIndicatorsEnabled ? this.getWidth() : -restoreButton.getWidth()));
            float restore_button_top = next_y;
            restoreButton.setY(restore_button_top);
            next_y = (int)(restore_button_top + restoreButton.getMeasuredHeight() + this.zoomFactor);
            float restore_button_bottom = next_y;
            if(restore_button_bottom > column_bottom) {
               column_bottom = restore_button_bottom;
            }
         }

         // The info flow is attached lazily and laid out by its controller from the folder's top
         // edge; it does not move column_bottom.
         DisplayObject infoFlow = this.getInfoFlowController().infoFlow;
         if(infoFlow != null) {
            if(infoFlow.parent == null) {
               this.getHud().addChild(infoFlow);
            }

            this.getInfoFlowController().layout(indicator_top);
            this.getInfoFlowController().infoFlow.getMeasuredHeight();
         }

         // The debug and parallax panels stack below the folder, independent of the button column,
         // and they advance panel_y.
         float panel_y = indicator.getY() + indicator.getMeasuredHeight();
         LayoutContainer debugPanelView = this.getDebugPanelController().getView();
         if(debugPanelView != null && debugPanelView.isVisible()) {
            debugPanelView.setX(0.0F);
            debugPanelView.setY(panel_y);
            debugPanelView.setWidth(this.getWidth());
            panel_y += debugPanelView.getMeasuredHeight() + this.zoomFactor;
         }

         LayoutContainer parallaxPanelView = this.getParallaxPanelController().getView();
         if(parallaxPanelView != null && parallaxPanelView.isVisible()) {
            // The parallax panel is inset 140 × scale from the left and 12 × scale below panel_y.
            parallaxPanelView.setX(140 * scale);
            parallaxPanelView.setY(12 * scale + panel_y);
            panel_y += parallaxPanelView.getMeasuredHeight() + this.zoomFactor;
         }

         // The HUD is sized to the full width and to the lowest edge found in the column.
         this.getHud().setSize(w, column_bottom);
         // The social link bar is shown only if it is not disabled, the device is not restricted,
         // and the app is neither in TV nor in kiosk mode.
         boolean isSocialLinkVisible = !HostModel.isSocialLinkDisabled() && !DeviceInfo.isRestricted() && !Config.isTvMode && !Config.isKioskMode;
         SocialLinkPanel socialLinkPanel = this.getCopyrightBar();
         // The bar is attached and set up once; later passes only toggle visibility and reposition
         // it.
         if(isSocialLinkVisible && socialLinkPanel.parent == null) {
            socialLinkPanel.setBarHeight(32 * scale);
            this.getCopyrightBar().setInteractive(true);
            this.addChild((DisplayObject)socialLinkPanel);
         }

         socialLinkPanel.setVisible3(isSocialLinkVisible);
         float bottom_bar_height;
         if(isSocialLinkVisible) {
            socialLinkPanel.setWidth(w);
            socialLinkPanel.validate();
            socialLinkPanel.setX(0.0F);
            // The bar sits flush with the bottom of the screen, and its measured height becomes
            // bottom_bar_height, which later views keep clear of.
            socialLinkPanel.setY(this.getHeight() - socialLinkPanel.getMeasuredHeight());
            bottom_bar_height = socialLinkPanel.getMeasuredHeight() + 0.0F;
         } else {
            bottom_bar_height = 0.0F;
         }

         boolean isFpsDebugVisible = DeviceInfo.isFpsMonitorEnabled();
         FpsDebugView monitor = this.getNanoMonitor();
         if(isFpsDebugVisible && monitor.parent == null) {
            this.addChild((DisplayObject)monitor);
         }

         monitor.setVisible3(isFpsDebugVisible);
         if(isFpsDebugVisible) {
            monitor.validate();
            // panel_y is overwritten here: the FPS monitor sits at least half the screen down.
            // Example: height 800, next_y 300, padding 8 gives max(308, 400) = 400, and the update
            // view below then starts from 400.
            panel_y = Math.max(next_y + this.zoomFactor, h / 2.0F);
            monitor.setY(panel_y);
         }

         RsControl updateOnStage = this.getUpdateOnStage().getView();
         if(updateOnStage != null) {
            if(updateOnStage.isVisible()) {
               if(updateOnStage.parent == null) {
                  this.addChild((DisplayObject)updateOnStage);
               }

               if(updateOnStage.isVisible()) {
                  updateOnStage.validate();
                  float call_button_left = (float)Math.floor(center_x - updateOnStage.getWidth() / 2);
                  // A quarter of the free space below the content, but not closer than the padding
                  float proposed_top = (h - bottom_bar_height - panel_y - updateOnStage.getMeasuredHeight()) * 1 / 4.0F + panel_y;
                  // The update view goes a quarter of the way into the free space below panel_y.
                  // Example: height 800, bar 64, panel_y 400, view height 56 gives (800 − 64 − 400
                  // − 56) / 4 + 400 = 470.
                  float min_top = panel_y + this.zoomFactor;
                  // If the free space is too small, the view is held one padding unit below
                  // panel_y instead.
                  float button_top = proposed_top <= min_top ? min_top : proposed_top;
                  updateOnStage.setX(call_button_left);
                  updateOnStage.setY((float)Math.floor(button_top));
               }
            } else {
               // A hidden update view is detached from its parent rather than kept in the tree.
               DisplayObjectContainer parent = updateOnStage.parent;
               if(parent != null) {
                  parent.removeChild((DisplayObject)updateOnStage);
               }
            }
         }

         boolean isEventBoxVisible = HostModel.isEventBoxEnabled();
         OverlayStage eventBox = this.getEventBox();
         // The event box is attached and started once, on the first pass where it is enabled.
         if(isEventBoxVisible && eventBox.parent == null) {
            this.addChild((DisplayObject)eventBox);
            this.getEventBox().start();
         }

         eventBox.setVisible3(isEventBoxVisible);
         if(isEventBoxVisible) {
            eventBox.validate();
            // The event box rests on top of the bottom bar, or on the screen bottom when there is
            // no bar.
            eventBox.setY(0 + this.getHeight() - bottom_bar_height - eventBox.getMeasuredHeight());
         }

         YoStageModel stageModel = this.getYostage().getModel();
         // The reserved height is 219 × scale, for example 438 at scale 2. It goes to the stage
         // model as a float and to the stage box truncated to an int.
         float reserved_height = 219 * scale;
         stageModel.setReservedHeight(reserved_height);
         this.getYostage().setReservedHeight((int)reserved_height);
         // The stage box always covers the full screen, behind the HUD.
         int yostage_height = (int)(this.getHeight() - 0.0F);
         this.getYostage().setBounds(0.0F, 0.0F, w, yostage_height);
         // When a game box exists, it is sized to match the stage box.
         LayoutBox game = this.game;
         if(game != null) {
            game.setBounds(0.0F, 0.0F, this.getYostage().getWidth(), this.getYostage().getHeight());
         }
      }

   }

   /**
    * Builds the screen's view tree and controllers when it goes on stage. It runs before any
    * layout, because onBeforeValidate relies on the HUD children and controllers created here.
    */
   @Override
   protected void propagateOnStage() {
      // The stage box is added before the HUD, so the HUD is drawn above it.
      LayoutBox yostage = this.getYostage();
      this.addChild((DisplayObject)yostage);
      yostage.setVisible3(true);
      this.setVerticalSlidePanel(new VerticalSlidePanel(this));
      this.getHud().name = "hud";
      this.addChild((DisplayObject)this.getHud());
      this.setHeaderManager(new HeaderManager(this.getApp()));
      this.setForecastTimelineController(new ForecastTimelineController(this.getApp()));
      this.setForecastTimeBarController(new ForecastTimeBarController(this.getApp()));
      this.setLongTermForecastController(new LongTermForecastController(this));
      this.setInspectorController(new InspectorController(this));
      this.setInfoFlowController(new InfoFlowController(this));
      this.setLiveButtonController(new LiveButtonController(this));
      this.setPrecipitationChanceController(new PrecipitationChanceController(this));
      this.setUndoController(new UndoController(this));
      this.setSwipeToUpdateController(new SwipeToUpdateController(this));
      this.setAlarmPromptController(new AlarmPromptController(this));
      // The time bar container is the HUD's first child; onBeforeValidate later inserts the moment
      // folder at its index.
      this.setTimeBarContainer(new DisplayObjectContainer());
      this.getHud().addChild(this.getTimeBarContainer());
      RsControl hud = this.getHud();
      HeaderLayout headerView = this.getHeaderController().requestView();
      hud.addChild((DisplayObject)headerView);
      hud = this.getHud();
      ForecastPanel forecastPanel = this.getForecastPanelController().requestView();
      hud.addChild((DisplayObject)forecastPanel);
      hud = this.getHud();
      TimeBar timeBar = this.getTimeBarController().requestView();
      hud.addChild((DisplayObject)timeBar);
      hud = this.getHud();
      TimeIndicatorView timeIndicatorView = this.getTimeIndicatorController().requestView();
      hud.addChild((DisplayObject)timeIndicatorView);
      // The swipe controller's mode is 1 when moments are disabled and 0 when they are enabled.
      int enabled = !UiOptions.isMomentEnabled() ? 1 : 0;

      SwipeController swipeController = this.getHud().getSwipeController();
      swipeController.setMode(enabled);
      // The first settings pass and the options subscription run later on the thread queue, and
      // are skipped once isDisposed2 reports the screen disposed, so a screen torn down early
      // never subscribes.
      engine.core.App.getInstance().threadController.enqueue(new Function0<Unit>() {
         @Override
         public Unit invoke() {
            if(AppTabletScreenController.this.isDisposed2()) {
               return Unit.INSTANCE;
            }

            AppTabletScreenController.this.applyDisplaySettings();
            Options.getRead().onChange.add(AppTabletScreenController.this.optionsListener);
            return Unit.INSTANCE;
         }
      });
   }

   /**
    * Reads the compact-mode setting on the calling thread and posts the HUD update through the
    * thread guard, so callers on other threads do not touch the HUD directly.
    */
   private final void applyDisplaySettings() {
      // Captured as a final local so the posted callback applies the value read at call time, not
      // one read later.
      final boolean enabled = HostModel.isCompactMode();
      this.getThreadGuard().post((ThreadCallback)(new ThreadCallback() {
         @Override
         public void run() {
            if(AppTabletScreenController.this.isDisposed2()) {
               return;
            }

            AppTabletScreenController.this.getHud().setCompactMode(enabled);
         }
      }));
   }
}
