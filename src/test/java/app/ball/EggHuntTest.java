/*
 * Robolectric tests that run the whole app in a 320 by 470 view with the stub server's clock
 * shifted and the egg hunt unlocked in the options. They check that finding one egg lowers the
 * item's count by one and saves that egg as found, and that finding every egg shows a completion
 * dialog, after which tapping the item and confirming restarts the hunt with all eggs back and the
 * saved state cleared. The options node is removed after each test so the next one starts fresh.
 */
package app.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ball.ui.EggHuntItem;
import app.ball.ui.OverlayStage;
import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.SceneRenderer;
import lib.core.json.JsonHelper;
import n.a.text.glyph.TextField;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.time.TimeUtil;
import scene.egg.EggCollection;
import yo.lib.model.repository.Options;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EggHuntTest {
	private AppRun run;
	private SceneRenderer renderer;

	/** 18 December 2026, 09:00 UTC: rain at home in the stub weather (see FootballTest). */
	@ClassRule
	public static final TestRule server = AppRun.server(FootballTest.shiftTo(2026, Calendar.DECEMBER, 18, 9));

	/** The clock and the options go back as they were (the options outlive a test in the sandbox). */
	@After
	public void resetClock() {
		TimeUtil.setGmtCorrection(0);
		Options.getWrite().getJson().remove("eggHunt");
	}

	/** The app with the egg hunt unlocked in the options, as the options sync leaves it on its day. */
	private MainApp start() throws InterruptedException {
		// The correction is in minutes, the server's shift in milliseconds.
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		// Creates the eggHunt node if it is missing and sets unlocked before the app starts, so
		// the app reads the hunt as open.
		JsonHelper.putBoolean(JsonHelper.getJsonObject(Options.getWrite().getJson(), "eggHunt", true), "unlocked", true);
		run = AppRun.start(320, 470);
		renderer = run.renderer;
		return run.app;
	}

	private void tap(DisplayObject target) {
		// Taps 2 units in from the target's top-left corner, so the point lies inside it.
		Point p = target.localToGlobal(new Point(2, 2), new Point());
		run.tap(p.getX(), p.getY());
	}

	private static EggHuntItem findItem(OverlayStage box) {
		for (DisplayObject d : box.getChildren()) {
			if (d instanceof EggHuntItem) return (EggHuntItem) d;
		}
		return null;
	}

	private static String count(EggHuntItem item) {
		for (DisplayObject d : item.getChildren()) {
			if (d instanceof TextField && d.isVisible()) return ((TextField) d).getText();
		}
		return null;
	}

	private static boolean savedFound(int index) {
		// Reads the saved options; true only when the egg at that index is marked found.
		JSONArray eggs = JsonHelper.getJsonObject(Options.getRead().getJson(), "eggHunt").optJSONArray("eggs");
		return eggs != null && eggs.optJSONObject(index).optBoolean("found");
	}

	@Test
	public void aFoundEggIsCountedAndSaved() throws Exception {
		MainApp app = start();
		OverlayStage box = app.getView().screen.getEventBox();
		EggHuntItem item = findItem(box);
		assertNotNull(DisplayDumper.dump(box), item);
		assertSame(box, item.parent);
		// A fresh hunt shows 15 eggs left; the box dump is the failure message.
		assertEquals(DisplayDumper.dump(box), "15", count(item));
		EggCollection eggs = app.getStageController().getStage().getModel().eggHunt;
		eggs.getEgg(3).setFound(true);
		// Saving is asynchronous, so the app runs until egg 3 is stored; egg 2, untouched, stays
		// unsaved.
		run.runUntil(() -> savedFound(3));
		assertEquals("14", count(item));
		assertTrue(savedFound(3));
		assertFalse(savedFound(2));
		System.out.println(DisplayDumper.dump(box));
	}

	@Test
	public void theLastEggEndsTheHuntAndATapOffersTheRestart() throws Exception {
		MainApp app = start();
		EggHuntItem item = findItem(app.getView().screen.getEventBox());
		EggCollection eggs = app.getStageController().getStage().getModel().eggHunt;
		for (int i = 0; i < 15; i++) eggs.getEgg(i).setFound(true);
		// Runs the main looper's pending work so the completion dialog is shown.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog done = ShadowDialog.getLatestDialog();
		assertNotNull("the completion dialog", done);
		assertTrue(done.isShowing());
		done.dismiss();
		// Once the hunt is over, the item is inactive or shows no count.
		assertFalse(item.isActive() && count(item) != null);

		tap(item);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(restart != done && restart.isShowing());
		restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Restarting clears the save and puts all 15 eggs back, again asynchronously, so the app
		// runs until both have happened.
		run.runUntil(() -> eggs.countRemaining() == 15 && !savedFound(0));
		assertEquals(15, eggs.countRemaining());
		assertEquals("15", count(item));
		assertFalse(savedFound(0));
	}
}
