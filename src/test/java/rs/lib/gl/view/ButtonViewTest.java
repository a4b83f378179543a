package rs.lib.gl.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.render.gl.AppMotionEvent;
import app.render.gl.Engine;
import app.render.gl.TouchDispatcher;
import rs.lib.gl.GlSceneRenderer;

@RunWith(RobolectricTestRunner.class)
public class ButtonViewTest {
	private static void touch(TouchDispatcher dispatcher, int action, float x, float y) {
		dispatcher.dispatch(new AppMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0), 0), 0);
	}

	@Test
	public void tapOnTheButtonPressesItAndACancelledGestureDoesNot() {
		GlSceneRenderer renderer = new GlSceneRenderer(new GLSurfaceView(RuntimeEnvironment.getApplication()), "test");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 240);
		Engine engine = (Engine) renderer.rootStage;
		engine.getDisplayController().setEvents(new HandlerRegistry() {
			@Override
			protected void onDisposed() {
			}

			@Override
			public void play() {
			}
		});
		ButtonView button = new ButtonView();
		button.setTarget(100, 40);
		button.setTouchChildren(true);
		button.setX(10);
		button.setY(10);
		engine.addChild(button);
		shadowOf(Looper.getMainLooper()).idle();
		int[] presses = new int[1];
		button.pressedSignal.add(e -> presses[0]++);
		TouchDispatcher dispatcher = new TouchDispatcher(engine);

		touch(dispatcher, MotionEvent.ACTION_DOWN, 50, 30);
		touch(dispatcher, MotionEvent.ACTION_UP, 50, 30);
		assertEquals(1, presses[0]);

		touch(dispatcher, MotionEvent.ACTION_DOWN, 50, 30);
		touch(dispatcher, MotionEvent.ACTION_CANCEL, 50, 30);
		assertEquals(1, presses[0]);

		touch(dispatcher, MotionEvent.ACTION_DOWN, 200, 200);
		touch(dispatcher, MotionEvent.ACTION_UP, 200, 200);
		assertEquals(1, presses[0]);
	}
}
