/*
 * Each added listener gets an Entry that watches its owner's stage-added signal and joins the
 * frame signal of the owner's renderer once the owner's stage has one. An entry forwards each
 * frame value, passing it on only when it is an AppMotionEvent. It drops its subscriptions when
 * its owner turns out to be disposed or when its listener is removed.
 */
package rs.lib.gl.control;

import java.util.ArrayList;

import app.render.gl.AppMotionEvent;
import app.render.gl.SceneRenderer;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Stage;

/**
 * Calls listeners on every rendered frame of the stage their owner is on. An owner not yet on a
 * stage is subscribed once it is added.
 */
public class FrameListenerRegistry {
	public interface Listener {
		/** The event is the frame's pending touch, null on a plain frame. */
		void onFrame(AppMotionEvent motionEvent);
	}

	private final ArrayList<Entry> entries = new ArrayList<>();

	private static final class Entry implements EventListener<Object> {
		final DisplayObject owner;
		final Listener listener;
		Signal<Object> frameSignal;
		final EventListener<Object> stageAdded = value -> subscribe();

		Entry(DisplayObject owner, Listener listener) {
			this.owner = owner;
			this.listener = listener;
		}

		@SuppressWarnings("unchecked")
		void subscribe() {
			// Subscribing twice has no effect, so repeated stage-added events never add the entry
			// to the frame signal twice.
			if (frameSignal != null) return;
			Stage stage = owner.getStage();
			SceneRenderer renderer = stage != null ? stage.getRenderer() : null;
			// Without a stage or a renderer, the entry waits for the next stage-added event.
			if (renderer == null) return;
			frameSignal = renderer.frameSignal;
			frameSignal.add(this);
		}

		void unsubscribe() {
			if (frameSignal != null) frameSignal.remove(this);
			frameSignal = null;
			owner.getStageAddedSignal().remove(stageAdded);
		}

		@Override
		public void onEvent(Object value) {
			if (owner.isDisposed()) {
				unsubscribe();
				return;
			}
			listener.onFrame(value instanceof AppMotionEvent ? (AppMotionEvent) value : null);
		}
	}

	@SuppressWarnings("unchecked")
	public void add(DisplayObject owner, Listener listener) {
		Entry e = new Entry(owner, listener);
		entries.add(e);
		owner.getStageAddedSignal().add(e.stageAdded);
		e.subscribe();
	}

	public void remove(Listener listener) {
		// Walking backwards keeps the indexes valid while removing; every entry holding this
		// listener, compared by identity, is removed.
		for (int i = entries.size() - 1; i >= 0; i--) {
			Entry e = entries.get(i);
			if (e.listener != listener) continue;
			e.unsubscribe();
			entries.remove(i);
		}
	}

	public void removeAll() {
		for (Entry e : entries) e.unsubscribe();
		entries.clear();
	}
}
