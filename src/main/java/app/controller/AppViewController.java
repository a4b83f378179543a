/*
 * Coordinates the main view: it sizes the screen layout to the stage, attaches a landscape with
 * its renderer, and runs at most one overlay widget at a time over the screen, plus lazily created
 * tutorials. attachLandscape stores the stage, sizes the layout, subscribes to resizes and starts
 * a LandscapeRenderer; dispose later undoes this. attachGame hides the HUD and event badge, adds
 * and starts the widget, and listens once for its stopSignal. On that stop the HUD and badge
 * return, the widget is disposed through its runLater, and gameStarted is reset. Each change of
 * gameStarted happens in a task posted to the main thread, which then dispatches gameStateChanged
 * with null.
 */
package app.controller;

import engine.core.Config;

import app.main.MainApp;
import app.ball.model.AbstractWidget;
import app.ball.ui.OverlayStage;
import app.forecast.ui.StageScreen;
import app.main.view.AppView;
import app.main.view.LandscapeRenderer;

import engine.core.App;
import engine.core.Log2;
import rs.lib.mp.event.Signal;

import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.DisplayController;

import yo.activity.guide.TimeSwipeTutorial;
import yo.activity.guide.TouchInspectorTutorial;
import yo.activity.guide.TutorialGuide;
import yo.host.control.WaitScreenController;
import yo.host.control.YoStageController;
import yo.lib.gl.stage.landscape.LandscapeBase;

public class AppViewController {
	private AbstractWidget game;
	/**
	 * Kept as a field so dispose can remove the same instance from the stage's resize signal.
	 */
	private EventListener configureListener = (e)->this.configureStage();
	/**
	 * Added with addOnce in attachGame, so it fires on the attached widget's first stop only.
	 */
	private EventListener gameReadyListener = new EventListener<Event>() {

		@Override
		public void onEvent (Event e) {
			StageScreen stageScreen = app.getView().screen;
			stageScreen.getHud().setVisible(true);
			stageScreen.getEventBox().setBadgeVisible(true);
			// Disposal goes through the widget's runLater instead of running inside this
			// stopSignal callback.
			game.runLater(releaseGame);
			App.getInstance().mainThread.post(()->{
				gameStarted = false;
				gameStateChanged.dispatch(null);
				return null;
			});
		}};
	private Runnable releaseGame = new Runnable() {

		@Override
		public void run () {
			StageScreen stageScreen = app.getView().screen;
			stageScreen.getScreenBounds();
			game.dispose();
			// Clearing the field makes hasGame false and lets attachGame accept a new widget.
			game = null;
		}};
	
	private TouchInspectorTutorial touchInspectorTutorial;
	private TutorialGuide tutorialGuide;
	private TimeSwipeTutorial timeSwipeTutorial;
	public Runnable onComplete = () -> {};
	private Stage stage;
	
	/**
	 * Dispatched with null on the main thread after each change of gameStarted.
	 */
	public Signal gameStateChanged = new Signal();
	/**
	 * Set only in tasks posted to the main thread, so it lags attachGame and the stop listener;
	 * attachGame checks it together with game.
	 */
	private boolean gameStarted = false;
	private MainApp app;
	private WaitScreenController host2;
	/**
	 * Checked by startGame both before posting and inside the posted task, because dispose may run
	 * in between.
	 */
	private boolean disposed;
	private LandscapeRenderer renderer;
	
	public AppViewController (MainApp app) {
		this.app = app;
		
		
	}
	
	/**
	 * This sizes the screen layout to the stage. With Config.squareLayout the height is set to the
	 * width, so an 800x600 stage yields an 800x800 layout.
	 */
	private void configureStage() {
		AppView appView = app.getView();
		Stage stage = appView.getStage();
		LayoutBox stageLayout = appView.screen;

		int w = (int) stage.getWidth();
		int h = (int) stage.getHeight();
		stageLayout.setSize(w, Config.squareLayout ? w : h);
		// Applies the new size at once, so the layout is current before the next frame.
		stageLayout.validateNow();
	}



	public boolean hasGame() {
		return this.game != null;
	}
	
	/**
	 * Returns gameStarted as it is at call time, not after the posted task runs; returns false
	 * when disposed or when there is no thread controller.
	 */
	public boolean startGame() {
		if (disposed) return false;
		if (app.getThreadController() == null) return false;
		app.getThreadController().post(()->{
			if (disposed) return null;
			AbstractWidget game = this.game;
			if (game != null) {
				if (!game.isRunning()) {
					AbstractWidget g = this.game;
					g.stop();
				}
			}
			
			return null;
		});
		return this.gameStarted;
	}

