/*
 * Unit tests for the scene graph and renderer without the app. They cover touch dispatch to the
 * topmost interactive object, transforms and clipped bounds, frame updates, quad batching and tint
 * on insertion. Each touch goes through a fresh TouchDispatcher, and the hit object is read from
 * the event that the dispatcher's signal delivers.
 */
package app.render.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.gl.GlSceneRenderer;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Stage;

@RunWith(RobolectricTestRunner.class)
public class SceneGraphTest {
	/**
	 * A container at x, y whose hit area is w by h in its own coordinates, with touchChildren on.
	 */
	private static DisplayObjectContainer box(float x, float y, float w, float h) {
		DisplayObjectContainer c = new DisplayObjectContainer();
		c.setX(x);
		c.setY(y);
		c.setTouchChildren(true);
		c.setHitArea(new Rectangle(0, 0, w, h));
		return c;
	}

	/**
	 * Dispatches one ACTION_DOWN at x, y and returns the target recorded by the signal listener,
	 * or null if the signal never fires.
	 */
	private static DisplayObjectContainer touch(Stage stage, float x, float y) {
		TouchDispatcher dispatcher = new TouchDispatcher(stage);
		DisplayObjectContainer[] target = new DisplayObjectContainer[1];
		dispatcher.getSignal().add(e -> target[0] = ((AppMotionEvent) e).target);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		dispatcher.dispatch(new AppMotionEvent(down, 0), 0);
		return target[0];
	}

	@Test
	public void touchReachesTopmostObjectUnderIt() {
		Stage stage = new Stage();
		DisplayObjectContainer bottom = box(0, 0, 100, 100);
		DisplayObjectContainer top = box(50, 50, 100, 100);
		stage.addChild(bottom);
		stage.addChild(top);
		// nested and scaled: the child's hit area is 10x10 local, 20x20 on the stage at 200,200
		DisplayObjectContainer holder = box(200, 200, 0, 0);
		holder.setScaleX(2);
		holder.setScaleY(2);
		DisplayObjectContainer nested = box(0, 0, 10, 10);
		holder.addChild(nested);
		stage.addChild(holder);

		// 75,75 lies in both boxes, and top, added later, wins. 25,25 lies only in bottom. 215,215
		// is 7.5,7.5 in nested's space, inside its 10 by 10, while the holder's own hit area is
		// empty. 300,300 hits no box, so the stage itself is the target.
		assertSame(top, touch(stage, 75, 75));
		assertSame(bottom, touch(stage, 25, 25));
		assertSame(nested, touch(stage, 215, 215));
		assertSame(stage, touch(stage, 300, 300));
	}

	@Test
	public void touchPassesOverNonInteractiveObjectToTheOneUnderIt() {
		Stage stage = new Stage();
		DisplayObjectContainer bottom = box(0, 0, 100, 100);
		DisplayObjectContainer top = new DisplayObjectContainer();
		top.setHitArea(new Rectangle(0, 0, 100, 100));
		stage.addChild(bottom);
		stage.addChild(top);
		// a plain container takes touches once it is made interactive
		assertSame(bottom, touch(stage, 25, 25));
		top.setInteractive(true);
		assertSame(top, touch(stage, 25, 25));

		DisplayObjectContainer inner = box(0, 0, 50, 50);
		top.addChild(inner);
		assertSame(inner, touch(stage, 25, 25));
		// not interactive: neither it nor what it holds is hit
		top.setInteractive(false);
		// inner stays under top in the tree, yet the touch goes on to bottom.
		assertSame(bottom, touch(stage, 25, 25));
	}

