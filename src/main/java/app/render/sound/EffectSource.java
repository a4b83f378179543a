/*
 * Plays short effect sounds from the app's assets through one SoundPool that is made on first use.
 * play looks up or loads a sound id by name and caches it in soundIds, then starts the sound at
 * once or queues the start in waiting. The pool's load-complete listener marks the id as loaded
 * and runs that queue. Stream ids go back to the caller through StreamCallback. The pause, resume
 * and stop calls act on those ids only while a pool exists. dispose releases the pool and forgets
 * every id, so the next play loads again.
 */
package app.render.sound;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

import engine.core.App;
import engine.core.Log2;

/**
 * The sound manager effects play through: one Android SoundPool for short sounds loaded from the
 * assets, and a master volume from 0 to 1.
 */
public class EffectSource {
	private float volume = 1.0F;
	private SoundPool pool;
	private final HashMap<String, Integer> soundIds = new HashMap<>();
	/**
	 * Starts queued per sound id while its load is still running; the listener removes the list
	 * when the load ends.
	 */
	private final HashMap<Integer, ArrayList<Runnable>> waiting = new HashMap<>();
	/**
	 * Sound ids whose load has ended, whatever its status; play starts these at once instead of
	 * queueing.
	 */
	private final ArrayList<Integer> loaded = new ArrayList<>();

	public float getVolume() {
		return this.volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public Context getContext() {
		return App.getInstance().getContext();
	}

	private SoundPool requirePool() {
		if (pool == null) {
			pool = new SoundPool.Builder()
				.setMaxStreams(8)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
				.build();
			pool.setOnLoadCompleteListener((p, soundId, status) -> {
				loaded.add(soundId);
				ArrayList<Runnable> list = waiting.remove(soundId);
				// On a failed load the queued starts are dropped and their callbacks are never
				// called.
				if (list == null || status != 0) return;
				for (Runnable r : list) r.run();
			});
		}
		return pool;
	}

	/**
	 * Plays the asset "name.ogg" with the given volume (times the master volume) and pan from -1
	 * (left) to 1 (right); loop -1 repeats for ever. The stream id reaches onStream once the sound
	 * is loaded and started; 0 when it could not play.
	 */
	public void play(String name, float volume, float pan, int loop, StreamCallback onStream) {
		SoundPool p = requirePool();
		Integer id = soundIds.get(name);
		if (id == null) {
			try (AssetFileDescriptor fd = getContext().getAssets().openFd(name + ".ogg")) {
				id = p.load(fd, 1);
			} catch (Exception e) {
				Log2.error("EffectSource, can't load " + name + ", " + e);
				// 0 is cached as the id of a name that failed to load, so later plays of it return
				// at once without trying the asset again.
				id = 0;
			}
			soundIds.put(name, id);
		}
		if (id == 0) return;
		float v = Math.max(0, Math.min(1, volume * this.volume));
		// e.g. pan 0.5 with v 0.8 gives left 0.8 * 0.5 = 0.4 and right 0.8 * min(1, 1.5) = 0.8.
		float left = v * Math.min(1, 1 - pan);
		float right = v * Math.min(1, 1 + pan);
		final int soundId = id;
		Runnable start = () -> {
			int stream = p.play(soundId, left, right, 1, loop, 1);
			if (onStream != null) onStream.onStream(stream);
		};
		if (loaded.contains(soundId)) {
			start.run();
			return;
		}
		ArrayList<Runnable> list = waiting.get(soundId);
		if (list == null) waiting.put(soundId, list = new ArrayList<>());
		list.add(start);
	}

	public void pauseStream(int stream) {
		if (pool != null) pool.pause(stream);
	}

	public void resumeStream(int stream) {
		if (pool != null) pool.resume(stream);
	}

	public void stopStream(int stream) {
		if (pool != null) pool.stop(stream);
	}

	public void dispose() {
		if (pool != null) pool.release();
		pool = null;
		soundIds.clear();
		waiting.clear();
		loaded.clear();
	}

	public interface StreamCallback {
		void onStream(int stream);
	}
}
