/*
 * Runs the live wallpaper: each engine builds its model and GL surface, and once the renderer
 * reports its GL context it loads the UI atlas on the GL thread, installs fonts from it and only
 * then builds the stage tree. The landscape is attached through the host's task queue after the
 * landscape stage's textures finish loading. Visibility and home-screen scrolling are forwarded to
 * the surface, the controller and the stage holder. Every late callback checks the disposed flag,
 * because onDestroy can run while loading is still going on. WallpaperHost is the narrow view of
 * an engine that its controller uses.
 */
package yo.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;

import app.render.gl.SceneRenderer;
import app.render.sound.EffectSource;
import app.session.ThreadSession;
import app.stage.LandscapeStage;
import engine.core.App;
import engine.core.Config;
import engine.core.Log2;
import kit.core.gl.LoadController;
import kit.core.gl.SceneRendererHolder;
import n.a.text.glyph.FontManager;
import rs.lib.gl.GlSceneRenderer;
import rs.lib.gl.StageHost;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.thread.TaskQueue;
import rs.lib.mp.pixi.Stage;
import ui.main.device.ScreenInfo;
import yo.host.UiResourceTask;
import yo.host.control.WaitScreenController;
import yo.host.control.YoStageController;
import yo.host.landscape.LandscapeSource;
import yo.wallpaper.model.WallpaperModel;
import yo.wallpaper.view.BasicWallpaperView;
import yo.wallpaper.view.MomentWallpaperView;
import yo.wallpaper.view.WallpaperStage;
import yo.wallpaper.view.WallpaperStageHolder;

/**
 * The live wallpaper: each engine draws the chosen location's landscape on a GL surface, as the
 * app's GameSurfaceView does, under the wallpaper's view; its WallpaperController loads the
 * location, landscape and weather and follows visibility and settings.
 */
public class Wallpaper extends WallpaperService {
	/** Engines created and not destroyed: the system runs one while the wallpaper is set. */
	private static int engineCount;

