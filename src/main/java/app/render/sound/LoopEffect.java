/*
 * Plays one looping asset sound through its own MediaPlayer, which is made the first time the
 * sound must be heard. setEnabled and setPlay both go through update. update pauses the player
 * unless enabled, play and not disposed all hold; otherwise it opens, prepares and starts the
 * player. Volume, pan, loop and rate are kept in fields, so they can be set before the player
 * exists and are applied once it is made.
 */
package app.render.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import engine.core.Log2;

/**
 * A looping sound from the assets (".ogg" added to a path without it) on an Android MediaPlayer. It sounds
 * only while enabled and not paused (setPlay), at its volume times the source's.
 */
public class LoopEffect {
	public int channel;
	private final EffectSource source;
	private final String path;
	private MediaPlayer player;
	private float volume = 1;
	private float pan;
	private boolean enabled = true;
	private boolean play = true;
	private boolean disposed;
	private boolean loop = true;
	private float rate = 1;

	public LoopEffect(EffectSource source, String path) {
		this.source = source;
		this.path = path;
	}

	public void setVolume(float value) {
		volume = value;
		if (player != null) {
			float v = Math.max(0, Math.min(1, volume * source.getVolume()));
			// pan -1 is the left channel alone, 1 the right alone
			player.setVolume(v * Math.min(1, 1 - pan), v * Math.min(1, 1 + pan));
		}
	}

	public void setPan(float value) {
		// Pan is clamped to -1..1 before the channel volumes use it.
		pan = Math.max(-1, Math.min(1, value));
		setVolume(volume);
	}

	public void setEnabled(boolean value) {
		enabled = value;
		update();
	}

	public void setPlay(boolean value) {
		play = value;
		update();
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	private void update() {
		boolean on = enabled && play && !disposed;
		if (!on) {
			if (player != null && player.isPlaying()) player.pause();
			return;
		}
		if (player == null) {
			// A path such as "rain" opens "rain.ogg"; one already ending in ".ogg" is used as it
			// stands.
			String file = path.endsWith(".ogg") ? path : path + ".ogg";
			try (AssetFileDescriptor fd = source.getContext().getAssets().openFd(file)) {
				MediaPlayer p = new MediaPlayer();
				p.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				p.setLooping(loop);
				p.prepare();
				player = p;
			} catch (Exception e) {
				Log2.error("LoopEffect, can't open " + path + ", " + e);
				// A failed open leaves player null, so the next update tries to open it again.
				return;
			}
			setVolume(volume);
			// Rate 1 is skipped, since a new player already plays at normal speed.
			if (rate != 1) setRate(rate);
		}
		if (!player.isPlaying()) player.start();
	}

	public void dispose() {
		// disposed stays true, so update never opens or starts a player again after this.
		disposed = true;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** Plays the sound over and over (the default) or once a start. */
	public void setLoop(boolean value) {
		loop = value;
		if (player != null) player.setLooping(value);
	}

	/** Playback speed, 1 the recorded one. */
	public void setRate(float value) {
		rate = value;
		if (player != null) {
			try {
				player.setPlaybackParams(player.getPlaybackParams().setSpeed(value));
			} catch (Exception e) {
				Log2.error("LoopEffect, can't set the rate of " + path + ", " + e);
			}
		}
	}

	/** Plays wanted before the sound stops when not looping (kept for callers; the player loops or plays once). */
	public int loopCount = 1;
}
