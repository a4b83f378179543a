/*
 * Checks that ClickHandler counts a tap only when the press and the release are both inside its
 * target, and never while it is disabled or after it is detached. Touches go through a
 * TouchDispatcher over a bare Stage, so no renderer is needed.
 */
package rs.lib.gl.control;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.render.gl.AppMotionEvent;
import app.render.gl.TouchDispatcher;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Stage;

@RunWith(RobolectricTestRunner.class)
public class ClickHandlerTest {
	/**
	 * Builds each event with zero times; these checks depend only on the action and the position.
	 */
	private static void touch(TouchDispatcher dispatcher, int action, float x, float y) {
		dispatcher.dispatch(new AppMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0), 0), 0);
	}

	private static void tap(TouchDispatcher dispatcher, float x, float y, int upAction, float upX, float upY) {
		touch(dispatcher, MotionEvent.ACTION_DOWN, x, y);
		touch(dispatcher, upAction, upX, upY);
	}

	@Test
	public void aPressAndReleaseOverTheTargetIsATapAndNothingElseIs() {
		Stage stage = new Stage();
		stage.setInteractive(true);
		stage.setSize(320, 240);
		DisplayObjectContainer door = new DisplayObjectContainer();
		// The hit area is 100 by 40 placed at (10, 10), covering stage x 10 to 110 and y 10 to 50.
		// (50, 30) is inside and (200, 200) is outside.
		door.setHitArea(new Rectangle(0, 0, 100, 40));
		door.setInteractive(true);
		door.setX(10);
		door.setY(10);
		stage.addChild(door);
		int[] taps = new int[1];
		ClickHandler handler = new ClickHandler();
		handler.attach(door, e -> taps[0]++);
		TouchDispatcher dispatcher = new TouchDispatcher(stage);

		tap(dispatcher, 50, 30, MotionEvent.ACTION_UP, 50, 30);
		assertEquals(1, taps[0]);
		// Released outside, cancelled, or pressed elsewhere: no tap.
		tap(dispatcher, 50, 30, MotionEvent.ACTION_UP, 200, 200);
		tap(dispatcher, 50, 30, MotionEvent.ACTION_CANCEL, 50, 30);
		tap(dispatcher, 200, 200, MotionEvent.ACTION_UP, 50, 30);
		assertEquals(1, taps[0]);

		// A tap while the handler is disabled is ignored. After detach the listener is no longer
		// reached, even with the handler enabled again.
		handler.enabled = false;
		tap(dispatcher, 50, 30, MotionEvent.ACTION_UP, 50, 30);
		handler.enabled = true;
		handler.detach();
		tap(dispatcher, 50, 30, MotionEvent.ACTION_UP, 50, 30);
		assertEquals(1, taps[0]);
	}
}
