package app.forecast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.ball.FootballTest;
import app.host.GameSurfaceView;
import app.main.MainApp;
import app.render.gl.Engine;
import app.render.gl.SceneRenderer;
import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.u.DisplayObjectContainer;
import rs.lib.mp.u.Point;
import n.a.text.glyph.TextField;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.u.DisplayObject;
import rs.lib.mp.time.TimeUtil;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmPromptTest {
	private static StubServer server;
	private SceneRenderer renderer;

	/** 18 December 2026, 09:00 UTC: rain at home in the stub weather (see FootballTest). */
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.clockShift = FootballTest.shiftTo(2026, Calendar.DECEMBER, 18, 9);
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		StubServer.clockShift = 0;
	}

	@After
	public void resetClock() {
		TimeUtil.setGmtCorrection(0);
	}

	private MainApp start() throws InterruptedException {
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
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

	private static ButtonView button(DisplayObject d, String text) {
		if (d instanceof ButtonView && text.equals(((ButtonView) d).getOrCreateLabel().getText())) return (ButtonView) d;
		if (d instanceof DisplayObjectContainer) {
			for (DisplayObject c : ((DisplayObjectContainer) d).getChildren()) {
				ButtonView b = button(c, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** The prompt shows over the dimmed stage; its Snooze choice hides it and is told to the listeners. */
	@Test
	public void theSnoozeChoiceHidesThePromptAndIsDispatched() throws Exception {
		MainApp app = start();
		StageScreen screen = app.getView().screen;
		AlarmPromptController prompt = screen.getAlarmPromptController();
		int[] told = {0};
		prompt.stateChanged.add(e -> told[0] = prompt.choice);
		prompt.show();
		runUntil(() -> prompt.getView().parent == screen);
		RsControl view = prompt.getView();
		assertSame(screen, view.parent);
		assertTrue(view.isVisible() && prompt.isShown());
		System.out.println(DisplayDumper.dump(view));
		ButtonView snooze = button(view, "Snooze");
		assertNotNull(DisplayDumper.dump(view), snooze);
		Point p = snooze.localToGlobal(new Point(snooze.getWidth() / 2, snooze.getHeight() / 2), new Point());
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long t = SystemClock.uptimeMillis();
			((Engine) renderer.rootStage).handleTouch(MotionEvent.obtain(t, t, action, p.getX(), p.getY(), 0), System.currentTimeMillis());
		}
		assertEquals(1, told[0]);
		assertFalse(prompt.isShown());
		runUntil(() -> !view.isVisible());
		assertFalse(view.isVisible());
	}
}
