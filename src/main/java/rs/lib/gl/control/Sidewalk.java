/*
 * Keeps at most one stage subscription. attach hooks the view's stage-added and stage-removed
 * signals, and whenever they fire watch moves the resize listener from the old stage to the new
 * one. dispose undoes all of it, and a second call does nothing.
 */
package rs.lib.gl.control;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Stage;

/**
 * Tells a listener when the stage of an attached object is resized, while the object is on a stage.
 */
public class Sidewalk {
	public interface Listener {
		void onResize(DisplayObject view);
	}

	private DisplayObject view;
	private Listener listener;
	private Stage stage;

	private final EventListener<Event> resizeListener = e -> listener.onResize(view);
	private final EventListener<Event> stageAddedListener = e -> watch(view.getStage());
	private final EventListener<Event> stageRemovedListener = e -> watch(null);

	public void attach(DisplayObject view, Listener listener) {
		dispose();
		this.view = view;
		this.listener = listener;
		view.getStageAddedSignal().add(stageAddedListener);
		view.getStageRemovedSignal().add(stageRemovedListener);
		watch(view.getStage());
	}

	private void watch(Stage value) {
		// Returning early on the same stage keeps the resize listener from being added twice.
		if (stage == value) return;
		if (stage != null) {
			stage.getResizeSignal().remove(resizeListener);
		}
		stage = value;
		if (stage != null) {
			stage.getResizeSignal().add(resizeListener);
		}
	}

	public void dispose() {
		if (view == null) return;
		// The resize listener leaves the stage before the view's signals are unhooked and its
		// references cleared.
		watch(null);
		view.getStageAddedSignal().remove(stageAddedListener);
		view.getStageRemovedSignal().remove(stageRemovedListener);
		view = null;
		listener = null;
	}
}
