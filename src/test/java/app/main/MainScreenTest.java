package app.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.farm.landscape.FarmLandscape;
import app.host.GameSurfaceView;
import app.render.gl.SceneRenderer;
import app.stage.LandscapeSelectTask;
import app.stage.LandscapeStage;
import rs.lib.gl.control.DisplayDumper;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	private static StubServer server;
	private SceneRenderer renderer;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private MainApp start() throws InterruptedException {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yo.app");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MainFragment fragment = (MainFragment) activity.getFragment();
		renderer = ((GameSurfaceView) fragment.getView()).renderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		MainApp app = fragment.getApp();
		runUntil(() -> app.getStageController() != null && app.getLandscapeId() != null);
		return app;
	}

	private void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			renderer.onDrawFrame(null);
			Thread.sleep(2);
		}
	}

	@Test
	public void homesLandscapeLoadsOnTheStage() throws Exception {
		MainApp app = start();
		LandscapeStage stage = app.getStageController().getStage();
		assertSame(renderer.rootStage, stage.parent);
		assertTrue(stage.getLandscape() instanceof FarmLandscape);
		assertTrue(stage.landscapeLoaded);
		String tree = DisplayDumper.dump(renderer.rootStage);
		assertTrue(tree, tree.contains("Village") && tree.contains("house") && tree.contains("sky"));
	}

	@Test
	public void anotherLandscapeReplacesAndDisposesTheOldOne() throws Exception {
		MainApp app = start();
		LandscapeStage stage = app.getStageController().getStage();
		LandscapeBase village = stage.getLandscape();
		LandscapeSelectTask task = app.selectLandscape("com.yowindow.sky");
		runUntil(task::isFinished);
		assertTrue(task.isSuccess());
		assertNotSame(village, stage.getLandscape());
		assertTrue(village.isDisposed());
		assertTrue(stage.getLandscape().landscapeInfo.getId().equals("com.yowindow.sky"));
	}

	@Test
	public void aLandscapeThatFailsLeavesAnErrorAndTheStageUsable() throws Exception {
		MainApp app = start();
		LandscapeStage stage = app.getStageController().getStage();
		LandscapeSelectTask task = app.selectLandscape("com.example.none");
		runUntil(task::isFinished);
		assertNotNull(task.getError());
		assertFalse(stage.landscapeLoaded);
		assertNotNull(stage.getLandscape());
		LandscapeSelectTask again = app.selectLandscape("com.yowindow.village");
		runUntil(again::isFinished);
		assertTrue(again.isSuccess());
		assertTrue(stage.getLandscape() instanceof FarmLandscape);
	}
}
