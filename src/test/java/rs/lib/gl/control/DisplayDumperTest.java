/*
 * Checks the text DisplayDumper produces for a small tree: one line per node, indented two spaces
 * for each level of depth.
 */
package rs.lib.gl.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.pixi.DisplayObjectContainer;

@RunWith(RobolectricTestRunner.class)
public class DisplayDumperTest {
	private static DisplayObjectContainer node(String name, float x, float y) {
		DisplayObjectContainer c = new DisplayObjectContainer();
		c.name = name;
		c.setX(x);
		c.setY(y);
		return c;
	}

	@Test
	public void dumpsOneLinePerNodeIndentedByDepth() {
		DisplayObjectContainer root = node("root", 0, 0);
		DisplayObjectContainer sky = node("sky", 1.5f, 2);
		sky.setScaleX(2);
		sky.setAlpha(0.5f);
		DisplayObjectContainer sun = node("sun", 3, 4);
		sun.setVisible3(false);
		sky.addChild(sun);
		root.addChild(sky);
		root.addChild(node(null, 0, 0));

		// As the expected text shows, alpha is written only when it is not 1, and a changed scale
		// adds its own line at the node's indent. Hidden nodes get an [INVISIBLE] prefix, and a
		// node without a name is labelled by its class name.
		assertEquals("root, x=0, y=0\n"
				+ "  sky, x=1.5, y=2, alpha=0.5\n"
				+ "  scaleX=2.0, scaleY=1.0\n"
				+ "    [INVISIBLE]sun, x=3, y=4\n"
				+ "  rs.lib.mp.pixi.DisplayObjectContainer, x=0, y=0\n", DisplayDumper.dump(root));
	}
}
