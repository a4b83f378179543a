/*
 * Runs a staged sequence on a single Timer, advancing one phase per tick. The first tick fires
 * startListener and re-arms the timer with fromTime. The next tick fires middleListener and either
 * finishes at once, when there is no completionCallback, or re-arms the timer with toTime. The
 * last tick plays completionCallback, then finishes and fires endListener. Nothing runs until
 * reset is called.
 */
package app.sky.sequence;

import app.render.sound.SnortEffect;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public class TimedSequence {

	public static abstract class Listener {
		public abstract void onComplete(TimedSequence t);
	}

	private String label;
	private float length;
	private long fromTime;
	private long toTime;
	public SnortEffect.SoundEffect completionCallback;
	private int phase = 0;
	private Timer timeline;
	public float progress = 0;
	public Listener startListener;
	public Listener middleListener;
	public Listener endListener;

	/**
	 * Static counter shared by all instances, so each one gets a distinct numeric label: the first
	 * "1", the next "2".
	 */
	private static long idCounter = 1;

	public TimedSequence (float length, long totalTime, long fromTime, long toTime) {
		this.length = length;
		this.fromTime = fromTime;
		this.toTime = toTime;
		label = String.valueOf(idCounter);
		idCounter++;

		// The timer does not run until reset starts it.
		this.timeline = new Timer(totalTime, 1);
	}

	public float getLength() {
		return length;
	}

	public String getLabel() {
		return label;
	}


	public boolean isPlaying() {
		// True only between the start tick and the middle tick, while phase is 2.
		return phase == 2;
	}

	public void reset() {
		phase = 0;
		// finish removes this listener again when the sequence ends.
		timeline.getOnTick().add(eventListener);
		timeline.start();
	}

	// Phases: 0 waiting for start, 2 playing, 3 finishing, 4 done
	private EventListener<Event> eventListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {

			if(phase == 0) {

				phase = 2;

				if(startListener != null) {
					startListener.onComplete(TimedSequence.this);
				}

				// Reuses the same timer, with fromTime as its next delay.
				timeline.setDelay(fromTime);
				timeline.reset();
				timeline.start();

			} else if(phase == 2)  {

				phase = 3;

				if(middleListener != null) {
					middleListener.onComplete(TimedSequence.this);
				}

				if(completionCallback == null) {
					finish();
					return;
				}

				timeline.setDelay(toTime);
				timeline.reset();
				timeline.start();

			} else if(phase == 3)  {

				phase = 4;

				if(completionCallback != null) {
					completionCallback.play();
				}

				finish();
			}
		}
	};

	private void finish() {
		timeline.stop();

		timeline.getOnTick().remove(eventListener);

		// If complete() is called during play, the middle listener still fires before the end
		// listener.
		if(phase == 2) {
			if(middleListener != null) {
				middleListener.onComplete(TimedSequence.this);
			}
		}

		phase = 4;

		if(endListener != null) {
			endListener.onComplete(TimedSequence.this);
		}
	}

	/**
	 * Ends the sequence at once from any phase, which skips completionCallback.
	 */
	public void complete() {
		finish();
	}
	
}
