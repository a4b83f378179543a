/*
 * Scene renderer bound to a GLSurfaceView: redraw requests go to the view, and the render target
 * wraps whichever thread calls createRenderTarget.
 */
package rs.lib.gl;

import android.opengl.GLSurfaceView;

import app.render.gl.SceneRenderer;
import app.render.target.RenderTarget;

/**
 * The scene renderer of a GLSurfaceView: its render target is the view's GL thread.
 */
public class GlSceneRenderer extends SceneRenderer {
	private final GLSurfaceView view;

	public GlSceneRenderer(GLSurfaceView view, String name) {
		super(name);
		this.view = view;
	}

	public GLSurfaceView getView() {
		return this.view;
	}

	@Override
	protected RenderTarget createRenderTarget() {
		return new RenderTarget(Thread.currentThread());
	}

	@Override
	public void requestRender() {
		this.view.requestRender();
	}
}