	public void releaseSleep() {
		// Flushes pending work on the thread controller before the stage controller is told to
		// wake.
		app.getThreadController().flush();
		
		YoStageController host = app.getStageController() ;
        if(host == null) {
        	return;
        }
		
        host.releaseSleep();
	}

	public void requestSleep() {
		Log2.info("AppViewController.requestSleep()");
		// Flushes first, then returns early with an error log when the view is missing.
		app.getThreadController().flush();
		
		if(app.getView() == null) {
			Log2.error("AppViewController.requestSleep(), getView() is null");
         return;
		}
		
		 YoStageController host = app.getStageController() ;
         if(host == null) {
         	return;
         }
		
		host.requestSleep();
	}

	
	public TutorialGuide getTutorialGuide() {
		// Each object is created lazily once and then reused until dispose() clears it.
		if (this.tutorialGuide == null) {
			this.tutorialGuide = new TutorialGuide((app.main.App) app);
		}
		return this.tutorialGuide;
	}

	public TouchInspectorTutorial getTouchInspectorTutorial() {
		if (this.touchInspectorTutorial == null) {
			this.touchInspectorTutorial = new TouchInspectorTutorial((app.main.App) app);
		}
		return this.touchInspectorTutorial;
	}

	public TimeSwipeTutorial getTimeSwipeTutorial() {
		if (this.timeSwipeTutorial == null) this.timeSwipeTutorial = new TimeSwipeTutorial((app.main.App) app);
		return this.timeSwipeTutorial;
	}

	public AbstractWidget getGame() {
		return this.game;
	}

	public WaitScreenController getHost() {
		return this.host2;
	}
	
	/**
	 * The renderer is disposed in every case; the rest runs only if attachLandscape has set stage.
	 * Cleared tutorials are rebuilt by their getters on next use.
	 */
	public void dispose() {
		disposed = true;
		if(renderer != null) {
			renderer.dispose();
		}
		
		if(stage == null) {
			return;
		}
			
		stage.getResizeSignal().remove(configureListener);
		if (touchInspectorTutorial != null) {
			touchInspectorTutorial.stop();
			touchInspectorTutorial = null;
		}

		if (tutorialGuide != null) {
			tutorialGuide.stop();
			tutorialGuide = null;
		}

		if (timeSwipeTutorial != null) {
			timeSwipeTutorial.stop();
			timeSwipeTutorial = null;
		}
		
		if (host2 != null) {
			host2.dispose();
			host2 = null;
		}
		
	}

	/**
	 * Order matters: stage is stored for dispose, the layout is sized once now and then on each
	 * resize, and only after the landscape is set is the renderer created on the stage's
	 * controller and started.
	 */
	public void attachLandscape (LandscapeBase landscape) {
		AppView appView = app.getView();
		Stage stage = appView.getStage();
		this.stage = stage;
		StageScreen stageScreen = appView.screen;
		DisplayController stageSprite = stage.getController();
		stageScreen.invalidate();
		
		configureStage();
		
		stage.getResizeSignal().add(configureListener);
		stageScreen.yostage.setLandscape(landscape);
		
		
		renderer = new LandscapeRenderer(stageSprite, stageScreen.yostage);
		renderer.start();
		
	}

	public void attachGame (AbstractWidget game) {
		// Refuses while a widget is attached, and also while gameStarted is still true because the
		// main-thread reset from the previous stop has not run yet.
		if (this.game != null || gameStarted) {
			Log2.error("Game is not null");
			return;
		} 
			this.game = game;
			StageScreen stageScreen = app.getView().screen;
			stageScreen.getHud().setVisible(false);
			OverlayStage eventBox = stageScreen.getEventBox();
			if (eventBox != null) {
				eventBox.setBadgeVisible(false);
			}
			stageScreen.addChild(game);
			
			// Must be registered before start so the stop signal cannot be missed.
			this.game.stopSignal.addOnce(gameReadyListener);
			
			game.start();
		// Listeners of gameStateChanged see gameStarted true only after the widget has been
		// started.
		App.getInstance().mainThread.post(()->{
			gameStarted = true;
			gameStateChanged.dispatch(null);
			return null;
		});
	
	}

	public void setHost (WaitScreenController host) {
		this.host2 = host;
	}

	/** The game shown over the screen (getGame), null when none runs. */
	public AbstractWidget getScreen() {
		return getGame();
	}

	/** Starts a game over the screen (attachGame), sized to the landscape stage as the screens lay a game out. */
	public void setScreen(AbstractWidget game) {
		// The widget gets the yostage bounds before attachGame; if attachGame refuses it, those
		// bounds are still set on it.
		LayoutBox stage = app.getView().screen.yostage;
		game.setBounds(0, 0, stage.getWidth(), stage.getHeight());
		attachGame(game);
	}
}
