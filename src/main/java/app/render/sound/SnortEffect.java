package app.render.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import engine.core.App;
import engine.core.Log2;

/**
 * Plays a short sound from the assets ("name.ogg") at its source's volume.
 */
public class SnortEffect {
	private final EffectSource source;

	public SnortEffect(EffectSource source) {
		this.source = source;
	}

	public void play(String name) {
		try (AssetFileDescriptor fd = App.getInstance().getContext().getAssets().openFd(name + ".ogg")) {
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.setVolume(this.source.getVolume(), this.source.getVolume());
			player.setOnCompletionListener(MediaPlayer::release);
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log2.error("SnortEffect, can't play " + name + ", " + e);
		}
	}
}