	@Test
	public void nestedTransformsAndBounds() {
		Stage stage = new Stage();
		stage.setSize(100, 100);
		DisplayObjectContainer parent = new DisplayObjectContainer();
		parent.setX(10);
		parent.setY(20);
		parent.setScaleX(2);
		parent.setScaleY(2);
		DisplayObjectContainer child = new DisplayObjectContainer();
		child.setX(5);
		child.setY(5);
		parent.addChild(child);
		stage.addChild(parent);

		Point p = child.localToGlobal(new Point(1, 0));
		// The child's origin is 10 + 2·5, 20 + 2·5 = 20, 30, and the local point adds 2·1 in x,
		// giving 22, 30.
		assertEquals(22, p.getX(), 1e-4);
		assertEquals(30, p.getY(), 1e-4);
		Point back = child.globalToLocal(p);
		assertEquals(1, back.getX(), 1e-4);
		assertEquals(0, back.getY(), 1e-4);

		// a move of the parent reaches the child
		parent.setX(0);
		// With the parent at x 0: 0 + 2·5 + 2·1 = 12.
		assertEquals(12, child.localToGlobal(new Point(1, 0)).getX(), 1e-4);

		// bounds follow the stage, a clip cuts them to its part inside the parent
		Rectangle b = child.getBounds();
		// An empty child's bounds span the 100 wide stage.
		assertEquals(100, b.getWidth(), 0);
		DisplayObjectContainer clipped = new DisplayObjectContainer();
		stage.addChild(clipped);
		clipped.setClipRect(new Rectangle(50, 50, 100, 100));
		b = clipped.getBounds();
		// The clip from 50 to 150 is cut to the 100 by 100 stage, leaving x 50 and width 50; once
		// the stage is 200 wide, the whole 100 fits.
		assertEquals(50, b.getX(), 0);
		assertEquals(50, b.getWidth(), 0);
		stage.setSize(200, 200);
		assertEquals(100, clipped.getBounds().getWidth(), 0);
	}

	@Test
	public void rendererFramesRunTheStage() {
		GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
		GlSceneRenderer renderer = new GlSceneRenderer(view, "test");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 240);
		Engine engine = (Engine) renderer.rootStage;
		assertEquals(320, engine.getWidth(), 0);
		int[] updates = new int[1];
		engine.addChild(new DisplayObjectContainer() {
			{
				// Marked updatable in its initialiser so that the frames call onUpdate; two draws
				// must give a count of 2.
				updatable = true;
			}

			@Override
			protected void onUpdate() {
				updates[0]++;
			}
		});
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals(2, updates[0]);
		assertTrue(engine.getTouchDispatcher() != null);
	}

	@Test
	public void spriteHoldingAChildDrawsEachQuadOnce() {
		GlSceneRenderer renderer = new GlSceneRenderer(new GLSurfaceView(RuntimeEnvironment.getApplication()), "test");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 240);
		Texture texture = renderer.getDefaultTexture();
		// Both sprites share one 16 by 16 region of the default texture, which is registered with
		// the manager first.
		renderer.getTextureManager().registerTexture2(texture);
		TextureRegion region = new TextureRegion(texture, new Rectangle(0, 0, 16, 16));
		TextureDisplayObject sprite = new TextureDisplayObject(region);
		sprite.addChild(new TextureDisplayObject(region));
		renderer.rootStage.addChild(sprite);
		renderer.onDrawFrame(null);
		// One quad per TextureDisplayObject, so a count above 2 would mean the child was drawn
		// twice.
		assertEquals("quads drawn for a sprite and its child", 2, renderer.getBatchSize());
	}

	@Test
	public void childInsertedAtAnIndexTakesTheParentsTint() {
		DisplayObjectContainer parent = new DisplayObjectContainer();
		parent.addChild(new DisplayObjectContainer());
		// The tint is set while the parent already has a child, and the new child is inserted
		// before that child at index 0; its combined colours must equal the parent's exactly.
		parent.setColor(0x203040);
		DisplayObjectContainer child = new DisplayObjectContainer();
		parent.addChildAt(child, 0);
		assertArrayEquals("colours of the child after addChildAt", parent.getCombinedColors(), child.getCombinedColors(), 0);
	}
}
