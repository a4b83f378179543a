/*
 * Steps a FrameAnimation by hand on Timer ticks, forward or backward between a 1-based start frame
 * and end frame, and either loops or stops at the end. The constructor stops the clip's own
 * playback and sets the full range at 33 ms per tick; setRunning switches the timer. Each tick
 * reads the clip's 0-based frame and works out the next 1-based frame. It writes that back as a
 * 0-based index and calls the listener when the end of the range is reached.
 */
package rs.lib.gl.control;

import engine.core.Log2;
import app.render.gl.FrameAnimation;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public class MovieClipPlayer {

	public PlayerListener listener;

	private FrameAnimation movieClip;
	private Timer timer;
	private EventListener<Event> tickHandler = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			if (movieClip.parent == null) {
				Log2.log("MovieClipPlayer.tick(), myMc instanceof not added to parent, name=" + movieClip.name + ", uin=" + timer.getUin());
			}

			// Converts the clip's 0-based index to the 1-based numbering that startFrame and
			// endFrame use.
			int frame = movieClip.getFrameIndex2() + 1;
			boolean finish = false;
			if (forward) {
				// Example with start 1 and end 10: index 8 (frame 9) steps to frame 10 and
				// notifies. The next tick sees frame 10 and, when looping, jumps to frame 2;
				// finish stays true, so the listener is called on that tick too.
				finish = frame == endFrame;
				if (finish) {
					if (loop) {
						frame = startFrame + 1;
					} else {
						timer.stop();
						if (gotoStartOnStop) {
							frame = startFrame;
						}
					}
				} else {
					++frame;
					finish = frame == endFrame;
				}
			} else {
				// Backward mirrors forward with startFrame and endFrame swapped; here
				// gotoStartOnStop jumps to endFrame.
				finish = frame == startFrame;
				if (finish) {
					if (loop) {
						frame = endFrame - 1;
					} else {
						timer.stop();
						if (gotoStartOnStop) {
							frame = endFrame;
						}
					}
				} else {
					--frame;
					finish = frame == startFrame;
				}
			}

			// Catches a frame past the end, such as after setEndFrame lowered the end below the
			// current frame.
			if (frame > endFrame) {
				Log2.log("frame > myEndFrame, fixed");
				frame = endFrame;
			}

			movieClip.setFrame(frame - 1);
			if (finish) {
				notifyListener();
			}

		}
	};

	private boolean forward = true;
	private boolean loop = false;
	private boolean gotoStartOnStop = false;
	private String name;
	private int startFrame = -1;
	private int endFrame = -1;

	/**
	 * A null clip is rejected; the range defaults to the whole clip, frames 1 to getFrameCount().
	 */
	public MovieClipPlayer(FrameAnimation mc) {
		if (mc == null) {
			throw new RuntimeException("mc is null");
		} else {
			this.movieClip = mc;
			this.startFrame = 1;
			this.endFrame = mc.getFrameCount();
			mc.stop();
			this.timer = new Timer(33L);
			this.timer.getOnTick().add(this.tickHandler);
		}
	}

	private void notifyListener() {
		if (this.listener != null) {
			this.listener.onFinished(this);
		}

	}

	/**
	 * The clip is disposed too, and movieClip is null afterwards, so the player must not be used
	 * again.
	 */
	public void dispose() {
		this.timer.getOnTick().remove(this.tickHandler);
		this.timer.stop();
		if (!this.movieClip.isDisposed()) {
			this.movieClip.dispose();
		}

		this.movieClip = null;
	}

	/**
	 * Turns frames per second into a whole-millisecond delay: 30 gives 33 ms and 60 gives 16 ms.
	 */
	public void setFrameRate(int val) {
		this.timer.setDelay((long) (1000F / val));
	}

	public void setRunning(boolean val) {
		this.timer.setRunning(val);
	}

	public void gotoEnd() {
		this.movieClip.setFrame(this.endFrame - 1);
	}

	public void gotoStart() {
		this.movieClip.setFrame(this.startFrame - 1);
	}

	public boolean isForward() {
		return this.forward;
	}

	public void setForward(boolean val) {
		if (this.forward != val) {
			this.forward = val;
		}
	}

	public void setLoop(boolean val) {
		this.loop = val;
	}

	public String getName() {
		return this.name != null ? this.name : this.movieClip.name;
	}

	/**
	 * -1 means the first frame, and the clip jumps to the new start at once.
	 */
	public void setStartFrame(int val) {
		if (val == -1) {
			val = 1;
		}

		this.startFrame = val;
		this.gotoStart();
	}

	/**
	 * -1 means the clip's last frame; the current frame is not moved.
	 */
	public void setEndFrame(int i) {
		this.endFrame = i == -1 ? this.movieClip.getFrameCount() : i;
	}

	public FrameAnimation getMovieClip() {
		return this.movieClip;
	}

	public interface PlayerListener {

		void onFinished(MovieClipPlayer player);
	}
}
