/*
 * Starts the app's main activity under Robolectric and steps it by hand. The test advances the
 * main looper's clock and asks the renderer to draw from the test thread, so it controls every
 * frame. launch builds the activity and sizes the surface, and start adds frames until the stage
 * and a landscape id exist. select and runUntil wait on conditions with a cap of 1500 frames.
 * Servers wraps a StubServer as a class rule and can shift its clock.
 */
package app.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.host.GameSurfaceView;
import app.render.gl.SceneRenderer;
import app.render.gl.Engine;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.stub.StubServer;

/** The app started as the launcher starts it, on its renderer's surface; its frames and touches, as the GL thread gives them. */
public class AppRun {
	public final MainActivity activity;
	public final MainFragment fragment;
	public final GameSurfaceView surface;
	public final SceneRenderer renderer;
	public final MainApp app;

	/**
	 * Reads the fragment, its GameSurfaceView, that view's renderer and the app out of a launched
	 * activity; the casts fail if the activity holds other types.
	 */
	private AppRun(MainActivity activity) {
		this.activity = activity;
		fragment = (MainFragment) activity.getFragment();
		surface = (GameSurfaceView) fragment.getView();
		renderer = surface.renderer;
		app = fragment.getApp();
	}

	/** The launcher's intent to the main activity, its surface created at that size; no frames yet. */
	public static AppRun launch(int width, int height) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yo.app");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Runs what setup posted to the main looper before the fragment's view and app are read.
		shadowOf(Looper.getMainLooper()).idle();
		AppRun run = new AppRun(activity);
		// The GL callbacks are called directly with null GL objects, as no GL thread runs here.
		run.renderer.onSurfaceCreated(null, null);
		run.renderer.onSurfaceChanged(null, width, height);
		return run;
	}

	/** Launched, with frames until the stage and home's landscape are there. */
	public static AppRun start(int width, int height) throws InterruptedException {
		AppRun run = launch(width, height);
		run.runUntil(() -> run.app.getStageController() != null && run.app.getLandscapeId() != null);
		return run;
	}

	/** Frames until done, 1500 at most. */
	public void runUntil(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each frame, so one that is already true costs no frames;
		// reaching 1500 returns without failing and leaves the asserting to callers.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) frame();
	}

	public void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) frame();
	}

	/** 16 ms of the main looper, a frame drawn, 2 ms for the loader threads. */
	public void frame() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		renderer.onDrawFrame(null);
		// A real sleep, since the loader threads run on wall-clock time rather than the looper's.
		Thread.sleep(2);
	}

	/** The landscape selected as the user picks it (LandscapeSelectTask), loaded, then 60 frames. */
	public app.stage.LandscapeStage select(String id) throws InterruptedException {
		app.stage.LandscapeSelectTask task = app.selectLandscape(id);
		runUntil(task::isFinished);
		// A failed load stops the test here, with the task's error in the message.
		org.junit.Assert.assertTrue(id + ": " + task.getError(), task.isSuccess());
		frames(60);
		return app.getStageController().getStage();
	}

	/** A touch as the surface view passes it to the stage on the GL thread. */
	public void touch(int action, float x, float y) {
		// Down time and event time share the same uptime value; the engine also receives the
		// wall-clock time.
		long t = SystemClock.uptimeMillis();
		((Engine) renderer.rootStage).handleTouch(MotionEvent.obtain(t, t, action, x, y, 0), System.currentTimeMillis());
	}

	/** A finger down and up at x, y. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The stub servers for a class's tests, as its @ClassRule. */
	public static TestRule server() {
		return new Servers(null);
	}

	/** The stub servers with their clock (and so the app's) run ahead by shift ms, back to none after the class. */
	public static TestRule server(long shift) {
		return new Servers(shift);
	}

	private static class Servers extends ExternalResource {
		private final Long shift;
		private StubServer server;

		Servers(Long shift) {
			this.shift = shift;
		}

		@Override
		protected void before() throws Throwable {
			// A null shift leaves the static clock shift untouched, and after resets it only when
			// this rule set it.
			if (shift != null) StubServer.clockShift = shift;
			server = StubServer.start();
		}

		@Override
		protected void after() {
			server.stop();
			if (shift != null) StubServer.clockShift = 0;
		}
	}
}
