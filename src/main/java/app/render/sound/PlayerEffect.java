/*
 * Plays one asset sound once on its own MediaPlayer, which is opened and prepared on the first
 * play and reused after. started records that a play is under way until the completion listener
 * clears it. setPlay pauses or resumes only such a play. A play called while play is false is held
 * back until setPlay(true) starts it.
 */
package app.render.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import engine.core.Log2;

/**
 * A longer sound from the assets (path with its extension) played once on an Android
 * MediaPlayer; setPlay(false) pauses it and setPlay(true) resumes it.
 */
public class PlayerEffect {
	private final EffectSource source;
	private final String path;
	private MediaPlayer player;
	private boolean play = true;
	private boolean started;

	public PlayerEffect(EffectSource source, String path) {
		this.source = source;
		this.path = path;
	}

	public void play() {
		if (player == null) {
			try (AssetFileDescriptor fd = source.getContext().getAssets().openFd(path)) {
				MediaPlayer p = new MediaPlayer();
				p.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				p.setOnCompletionListener(mp -> started = false);
				p.prepare();
				player = p;
			} catch (Exception e) {
				Log2.error("PlayerEffect, can't open " + path + ", " + e);
				return;
			}
		}
		// The master volume is read on each play, so a change reaches the next play.
		player.setVolume(source.getVolume(), source.getVolume());
		started = true;
		if (play) player.start();
	}

	public void setPlay(boolean value) {
		if (play == value) return;
		play = value;
		if (player == null || !started) return;
		if (value) player.start();
		else player.pause();
	}

	public void dispose() {
		if (player != null) {
			player.release();
			player = null;
		}
		started = false;
	}
}