	public static boolean hasEngine() {
		return engineCount > 0;
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	public class WallpaperEngine extends WallpaperService.Engine implements SceneRendererHolder {
		private WallpaperSurface surface;
		private SceneRenderer renderer;
		private WallpaperModel model;
		private WallpaperHost host;
		private final WallpaperStage wallpaperStage = new WallpaperStage();
		private WallpaperStageHolder stageController;
		private WallpaperController controller;
		private WaitScreenController waitScreen;
		private ThreadSession session;
		private UiResourceTask uiResourceTask;
		private final EffectSource stageOptions = new EffectSource();
		private final LoadController loadController = new LoadController();
		private final LandscapeSource landscapeModel = new LandscapeSource();
		private boolean visible;
		private boolean disposed;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Paired with the decrement in onDestroy, so hasEngine is true from an engine's
			// creation to its destruction.
			engineCount++;
			model = new WallpaperModel();
			// Home until the settings' location source names another (through the host's MomentSource).
			model.getLocation().select("#home", null);
			host = new WallpaperHost(this);
			surface = new WallpaperSurface(Wallpaper.this);
			renderer = surface.renderer;
			// GL resources can be loaded only once the context exists; the callback runs on the GL
			// thread, so the loading starts there.
			renderer.createdSignal.addOnce(e -> loadUiResources());
		}

		/** On the GL thread, once the surface exists: the UI atlas, whose glyph area gives the stage's fonts. */
		private void loadUiResources() {
			// Bound to the GL thread and released in onDestroy.
			session = ThreadSession.forThread(Thread.currentThread());
			uiResourceTask = new UiResourceTask(renderer);
			uiResourceTask.onFinishSignal.addOnce(e -> {
				// The task can finish after the engine was destroyed, and then nothing is built; a
				// failed load is reported and leaves the wallpaper without a stage.
				if (disposed) return;
				if (!uiResourceTask.isSuccess()) {
					ErrorReporter.report(uiResourceTask.getError());
					return;
				}
				// Fonts are set on the render engine's assets before startStage, so the stage's
				// text has them from the start.
				session.stage = uiResourceTask.getTexture();
				FontManager fonts = new FontManager(renderer);
				fonts.init(uiResourceTask.getTexture());
				((app.render.gl.Engine) renderer.rootStage).getAssets().setFontHost(fonts);
				startStage();
			});
			uiResourceTask.start();
		}

		/** The wallpaper's view over the landscape stage, the wait screen over both; the controller attaches once the stage's textures are in. */
		private void startStage() {
			wallpaperStage.rootStage = new StageHost(renderer);
			// A tablet shows the moment inspector beside the landscape, a phone the full-width details panel.
			wallpaperStage.view = ScreenInfo.getInstance().isTablet() ? new BasicWallpaperView(this) : new MomentWallpaperView(this);
			wallpaperStage.view.name = "WallpaperView";
			controller = new WallpaperController(host);
			stageController = new WallpaperStageHolder(this);
			// The landscape stage becomes the view's stage holder, and its textures, below, decide
			// when the landscape attaches.
			LandscapeStage stage = stageController.obtainStage();
			wallpaperStage.view.stageHolder = stage;
			waitScreen = new WaitScreenController(this);
			waitScreen.name = "Wallpaper";
			wallpaperStage.sceneModel = waitScreen.getStage();
			Stage root = wallpaperStage.getStage();
			root.addChild(wallpaperStage.view);
			// On the stage for its controller's init, as the app's is; the view takes it in when its tree is built.
			root.addChild(stage);
			root.addChild(waitScreen.getStage());
			stageController.init();
			stageController.attach();
			controller.initHelpers();
			controller.getLifecycle().setController(waitScreen);
			CompositeTask textures = stage.getTextures().getRoot();
			textures.onFinishSignal.addOnce(e -> {
				if (disposed) return;
				if (!textures.isSuccess()) {
					ErrorReporter.report(textures.getError());
					return;
				}
				// Posted to the GL thread's queue so the attach runs between frames; disposed is
				// checked again because the queue can run after onDestroy.
				host.getTaskQueue().invoke(() -> {
					if (!disposed) controller.attachLandscape(null);
					return null;
				});
			});
			// The finish listener is added before starting, so a task started here cannot finish
			// unheard; a task already started is left to run.
			if (!textures.isStarted()) {
				textures.start();
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Repeated reports of the same visibility are dropped, so the surface and the
			// controller get one pause per resume.
			if (this.visible == visible) return;
			this.visible = visible;
			if (visible) {
				surface.onResume();
			} else {
				surface.onPause();
			}
			// The controller exists only after startStage; before that only the surface follows
			// visibility.
			if (controller == null) return;
			if (visible) {
				controller.onResume();
			} else {
				controller.onPause();
			}
		}

		/** The home screen's scroll pans the landscape (the stage holder centres it when the settings say so). */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			// Offsets that arrive before the stage exists are dropped; later ones run on the GL
			// thread's queue, with xOffset passed as the system gives it, from 0 to 1 across the
			// home pages.
			if (stageController == null) return;
			host.getTaskQueue().invoke(() -> {
				if (!disposed) stageController.applyZoom(xOffset);
				return null;
			});
		}

		@Override
		public void onDestroy() {
			engineCount--;
			// Set first, so loads and queued tasks that complete during or after teardown do
			// nothing.
			disposed = true;
			// Teardown goes from the controller to the stage holder, the stage tree and the GL
			// session, then the surface and the model; the stage parts exist only if startStage
			// ran.
			if (controller != null) {
				controller.dispose();
				controller = null;
			}
			if (stageController != null) {
				stageController.detach();
			}
			if (wallpaperStage.rootStage != null) {
				wallpaperStage.dispose();
			}
			if (session != null) {
				session.release();
			}
			surface.release();
			model.dispose();
			super.onDestroy();
		}

		public WallpaperStage getWallpaperStage() {
			return wallpaperStage;
		}

		public WallpaperModel getModel() {
			return model;
		}

		/** The landscape stage's sounds. */
		public EffectSource getStageOptions() {
			return stageOptions;
		}

		/** What loads the wallpaper's landscapes: its host. */
		public WallpaperHost getLandscapeLoader() {
			return host;
		}

		/** Where the stage's landscape is panned to. */
		public LandscapeSource getLandscapeModel() {
			return landscapeModel;
		}

		public void requestRender() {
			renderer.requestRender();
		}

		@Override
		public SceneRenderer getRenderer() {
			return renderer;
		}

		@Override
		public LoadController getLoadController() {
			return loadController;
		}

		/** The wallpaper's waits show at once. */
		@Override
		public boolean isImmediate() {
			return true;
		}

		/** The GL surface on the engine's surface holder, drawn by its scene renderer as GameSurfaceView's is. */
		private class WallpaperSurface extends GLSurfaceView {
			SceneRenderer renderer;

			WallpaperSurface(Context context) {
				super(context);
				// OpenGL ES 2 context.
				setEGLContextClientVersion(2);
				GlSceneRenderer renderer = new GlSceneRenderer(this, "wallpaper");
				renderer.wallpaperMode = true;
				renderer.enabled = Config.rendererEnabled;
				this.renderer = renderer;
				try {
					// Asks for 8-bit red, green, blue and alpha, no depth buffer and a 1-bit
					// stencil; if the chooser cannot be set the error is only logged and
					// GLSurfaceView keeps its default choice.
					setEGLConfigChooser(8, 8, 8, 8, 0, 1);
				} catch (Exception e) {
					Log2.exception(e);
				}
				setRenderer(renderer);
				// Draws every frame until the host switches to rendering on request.
				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				// Asks GLSurfaceView to keep the GL context, and so the loaded textures, across
				// pause and resume.
				if (Build.VERSION.SDK_INT >= 11 && Config.preserveEglContext) {
					setPreserveEGLContextOnPause(true);
				}
			}

			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView registers its callbacks on, and renders into, the holder returned
				// here, so the GL output goes to the wallpaper engine's surface although this view
				// is never in a window.
				return getSurfaceHolder();
			}

			/** Ends the GL thread and releases the renderer (once the stage's host has not). */
			void release() {
				// Called directly because no window ever detaches this view; this ends the GL
				// thread.
				onDetachedFromWindow();
				// The renderer may already have been disposed with the stage tree, so it is
				// disposed at most once.
				if (!renderer.isDisposed()) {
					renderer.dispose();
				}
			}
		}
	}

	/** The engine as its WallpaperController reaches it: the GL thread's queue, the surface, the stage and the model. */
	public static class WallpaperHost {
		private final WallpaperEngine engine;

		WallpaperHost(WallpaperEngine engine) {
			this.engine = engine;
		}

		/** The GL thread's queue: work posted runs after the current frame. */
		public TaskQueue getTaskQueue() {
			// The renderer's render target serves as the queue.
			return engine.renderer.getRenderTarget();
		}

		public void requestRender() {
			engine.requestRender();
		}

		/** 1 draws continuously, 0 on request (GLSurfaceView's render modes). */
		public void setRenderMode(int mode) {
			engine.surface.setRenderMode(mode);
		}

		public View getSurface() {
			return engine.surface;
		}

		public WallpaperModel getModel() {
			return engine.model;
		}

		/** The wallpaper is not shown (the home screen is covered or off). */
		public boolean isMainPaused() {
			// False only after the engine has been reported visible; before the first report the
			// wallpaper counts as paused.
			return !engine.visible;
		}

		public YoStageController getStageController() {
			return engine.stageController;
		}

		public WallpaperStage getStage() {
			return engine.wallpaperStage;
		}

		public WallpaperStage getWallpaperStage() {
			return engine.wallpaperStage;
		}

		/** Where the stage's landscape is panned to. */
		public LandscapeSource getLandscapeModel() {
			return engine.landscapeModel;
		}
	}
}
