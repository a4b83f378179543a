/*
 * Keeps its ticker listener attached exactly while the task runs and plays. start, finish, cancel,
 * setPlay and setTicker each end in updateTicking, which adds or removes onTick to match. Both end
 * paths clear running before doFinish and onFinishSignal, so listeners see a stopped task.
 */
package lib.core.task;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.time.Ticker;

/**
 * A run of timed steps on a ticker: start, ticks while playing, then finish or cancel.
 * Subclasses do the work in doStart, doTick and doFinish; onFinishSignal fires at the end of
 * either, with isCancelled telling which.
 */
public abstract class AnimationTask {
	public static class Event extends rs.lib.mp.event.Event {
		public final AnimationTask task;

		public Event(AnimationTask task) {
			super("finish");
			this.task = task;
		}
	}

	public final Signal<Event> onFinishSignal = new Signal<>();
	private Ticker ticker;
	private boolean running;
	private boolean cancelled;
	private boolean play = true;
	private final EventListener<rs.lib.mp.event.Event> onTick = e -> tick();

	public void setTicker(Ticker ticker) {
		if (this.ticker == ticker) return;
		boolean listening = isListening();
		// Leaves the old ticker before switching; updateTicking then joins the new ticker if the
		// task should be listening.
		if (listening) this.ticker.onTick.remove(onTick);
		this.ticker = ticker;
		updateTicking();
	}

	public Ticker getTicker() {
		return ticker;
	}

	public void start() {
		if (running) return;
		running = true;
		cancelled = false;
		doStart();
		// doStart may already have ended the task, and an ended task must not be attached.
		if (running) updateTicking();
	}

	public void finish() {
		if (!running) return;
		end();
		doFinish();
		onFinishSignal.dispatch(new Event(this));
	}

	public void cancel() {
		if (!running) return;
		// Cancel runs doCancel and then doFinish as well, so doFinish is the one place for cleanup
		// on both ends.
		cancelled = true;
		end();
		doCancel();
		doFinish();
		onFinishSignal.dispatch(new Event(this));
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		if (this.play == play) return;
		this.play = play;
		// doPlay runs before the listener is added or removed.
		doPlay(play);
		updateTicking();
	}

	private void end() {
		running = false;
		updateTicking();
	}

	private boolean isListening() {
		return ticker != null && ticker.onTick.has(onTick);
	}

	private void updateTicking() {
		if (ticker == null) return;
		// Listening is wanted only while the task is running and playing; checking has avoids
		// adding the listener twice.
		boolean want = running && play;
		boolean has = ticker.onTick.has(onTick);
		if (want && !has) ticker.onTick.add(onTick);
		else if (!want && has) ticker.onTick.remove(onTick);
	}

	private void tick() {
		if (!running || !play) return;
		doTick(ticker.delta);
	}

	protected void doStart() {
	}

	protected void doTick(long timeDelta) {
	}

	protected void doPlay(boolean play) {
	}

	protected void doCancel() {
	}

	protected void doFinish() {
	}
}
