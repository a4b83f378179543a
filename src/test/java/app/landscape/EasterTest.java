/*
 * Starts the app at noon UTC of a chosen day by moving the stub server's clock and the app's GMT
 * correction together, then checks the Easter egg hunt, its eggs and the bunny's car in the
 * landscapes. Options outlive a test, so the test seeds the eggHunt entry before starting and
 * resetClock removes it afterwards. find walks the display tree and collects every instance of a
 * type; at moves the app's moment to noon of another local day and runs frames so the landscape
 * can react; select switches the landscape through the run.
 */
package app.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ball.FootballTest;
import app.ball.ui.EggHuntItem;
import app.main.AppRun;
import app.stage.LandscapeStage;
import app.ui.symbol.FordBunnySymbol;
import lib.core.json.JsonHelper;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.time.Moment;
import scene.egg.EggView;
import yo.lib.model.repository.Options;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EasterTest {
	/** The servers' clock, and so the app's, is set by each test (back to none after the class). */
	@ClassRule
	public static final TestRule server = AppRun.server(0);

	private AppRun run;

	/** The clock and the options go back as they were (the options outlive a test in the sandbox). */
	@After
	public void resetClock() {
		TimeUtil.setGmtCorrection(0);
		// Removing the entry leaves the next test without a saved hunt state.
		Options.getWrite().getJson().remove("eggHunt");
	}

	/** The app started at noon (UTC) of that day: the servers' clock says so, as the weather answers tell the app. */
	private void startOn(int month, int day) throws InterruptedException {
		// The shift from FootballTest.shiftTo for noon UTC of the given month and day.
		StubServer.clockShift = FootballTest.shiftTo(2027, month, day, 12);
		// The server's shift is in milliseconds and the correction in minutes.
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		run = AppRun.start(320, 470);
	}

	private LandscapeStage select(String id) throws InterruptedException {
		return run.select(id);
	}

	private static <T> List<T> find(DisplayObject d, Class<T> type, List<T> found) {
		if (type.isInstance(d)) found.add(type.cast(d));
		if (d instanceof DisplayObjectContainer) {
			for (DisplayObject child : ((DisplayObjectContainer) d).getChildren()) find(child, type, found);
		}
		return found;
	}

	/** The app's moment moved to noon of that local day, as the time bar moves it. */
	private void at(int month, int day) throws InterruptedException {
		Moment moment = run.app.getModel().getMomentModel().moment;
		// A cleared UTC calendar gives a value with zero seconds and milliseconds; used as local
		// time it is noon of that local day.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(2027, month, day, 12, 0);
		moment.setLocalTimeMs(c.getTimeInMillis());
		moment.apply();
		// Sixty frames let the landscape add or remove its decorations for the new day.
		run.frames(60);
	}

	@Test
	public void onEasterSundayTheHuntIsOnAndTheBunnysCarDrivesTheStreet() throws Exception {
		// a hunt saved while locked (an egg found on another day) does not lock Easter's
		JsonHelper.putBoolean(JsonHelper.getJsonObject(Options.getWrite().getJson(), "eggHunt", true), "unlocked", false);
		// The seeded locked state is in place before the app starts and reads its options.
		startOn(Calendar.MARCH, 28);
		LandscapeStage stage = run.app.getStageController().getStage();
		assertTrue(stage.getModel().eggHunt.isUnlocked());
		DisplayObjectContainer box = run.app.getView().screen.getEventBox();
		// Exactly one hunt item in the event box; the dumped box is the failure message.
		assertEquals(DisplayDumper.dump(box), 1, find(box, EggHuntItem.class, new ArrayList<>()).size());
		stage = select("com.yowindow.town");
		// The town landscape on the hunt's day has the bunny's car.
		assertEquals(1, find(stage.getLandscape(), FordBunnySymbol.class, new ArrayList<>()).size());
		// the second line's egg and the one under lantern 1
		assertEquals(2, find(stage.getLandscape(), EggView.class, new ArrayList<>()).size());
		// The next day, checked in another landscape, has no car.
		at(Calendar.MARCH, 29);
		stage = select("com.yowindow.americana");
		assertEquals(0, find(stage.getLandscape(), FordBunnySymbol.class, new ArrayList<>()).size());
	}
}
