package app.render.gl;

import android.view.MotionEvent;

import rs.lib.mp.u.Stage;

/**
 * The root stage of a renderer: touches of the surface go through its TouchDispatcher.
 */
public class Engine extends Stage {
	private final TouchDispatcher touchDispatcher;

	public Engine(SceneRenderer renderer) {
		super(renderer);
		this.touchDispatcher = new TouchDispatcher(this);
	}

	public TouchDispatcher getTouchDispatcher() {
		return this.touchDispatcher;
	}

	public void handleTouch(MotionEvent e, long time) {
		this.touchDispatcher.dispatch(new AppMotionEvent(e, time), time);
	}
}
