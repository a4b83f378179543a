package app.landscape;

import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.main.AppRun;
import app.main.MainApp;
import app.stage.LandscapeSelectTask;
import app.stage.LandscapeStage;
import rs.lib.gl.control.DisplayDumper;
import yo.lib.gl.stage.landscape.LandscapeBase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreetPathsTest {
	@ClassRule
	public static final TestRule server = AppRun.server();

	@Test
	public void leavingTheAirportDisposesIt() throws Exception {
		AppRun run = AppRun.start(320, 470);
		MainApp app = run.app;
		LandscapeStage stage = app.getStageController().getStage();
		LandscapeSelectTask task = app.selectLandscape("com.yowindow.airport");
		run.runUntil(task::isFinished);
		assertTrue("" + task.getError(), task.isSuccess());
		run.frames(60);
		LandscapeBase airport = stage.getLandscape();
		// the downtown's block 4 with its neon sign, which the downtown detaches on leaving
		assertTrue(DisplayDumper.dump(airport).contains("neon_mc"));
		LandscapeSelectTask back = app.selectLandscape("com.yowindow.village");
		run.runUntil(back::isFinished);
		assertTrue("" + back.getError(), back.isSuccess());
		run.frames(10);
		assertTrue(airport.isDisposed());
	}
}
