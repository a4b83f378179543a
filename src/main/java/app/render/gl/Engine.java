package app.render.gl;

import android.view.MotionEvent;

import rs.lib.mp.u.Stage;

/**
 * The root stage of a renderer: touches of the surface go through its TouchDispatcher.
 */
public class Engine extends Stage {
	private final SceneRenderer renderer;
	private final TouchDispatcher touchDispatcher;

	public Engine(SceneRenderer renderer) {
		this.renderer = renderer;
		this.touchDispatcher = new TouchDispatcher(this);
	}

	public SceneRenderer getRenderer() {
		return this.renderer;
	}

	public TouchDispatcher getTouchDispatcher() {
		return this.touchDispatcher;
	}

	public void handleTouch(MotionEvent e, long time) {
		this.touchDispatcher.dispatch(new AppMotionEvent(e, time), time);
	}
}
