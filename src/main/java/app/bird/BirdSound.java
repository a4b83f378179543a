/*
 * Plays a bird's calls after random delays counted down from its own time steps. restart picks a
 * long or short delay range by kind and draws the first delay. advance subtracts elapsed time, and
 * playSound sets the pan and volume, plays, and schedules the next call. Before the first restart
 * the delay is NaN, so nothing plays.
 */
package app.bird;

import rs.lib.mp.Debug;

import lib.core.FloatRange;
import engine.core.Log2;
import app.render.sound.SnortEffect;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;

public class BirdSound {

	private FloatRange interval;
	private Bird bird;
	
	private float nextPlayTime = Float.NaN;
	private final static String[] seagullSounds = new String[] {"seagull1", "seagull2"};
	/**
	 * Delay ranges in milliseconds: up to ten minutes for crows, up to 48 seconds for seagulls.
	 */
	private final static FloatRange longInterval = new FloatRange(0, 1000 * 60 * 10);
	private final static FloatRange shortInterval = new FloatRange(0, 1000 * 48);
	
	public BirdSound (Bird bird) {
		this.bird = bird;
		interval = longInterval;
	}
	
	private void playSound() {
		String sid = "crow1";
		float volume = .8f;
		if (ObjectUtil.equal(bird.kind, "seagull")) {
			sid = RandomUtil.pick(seagullSounds);
			volume = 4f;
		}
		BirdsNest nest = bird.getNest();
		Vec3 pos = bird.getPosition();
		DisplayObject sprite = bird.getSprite();

		float x = pos.z;
		// Loudness grows with depth from 0.2 at z=0 to 1 at boundsSize. A seagull at z 100 of 200
		// gets 4*0.6=2.4, clamped to 1. Pan runs from -1 at the left edge to 1 at the right.
		float v = .2f + .8f * x / nest.boundsSize;
		volume = volume * v;
		float pan = 2 * sprite.getX() / nest.getWidth() - 1;
		SnortEffect.SoundEffect s = nest.getSoundEffect().getSound("yolib/" + sid);
		s.pan = Math.min(1f, Math.max(-1f, pan));
		s.volume = Math.min(1f, Math.max(0f, volume));
		s.play();
		scheduleNext();
	}

	private void scheduleNext() {
		// The cast to long drops the fraction of the drawn delay.
		nextPlayTime = (long)RandomUtil.randomInRange(interval);
	}
	
	public void advance(long deltaTime) {
		if (Float.isNaN(nextPlayTime)) return;
		nextPlayTime -= deltaTime / Debug.timeScale;
		if (nextPlayTime <= 0) {
			playSound();
		}
	}

	public void restart () {
		interval = longInterval;
		if (bird.kind.equals("seagull")) interval = shortInterval;
		scheduleNext();
	}

	public void release() {
		
	}

}
