/*
 * Connects one listener to a stage's landscape signal and its model-root change signal, and turns
 * each event into a render request. start subscribes and asks for a first frame; dispose
 * unsubscribes the same listener.
 */
package engine.core.render;

import app.render.gl.SceneRenderer;
import app.stage.LandscapeStage;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Asks the renderer for a frame whenever the stage's landscape or its moment changes, so a surface
 * that renders on request still shows them.
 */
public class LandscapeRenderer {
	private final SceneRenderer renderer;
	private final LandscapeStage stage;
	/**
	 * Kept as a field so that dispose can remove the exact instance that start added.
	 */
	private final EventListener<Event> changeListener = e -> requestRender();

	public LandscapeRenderer(SceneRenderer renderer, LandscapeStage stage) {
		this.renderer = renderer;
		this.stage = stage;
	}

	public void start() {
		stage.onLandscapeChange.add(changeListener);
		stage.getModelRoot().changeEvents.add(changeListener);
		requestRender();
	}

	private void requestRender() {
		if (!renderer.isDisposed()) renderer.requestRender();
	}

	public void dispose() {
		stage.onLandscapeChange.remove(changeListener);
		if (stage.getModelRoot() != null) stage.getModelRoot().changeEvents.remove(changeListener);
	}
}
