/*
 * Drives the running app with real touch events and checks the weather inspector. The inspector is
 * a folder whose primary side is a paged details panel and whose other side holds a temperature
 * indicator. Each test calls start first, which builds the app, keeps its run and renderer, and
 * waits until the moment model has weather; the tap and drag helpers depend on those fields. The
 * texts, row and find helpers walk the display tree to read what is on screen. Model and unit
 * changes are made directly, and a frame is drawn before the panel is read again.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.host.InspectorController;
import app.main.AppRun;
import app.main.MainApp;
import app.moment.view.MomentSwitcher;
import app.render.gl.Engine;
import app.render.gl.SceneRenderer;
import app.scene.indicator.TemperatureIndicator;
import app.weather.details.rows.WeatherDetailsPanel;
import base.core.units.UnitManager;
import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.Ticker;
import rs.lib.mp.twilight.EarthPosition;
import yo.host.Host;
import yo.host.settings.prefs.SoundPlayer;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import n.a.text.glyph.TextField;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InspectorTest {
	/**
	 * Set by start. The touch helpers and every runUntil wait go through it, so start must run
	 * first in each test.
	 */
	private AppRun run;
	/**
	 * The root stage of this renderer is cast to Engine to inject touches; it is null until start
	 * has run.
	 */
	private SceneRenderer renderer;

	/**
	 * As a JUnit class rule, the server is set up once around the whole class and shared by every
	 * test in it.
	 */
	@ClassRule
	public static final TestRule server = AppRun.server();

	/**
	 * Returns only once the moment model's weather has data, so every test starts from a filled
	 * panel.
	 */
	private MainApp start() throws InterruptedException {
		run = AppRun.start(320, 470);
		renderer = run.renderer;
		MainApp app = run.app;
		run.runUntil(() -> app.getModel().getMomentModel().weather.have);
		return app;
	}

	private void tap(DisplayObject target) throws InterruptedException {
		Point p = new Point();
		// Mapping the origin through localToGlobal gives the target's top-left corner in stage
		// coordinates, and adding half its width and height aims at its centre. For example, a 100
		// by 40 control at (10, 10) is tapped at (60, 30). The target must be an RsControl or the
		// casts fail.
		target.localToGlobal(p, p);
		float x = p.getX() + ((rs.lib.gl.view.RsControl) target).getWidth() / 2;
		float y = p.getY() + ((rs.lib.gl.view.RsControl) target).getHeight() / 2;
		((Engine) renderer.rootStage).handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), 0);
		((Engine) renderer.rootStage).handleTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0), 10);
		// Draws one frame so the caller sees the effect of the tap.
		run.frame();
	}

	/**
	 * Gathers the text of every visible TextField under dob, depth first and in child order.
	 */
	private static List<String> texts(DisplayObject dob) {
		List<String> out = new ArrayList<>();
		collect(dob, out);
		return out;
	}

	private static void collect(DisplayObject dob, List<String> out) {
		// An invisible node hides its whole subtree, so the text of a hidden row never reaches the
		// list.
		if (!dob.isVisible()) return;
		if (dob instanceof TextField) out.add(((TextField) dob).getText());
		if (dob instanceof DisplayObjectContainer) {
			for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) collect(child, out);
		}
	}

	/**
	 * fromX and toX are stage coordinates, not offsets into the target; only y comes from the
	 * target, at its vertical centre.
	 */
	private void drag(DisplayObject target, float fromX, float toX) throws InterruptedException {
		Point p = new Point();
		target.localToGlobal(p, p);
		float y = p.getY() + ((rs.lib.gl.view.RsControl) target).getHeight() / 2;
		Engine stage = (Engine) renderer.rootStage;
		stage.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0), 0);
		// Five moves cover the distance in equal steps 10 ms apart. From 250 to 50 they land at
		// 210, 170, 130, 90 and 50, and the up event follows at 60 ms.
		for (int i = 1; i <= 5; i++) {
			stage.handleTouch(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0), i * 10);
		}
		stage.handleTouch(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, toX, y, 0), 60);
		run.frame();
	}

	/**
	 * Returns the first text starting with prefix, or null. A caller that chains a call on the
	 * result fails with a NullPointerException when the row is missing.
	 */
	private static String row(List<String> texts, String prefix) {
		for (String text : texts) {
			if (text.startsWith(prefix)) return text;
		}
		return null;
	}

	@Test
	public void aTapOnTheTemperatureOpensTheInspectorWithHomesWeatherAndATapOnItClosesIt() throws Exception {
		MainApp app = start();
		// The controller owns the folder; the folder's panel is the details panel, and the
		// temperature indicator stands in for it while the folder is closed.
		InspectorController controller = app.getView().screen.getInspectorFolderController();
		MomentSwitcher folder = controller.getFolder();
		WeatherDetailsPanel panel = (WeatherDetailsPanel) folder.getPanel();
		TemperatureIndicator temperature = controller.getTemperatureIndicator();
		// Read from the host's location model rather than the moment model the view uses; the
		// panel is expected to show this same current weather.
		MomentWeather current = Host.geti().getModel().getLocation().weather.current.weather;
		// The inspector starts open, as the user left it (open by default).
		assertTrue(folder.isPrimaryActive());
		assertTrue(panel.isVisible());
		List<String> texts = texts(panel);
		// The panel rounds humidity to a whole percent, so 67.6 is shown as "Humidity 68%".
		assertTrue(texts.toString(), texts.contains("Humidity " + Math.round(current.humidity.getValue()) + "%"));
		assertTrue(texts.toString(), texts.contains(WeatherUtil.formatTemperature(current, false)));
		// Only the unit suffix is checked, because the number depends on the served pressure; the
		// default unit system here gives inHg.
		assertTrue(texts.toString(), row(texts, "Pressure ").endsWith(" inHg"));
		String description = WeatherUtil.formatDescription(current);
		// Requiring a non-empty description stops the check from passing on an empty text field.
		assertTrue(texts.toString(), !description.isEmpty() && texts.contains(description));
		// The panel is as high as its first page and the page strip, not more.
		assertTrue(panel.getHeight() < 200);

		// A tap on the open panel starts the folder's flip, and the wait lets the animation end
		// before any state is read.
		tap(panel);
		run.runUntil(() -> !controller.isAnimating());
		assertFalse(folder.isPrimaryActive());
		assertFalse(panel.isVisible());
		// Once the folder is closed, the temperature indicator is visible and sits directly under
		// the folder.
		assertTrue(temperature.isVisible() && temperature.parent == folder);
		// Sound availability follows the open state: off while the inspector is closed, and on
		// again once it reopens.
		assertFalse(SoundPlayer.isAvailable());

		tap(temperature);
		run.runUntil(() -> !controller.isAnimating());
		assertTrue(folder.isPrimaryActive());
		assertTrue(panel.isVisible());
		assertTrue(SoundPlayer.isAvailable());

		// Offline, a tap leaves the inspector as it is.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Robolectric's shadow reporting no active network, the device looks offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tap(panel);
		run.runUntil(() -> !controller.isAnimating());
		assertTrue(folder.isPrimaryActive());
	}

	@Test
	public void aDragTurnsTheInspectorsPagesWithoutClosingIt() throws Exception {
		MainApp app = start();
		MomentSwitcher folder = app.getView().screen.getInspectorFolderController().getFolder();
		WeatherDetailsPanel panel = (WeatherDetailsPanel) folder.getPanel();
		Ticker pages = panel.getLayout();
		// The drag needs a second page to turn to.
		assertTrue(pages.getCount() >= 2);
		assertEquals(0, pages.getSelectedPage());
		// A drag from right to left moves forward one page, and the reverse drag below returns to
		// the first page.
		drag(panel, 250, 50);
		assertEquals(1, pages.getSelectedPage());
		// The panel handles the paging, so the folder stays open, and the sound player records the
		// swipe.
		assertTrue(folder.isPrimaryActive());
		assertTrue(SoundPlayer.isSwiped());
		drag(panel, 50, 250);
		assertEquals(0, pages.getSelectedPage());
	}

	@Test
	public void aRowHidesWhileTheWeatherHasNoValueAndFollowsTheUnitSystem() throws Exception {
		MainApp app = start();
		MomentModel model = app.getModel().getMomentModel();
		WeatherDetailsPanel panel = (WeatherDetailsPanel) app.getView().screen.getInspectorFolderController().getFolder().getPanel();
		// The weather server gives no UV index and no water temperature.
		assertNull(row(texts(panel), "UV index"));
		assertNull(row(texts(panel), "Water"));
		// Setting the value alone does not update the panel. The weather delta is flagged and
		// applied, and a frame is drawn, before the panel is read.
		model.weather.ultraVioletIndex.setValue(6);
		model.requestDelta().weather = true;
		model.apply();
		run.frame();
		// Once the index has a value the row appears, with the value as a whole number after the
		// label.
		assertEquals("UV index 6", row(texts(panel), "UV index"));

		UnitManager units = UnitManager.getInstance();
		// UnitManager is one shared instance, so the current system's id is kept and restored in
		// finally. This leaves later tests the units they expect.
		String before = units.getUnitSystem().getId();
		try {
			units.select("metric");
			run.frame();
			String pressure = row(texts(panel), "Pressure ");
			// Under metric the pressure no longer ends in inHg, and the temperature text matches
			// what WeatherUtil formats for the new units.
			assertFalse(pressure, pressure.endsWith(" inHg"));
			assertTrue(texts(panel).contains(WeatherUtil.formatTemperature(model.weather, false)));
		} finally {
			units.select(before);
		}
	}

	@Test
	public void aPolarDayHasNoSunriseNorSunsetAndLastsADayAPolarNightNone() throws Exception {
		MainApp app = start();
		MomentModel model = app.getModel().getMomentModel();
		WeatherDetailsPanel panel = (WeatherDetailsPanel) app.getView().screen.getInspectorFolderController().getFolder().getPanel();
		EarthPosition svalbard = new EarthPosition(78.2f, 15.6f);
		String[] expected = {"24:00", "0:00"};
		// Date.UTC counts years from 1900 and months from zero. days[i] pairs with expected[i]:
		// the first day is expected to give a day length of 24:00 and the second 0:00.
		long[] days = {Date.UTC(2026 - 1900, 5, 21, 0, 0, 0), Date.UTC(2026 - 1900, 11, 21, 0, 0, 0)};
		for (int i = 0; i < 2; i++) {
			// Sunrise and sunset are computed for the day directly. The day delta is then flagged
			// and applied so the panel redraws from the new values.
			model.day.getSunRiseSetTime().compute(svalbard, days[i], 1f);
			model.requestDelta().day = true;
			model.apply();
			run.frame();
			List<String> texts = texts(panel);
			// With the sun never setting or never rising, both the sunrise row and the sunset row
			// show "absent", so the word appears exactly twice.
			assertEquals(texts.toString(), 2, java.util.Collections.frequency(texts, "absent"));
			assertTrue(texts.toString(), texts.contains(expected[i]));
		}
	}

	@Test
	public void theWeatherLinkOpensTheProvidersPage() throws Exception {
		MainApp app = start();
		MomentModel model = app.getModel().getMomentModel();
		// start waits only for weather data, so the test waits separately for the link.
		run.runUntil(() -> model.weather.link != null);
		WeatherDetailsPanel panel = (WeatherDetailsPanel) app.getView().screen.getInspectorFolderController().getFolder().getPanel();
		run.frame();
		// find returns the first ButtonView in depth-first order, so this relies on the link being
		// the panel's first button.
		ButtonView link = find(panel, ButtonView.class);
		assertTrue(link.isMouseEnabled());
		// The link is on the second page.
		panel.getLayout().setSelectedPage(1);
		run.frame();
		// The tap is aimed at the link's current stage position, which is right only after page 1
		// is selected and a frame is drawn.
		tap(link);
		// Idling the main looper runs any work the tap posted, such as starting the activity,
		// before the activity is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the link leaves the inspector open.
		assertTrue(app.getView().screen.getInspectorFolderController().getFolder().isPrimaryActive());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(model.weather.link.getUrl(), intent.getDataString());
		// The provider URL carries a location query parameter.
		assertTrue(intent.getDataString().contains("location="));
	}

	/**
	 * Searches depth first in pre-order: a match on dob itself wins over its children, and
	 * children are tried in order. null means no node of that type exists.
	 */
	private static <T> T find(DisplayObject dob, Class<T> type) {
		if (type.isInstance(dob)) return type.cast(dob);
		if (dob instanceof DisplayObjectContainer) {
			for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) {
				T found = find(child, type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
