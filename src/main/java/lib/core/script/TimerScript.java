/*
 * Adds tick deltas to elapsed and finishes once elapsed reaches delay; given a Ticker, it ticks
 * itself and listens only while it runs.
 */
package lib.core.script;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Ticker;

/**
 * Finishes once its delay (ms) has passed on the ticker's clock, counted while it runs and plays.
 */
public class TimerScript extends Script {
	private long delay;
	private long elapsed;
	private Ticker ticker;

	private final EventListener<Event> tickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			tick(ticker.delta);
		}
	};

	public TimerScript(long delay) {
		this.delay = delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	/**
	 * Replaces Script's own ticker hookup; a ticker swapped while the script runs moves the
	 * listener, and otherwise the listener is added at start.
	 */
	public void setTicker(Ticker ticker) {
		if (this.ticker == ticker) return;
		if (this.ticker != null && myIsRunning) this.ticker.onTick.remove(tickListener);
		this.ticker = ticker;
		if (ticker != null && myIsRunning) ticker.onTick.add(tickListener);
	}

	@Override
	protected void doStart() {
		elapsed = 0;
		if (ticker != null) ticker.onTick.add(tickListener);
	}

	@Override
	protected void doTick(long dt) {
		elapsed += dt;
		// Paused ticks never reach this point; for example, a delay of 1000 with 16 ms ticks
		// finishes on the 63rd tick, at an elapsed time of 1008.
		if (elapsed >= delay) finish();
	}

	@Override
	protected void doFinish() {
		if (ticker != null) ticker.onTick.remove(tickListener);
	}
}
