/*
 * Shows a non-interactive two-line debug label with the renderer's frame rate and the value of the
 * stage model's state index. Listeners for frame, index and size changes are added in onStageAdded
 * and removed in onStageRemoved. refreshText rebuilds the text from lastFps and the index.
 */
package app.host;

import app.render.gl.SceneRenderer;

import app.core.time.ObservableIndex;
import app.core.time.YoStageModel;

import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Debug label that shows the frame rate and the index of the stage model state.
 */
public class FpsDebugView extends ButtonView {
	/**
	 * Runs on every renderer frame but rewrites the label only when the frame rate differs from
	 * the last one shown.
	 */
	private EventListener fpsListener = new EventListener() {
		
		@Override
		public void onEvent(Object e) {
			int fps = ((SceneRenderer) getStage().getRenderer()).getFps();
			if (lastFps == fps) {
				return;
			}
			lastFps = fps;
			refreshText();
		}
	};
	/**
	 * Zero means no frame rate has been seen yet, and refreshText then shows "?".
	 */
	private int lastFps = 0;
	private EventListener indexListener = new EventListener() {
		
		@Override
		public void onEvent(Object e) {
			refreshText();
		}
	};
	private YoStageModel model;
	private EventListener<Event> updateListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			DisplayObjectContainer p = FpsDebugView.this.parent;
			// A size change asks the parent to redo its layout, but only when the parent is an
			// RsControl.
			if (p != null && p instanceof RsControl) {
				((RsControl)p).requestUpdate();
			}
		}
	};

	public FpsDebugView(YoStageModel model) {
		super();
		this.model = model;
		setInteractive(false);
	}
	
	private void refreshText() {
		ObservableIndex index = model.stateIndex;
		String fpsText = lastFps != 0 ? "" + lastFps : "?";
		String menDiText = index.getIndex() + "";
		super.setText("FPS " + fpsText + "\nmen " + menDiText);
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
	}

	@Override
	public void onStageAdded() {
		super.onStageAdded();
		sizeListeners.add(updateListener);
		((SceneRenderer)getStage().getRenderer()).frameEvent.add(fpsListener);
		model.stateIndex.changeEvent.add(indexListener);
		refreshText();
	}
	
	@Override
	public void onStageRemoved() {
		// The listeners come off before the superclass handles removal, and the renderer is still
		// reached through getStage() here.
		sizeListeners.remove(updateListener);
		((SceneRenderer)getStage().getRenderer()).frameEvent.remove(fpsListener);
		model.stateIndex.changeEvent.remove(indexListener);
		super.onStageRemoved();
	}
}
