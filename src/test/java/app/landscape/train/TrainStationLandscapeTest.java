/*
 * Robolectric tests of the train station landscape, driven through AppRun on a 320×470 screen.
 * They cover a train coming when its countdown ends, moving, and being disposed once stopped,
 * after which the next countdown is set. They also check that leaving the landscape takes the
 * train and keeps the controller from sending another, and that a drag over the train leaves its
 * target speed alone while a tap sets it to zero. Each test reads the landscape's TrainController,
 * where a countdown of -1 goes with a train being out.
 */
package app.landscape.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.main.AppRun;
import app.render.gl.Engine;
import app.stage.train.Train;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainStationLandscapeTest {
	/**
	 * As a ClassRule, one server is started before the first test of the class and stopped after
	 * the last, so every test here shares it.
	 */
	@ClassRule
	public static final TestRule server = AppRun.server();

	@Test
	public void aTrainComesWhenItsCountdownRunsOutPassesAndTheNextIsScheduled() throws Exception {
		AppRun run = AppRun.start(320, 470);
		run.select("com.yowindow.station");
		TrainStationLandscape station = (TrainStationLandscape) run.app.getStageController().getStage().getLandscape();
		TrainController trains = station.trainsPart;
		// Waits until a train is out or a countdown is armed, since either can hold when the
		// landscape is first shown.
		run.runUntil(() -> trains.getCurrentTrain() != null || trains.getCountdown() != -1);
		if (trains.getCurrentTrain() == null) {
			// the first train is due within 20 s; brought forward to the next tick
			assertTrue(trains.getCountdown() <= 20000);
			// A countdown of 1 runs out on the next tick; two frames are run so the train is in
			// place before the checks below.
			trains.setCountdown(1);
			run.frames(2);
		}
		Train train = trains.getCurrentTrain();
		assertNotNull(train);
		assertEquals(-1, trains.getCountdown());
		// The train must sit directly inside the container named "track".
		DisplayObjectContainer track = (DisplayObjectContainer) train.parent;
		assertEquals("track", track.name);
		// The dumped subtree doubles as the assertion message, so a failure shows what the train
		// is made of.
		String tree = rs.lib.gl.control.DisplayDumper.dump(train);
		assertTrue(tree, tree.contains("Steamer2") && tree.contains("wheel1"));
		float x = train.getX();
		run.frames(10);
		// Ten frames after sampling, the x must differ, which shows the train is moving.
		assertTrue(train.getX() != x);
		// its run over (as its advance ends it past the land's edge), it leaves the track
		train.stopMoving();
		// One frame lets the controller see the stopped train, dispose it and clear its current
		// train.
		run.frames(1);
		assertNull(trains.getCurrentTrain());
		assertTrue(train.isDisposed());
		// the next one within 5 s to a minute
		assertTrue(trains.getCountdown() > 0 && trains.getCountdown() <= 60000);
	}

	@Test
	public void leavingTheStationTakesItsTrainAndSendsNoMore() throws Exception {
		AppRun run = AppRun.start(320, 470);
		TrainController trains = ((TrainStationLandscape) run.select("com.yowindow.station").getLandscape()).trainsPart;
		// Nothing is waited for here, so a train may or may not be out yet; its disposal is
		// checked only when there was one.
		Train train = trains.getCurrentTrain();
		run.select("com.yowindow.village");
		if (train != null) assertTrue(train.isDisposed());
		assertNull(trains.getCurrentTrain());
		// a countdown running out after the station has gone
		trains.setCountdown(1);
		// A train spawned now would go onto a landscape no longer shown, so the current train must
		// stay null.
		run.frames(2);
		assertNull(trains.getCurrentTrain());
	}

	/** A point of the screen where a touch reaches the train, or null. */
	private static Point pointOn(AppRun run, Train train) {
		for (int y = 0; y < 470; y += 4) {
			for (int x = 0; x < 320; x += 4) {
				for (DisplayObject d = ((Engine) run.renderer.rootStage).getTouchDispatcher().hitTest(x, y); d != null; d = d.parent) {
					if (d == train) return new Point(x, y);
				}
			}
		}
		return null;
	}

	@Test
	public void aDragOverTheTrainIsNoTapButATapBrakesIt() throws Exception {
		AppRun run = AppRun.start(320, 470);
		TrainController trains = ((TrainStationLandscape) run.select("com.yowindow.station").getLandscape()).trainsPart;
		run.runUntil(() -> trains.getCurrentTrain() != null || trains.getCountdown() != -1);
		if (trains.getCurrentTrain() == null) {
			trains.setCountdown(1);
			run.frames(2);
		}
		Train train = trains.getCurrentTrain();
		// it comes in from beyond the screen's edge
		Point[] on = {null};
		// The one-slot array lets the lambda store the point it found; the loop runs until the
		// train has come into view.
		run.runUntil(() -> (on[0] = pointOn(run, train)) != null);
		Point p = on[0];
		float speed = train.getTargetSpeed();
		assertTrue(speed != 0);
		// A 100-pixel drag to the right that starts on the train must leave the target speed
		// unchanged.
		run.touch(MotionEvent.ACTION_DOWN, p.getX(), p.getY());
		run.touch(MotionEvent.ACTION_MOVE, p.getX() + 100, p.getY());
		run.touch(MotionEvent.ACTION_UP, p.getX() + 100, p.getY());
		assertEquals(speed, train.getTargetSpeed(), 0f);
		// A tap at the same point brakes the train to a target speed of zero.
		run.tap(p.getX(), p.getY());
		assertEquals(0f, train.getTargetSpeed(), 0f);
	}
}
