/*
 * Starts the app in a 1280×800 tablet landscape configuration and waits for home's weather, then
 * checks the tablet screen: its place between the root stage and the landscape stage, the
 * inspector showing current weather, and its layout after turning to portrait and back and at
 * hdpi. assertTabletLayout holds the shared layout rules: header, forecast panel and time bar
 * stacked from the top, then a margin of zoomFactor, then the inspector at the right edge and the
 * time indicator at the left.
 */
package app.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.moment.view.MomentSwitcher;
import app.stage.LandscapeStage;
import app.farm.landscape.FarmLandscape;
import weather.inspector.parts.MomentInspector;
import yo.host.Host;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.SceneRenderer;
import n.a.text.glyph.TextField;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletScreenTest {
	private AppRun run;
	private SceneRenderer renderer;

	@ClassRule
	public static final TestRule server = AppRun.server();

	private MainApp start() throws InterruptedException {
		// The size matches the w1280dp-h800dp qualifiers, at mdpi one pixel per dp.
		run = AppRun.start(1280, 800);
		renderer = run.renderer;
		MainApp app = run.app;
		// Waits for weather so the inspector has text to check.
		run.runUntil(() -> app.getModel().getMomentModel().weather.have);
		return app;
	}

	private static List<String> texts(DisplayObject dob) {
		List<String> out = new ArrayList<>();
		collect(dob, out);
		return out;
	}

	private static void collect(DisplayObject dob, List<String> out) {
		// An invisible object ends the walk, so nothing under it is collected, the root included.
		if (!dob.isVisible()) return;
		if (dob instanceof TextField) out.add(((TextField) dob).getText());
		if (dob instanceof DisplayObjectContainer) {
			for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) collect(child, out);
		}
	}

	@Test
	public void aTabletStartsTheTabletScreenWithHomesLandscapeAndTheInspectorShowingHomesWeather() throws Exception {
		MainApp app = start();
		AppTabletScreenController screen = (AppTabletScreenController) app.getView().screen;
		LandscapeStage stage = app.getStageController().getStage();
		// The root stage holds the screen, which holds the landscape stage.
		assertSame(renderer.rootStage, screen.parent);
		assertSame(screen, stage.parent);
		assertTrue(stage.getLandscape() instanceof FarmLandscape && stage.landscapeLoaded);
		String tree = DisplayDumper.dump(renderer.rootStage);
		// The dump of the whole tree must name the farm's Village and house objects.
		assertTrue(tree, tree.contains("Village") && tree.contains("house"));
		MomentSwitcher folder = screen.getInspectorFolderController().getFolder();
		assertSame(screen.getHud(), folder.parent);
		MomentInspector inspector = (MomentInspector) folder.getPanel();
		assertTrue(folder.isPrimaryActive() && inspector.parent == folder && inspector.isVisible());
		MomentWeather current = Host.geti().getModel().getLocation().weather.current.weather;
		List<String> texts = texts(inspector);
		// Each value formatted from home's current weather must appear as one visible text in the
		// inspector.
		assertTrue(texts.toString(), texts.contains(WeatherUtil.formatTemperature(current, false)));
		assertTrue(texts.toString(), texts.contains(WeatherUtil.formatDescription(current)));
		assertTrue(texts.toString(), texts.contains(WeatherUtil.formatFeelsLike(current)));
	}

	/** The top bars stack from the top across the width, the inspector sits right below them at the right edge, the time indicator at the left. */
	private void assertTabletLayout(AppTabletScreenController screen, float w, float h) {
		assertEquals(w, screen.getWidth(), 0);
		DisplayObject header = screen.getHeaderController().requestView();
		DisplayObject panel = screen.getForecastPanelController().requestView();
		DisplayObject timeBar = screen.getTimeBarController().requestView();
		// Header at the top and full width; the panel starts at the header's height and the time
		// bar at the panel's bottom, with half a pixel of rounding allowed.
		assertEquals(0, header.getY(), 0);
		assertEquals(w, header.width, 0);
		assertEquals(header.height, panel.getY(), 0.5f);
		assertEquals(panel.getY() + panel.height, timeBar.getY(), 0.5f);
		assertEquals(w, timeBar.width, 0.5f);
		MomentSwitcher folder = screen.getInspectorFolderController().getFolder();
		// The inspector folder and the time indicator both start one zoomFactor below the time
		// bar; at hdpi that margin is 6.
		float top = timeBar.getY() + timeBar.height + screen.zoomFactor;
		assertEquals(top, folder.getY(), 0.5f);
		MomentInspector inspector = (MomentInspector) folder.getPanel();
		// The inspector's right edge sits one margin from the screen's right edge, and it takes
		// less than half the width.
		assertEquals(w - screen.zoomFactor, inspector.getX() + inspector.getWidth(), 0.5f);
		assertTrue(inspector.getWidth() > 0 && inspector.getWidth() < w / 2);
		DisplayObject time = screen.getTimeIndicatorController().requestView();
		assertEquals(screen.zoomFactor, time.getX(), 0);
		assertEquals(top, time.getY(), 0.5f);
		// The landscape stage fills the whole screen.
		assertEquals(w, screen.getYostage().getWidth(), 0);
		assertEquals(h, screen.getYostage().getHeight(), 0);
	}

	@Test
	public void theScreenLaysItsPartsOutAgainWhenTurnedToPortraitAndBack() throws Exception {
		MainApp app = start();
		AppTabletScreenController screen = (AppTabletScreenController) app.getView().screen;
		assertEquals(rs.lib.mp.pixi.Stage.DISPLAY_LANDSCAPE, renderer.rootStage.getDisplayMode());
		assertTabletLayout(screen, 1280, 800);
		// Resources and surface size are changed together, as a turn would change them, then the
		// test waits for the screen to take the new width.
		RuntimeEnvironment.setQualifiers("sw800dp-w800dp-h1280dp-port");
		renderer.onSurfaceChanged(null, 800, 1280);
		run.runUntil(() -> screen.getWidth() == 800);
		assertEquals(rs.lib.mp.pixi.Stage.DISPLAY_PORTRAIT, renderer.rootStage.getDisplayMode());
		assertTabletLayout(screen, 800, 1280);
		RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
		renderer.onSurfaceChanged(null, 1280, 800);
		run.runUntil(() -> screen.getWidth() == 1280);
		assertTabletLayout(screen, 1280, 800);
	}

	/** At hdpi the parts are 1.5 times their mdpi size (header 64 high, forecast panel 70, inspector 300 wide, margin 4). */
	@Test
	@Config(qualifiers = "+hdpi")
	public void atHdpiThePartsAreOneAndAHalfTimesTheirMdpiSize() throws Exception {
		// 1920×1200 is 1.5 × 1280×800, the same screen in dp at hdpi.
		run = AppRun.start(1920, 1200);
		run.runUntil(() -> run.app.getModel().getMomentModel().weather.have);
		AppTabletScreenController screen = (AppTabletScreenController) run.app.getView().screen;
		assertTabletLayout(screen, 1920, 1200);
		// 64 × 1.5 = 96, 70 × 1.5 = 105, 300 × 1.5 = 450 and 4 × 1.5 = 6.
		assertEquals(96, screen.getHeaderController().requestView().height, 0);
		assertEquals(105, screen.getForecastPanelController().requestView().height, 0);
		assertEquals(450, screen.getInspectorFolderController().getFolder().getPanel().getWidth(), 0);
		assertEquals(6, screen.zoomFactor, 0);
	}
}
