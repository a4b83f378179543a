/*
 * Plays named short sounds through an EffectSource and keeps the stream ids they start, so setPlay
 * can pause or resume them all and dispose can stop them. A SoundEffect carries one sound's
 * settings and starts it. Its stream id reaches the list through the source's callback, which may
 * come later, once the sound has loaded.
 */
package app.render.sound;

import java.util.ArrayList;

/**
 * A group of short sounds played through one EffectSource; the group pauses, resumes and stops
 * its sounds together. While paused or after dispose, new sounds do not start.
 */
public class SnortEffect {
	private final EffectSource source;
	private final ArrayList<Integer> streams = new ArrayList<>();
	private boolean play = true;
	private boolean disposed;

	public SnortEffect(EffectSource source) {
		this.source = source;
	}

	/**
	 * One sound to play: set pan (-1..1), volume (0..1) and loop (repeats after the first; -1 for
	 * ever), then play().
	 */
	public class SoundEffect {
		public final String name;
		public float pan = 0;
		public float volume = 1;
		public int loop = 0;

		SoundEffect(String name) {
			this.name = name;
		}

		public void play() {
			if (!play || disposed) return;
			source.play(name, volume, pan, loop, stream -> {
				if (stream == 0) return;
				// A sound whose load ended after dispose is stopped at once instead of being kept.
				if (disposed) {
					source.stopStream(stream);
					return;
				}
				streams.add(stream);
			});
		}
	}

	public SoundEffect getSound(String name) {
		return new SoundEffect(name);
	}

	public void play(String name) {
		getSound(name).play();
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean value) {
		if (play == value) return;
		play = value;
		for (int stream : streams) {
			if (value) source.resumeStream(stream);
			else source.pauseStream(stream);
		}
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void dispose() {
		if (disposed) return;
		disposed = true;
		for (int stream : streams) source.stopStream(stream);
		streams.clear();
	}
}
