/*
 * Checks that a LayoutContainer with a HorizontalLayout places its children in a row with padding
 * and gap, and sizes itself to fit them.
 */
package rs.lib.gl.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.render.gl.Engine;
import rs.lib.gl.GlSceneRenderer;
import rs.lib.gl.view.layout.HorizontalLayout;

@RunWith(RobolectricTestRunner.class)
public class LayoutContainerTest {
	private static RsControl box(float w, float h) {
		RsControl c = new RsControl();
		c.setTarget(w, h);
		return c;
	}

	@Test
	public void horizontalLayoutPlacesChildrenInARowAndSizesTheContainer() {
		GlSceneRenderer renderer = new GlSceneRenderer(new GLSurfaceView(RuntimeEnvironment.getApplication()), "test");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 240);
		Engine engine = (Engine) renderer.rootStage;
		// The same no-op registry as in ButtonViewTest; its empty overrides do nothing during the
		// test.
		engine.getDisplayController().setEvents(new HandlerRegistry() {
			@Override
			protected void onDisposed() {
			}

			@Override
			public void play() {
			}
		});
		HorizontalLayout layout = new HorizontalLayout();
		layout.setGap(5);
		layout.setPadding(2);
		layout.setVerticalAlign(2);
		LayoutContainer row = new LayoutContainer(layout);
		RsControl a = box(10, 20);
		RsControl b = box(30, 8);
		row.addChild(a);
		row.addChild(b);
		engine.addChild(row);
		// The positions are read only after the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();

		// a sits at the padding, 2, and b at 2 + 10 + 5 = 17. The width is 2 + 10 + 5 + 30 + 2 =
		// 49, and the height is the taller box plus padding on both sides, 20 + 2 + 2 = 24.
		assertEquals(2, a.getX(), 0.001);
		assertEquals(17, b.getX(), 0.001);
		assertEquals(2, a.getY(), 0.001);
		// With vertical align 2 the shorter box lines up with the bottom: 2 + (20 − 8) = 14.
		assertEquals(14, b.getY(), 0.001);
		assertEquals(49, row.getCurrentWidth(), 0.001);
		assertEquals(24, row.getCurrentHeight(), 0.001);
	}
}
