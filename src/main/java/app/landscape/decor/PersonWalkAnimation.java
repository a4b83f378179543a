/*
 * Runs a person who fades in while walking and growing, waits a random time, then walks back,
 * shrinking and fading out, and is removed. The tick splits elapsed time into three windows:
 * walkDuration, the random initialDelay, and pauseDuration. The clip, baseScale, genderType and
 * flipped must be set before start.
 */
package app.landscape.decor;

import lib.core.FloatRange;
import engine.core.Log2;
import lib.core.task.AnimationTask;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;

public class PersonWalkAnimation extends AnimationTask {
	public FloatRange timing = new FloatRange(2000, 60000);
	public float startX = 0;
	public float endX = 100;
	public int genderType;
	public boolean flipped = false;
	public float walkDuration = 3000;
	public float pauseDuration = 1000;
	/**
	 * Random wait between walking in and out, drawn from timing at each start.
	 */
	private float initialDelay = 0;
	public float baseScale = 1;
	public float scaleRatio = 0.75f;
	public float peakScale = 1;
	public float baseY = 0;
	public float spawnY;
	private DisplayObjectContainer parent;
	private DisplayObject clip;
	private float elapsed = 0;
	private float xFrom = 0;
	private float xTo = 0;
	private static String[] manGaspSounds = new String[] { "man_gasp-01",
			"man_gasp-02" };
	private static String[] womanHmmSounds = new String[] { "woman_hmm-01",
			"woman_hmm-02" };
	public String soundName = null;

	public PersonWalkAnimation(DisplayObjectContainer parent) {
		this.parent = parent;
	}

	public void setClip(DisplayObject clip) {
		this.clip = clip;
	}

	@Override
	protected void doFinish() {
		if (!this.parent.isDisposed()) {
			// Removes the clip only if it is still this parent's child; otherwise it logs an
			// error.
			if (this.clip.parent != this.parent)
				Log2.error("bad parent, myMc.parent=" + this.clip.parent);
			else
				this.parent.removeChild(this.clip);
		}
	}

	@Override
	protected void doPlay(boolean play) {
		super.doPlay(play);
	}

	@Override
	protected void doStart() {
		// Gender type 1 selects the man's sounds and any other value the woman's; the pick is read
		// by PedestrianController.
		this.soundName = RandomUtil.pickRandom(genderType == 1 ? manGaspSounds
				: womanHmmSounds);

		this.elapsed = 0;
		this.initialDelay = RandomUtil.randomInRange(this.timing);

		float scale = this.baseScale;
		this.clip.setScaleX(scale);
		if (this.flipped)
			this.clip.setScaleX(-this.clip.getScaleX());
		this.clip.setScaleY(scale);
		// X bounds are measured at full base scale before the clip is shrunk to scaleRatio for its
		// first frame.
		float startX = this.startX + DisplayUtil.instance.getWidth(clip)/4;
		float endX = this.endX - DisplayUtil.instance.getWidth(clip)/4;

		scale = this.baseScale * this.scaleRatio;
		clip.setScaleX(this.flipped ? -scale : scale);
		clip.setScaleY(scale);

		this.xFrom = RandomUtil.randomBetween(startX, endX);
		this.xTo = RandomUtil.randomBetween(startX, endX);

		// The clip starts fully transparent, so nothing flashes before the first tick.
		this.clip.setX(xFrom);
		this.clip.setY(this.baseY);
		this.clip.setAlpha(0);
		this.parent.addChild(clip);
	}

	@Override
	protected void doTick(long timeDelta) {
		elapsed += timeDelta;
		float e = this.elapsed;

		// walking in
		if (e - this.walkDuration < 0) {
			e = e - this.walkDuration; // [-walkDuration, 0]
			e = e / this.walkDuration + 1; // [0, 1]

			float s1 = this.baseScale;
			float s2 = this.scaleRatio
					+ (this.peakScale - this.scaleRatio) * e;
			float scale = s1 * s2;
			this.clip.setScaleX(this.flipped ? -scale : scale);
			this.clip.setScaleY(scale);
			this.clip.setX(this.xFrom + (this.xTo - this.xFrom) * e);
			this.clip.setAlpha(Math.min(1, e));
			return;
		}
		e = e - this.walkDuration;

		// delay between walking in and out
		if (e - this.initialDelay < 0)
			return;
		e = e - this.initialDelay;

		// walking out
		if (e - this.pauseDuration < 0) {
			e = e - this.pauseDuration; // [-pauseDuration, 0]
			e = e / this.pauseDuration + 1; // [0, 1]

			float s1 = this.baseScale;
			float s2 = this.scaleRatio + (this.peakScale - this.scaleRatio)
					* (1 - e);
			float scale = s1 * s2;
			this.clip.setScaleX(this.flipped ? -scale : scale);
			this.clip.setScaleY(scale);

			this.clip.setX(this.xTo + (this.xFrom - this.xTo) * e);
			this.clip.setAlpha(Math.min(1, 1 - e));
			return;
		}

		// Finishes after walkDuration + initialDelay + pauseDuration ms in total.
		this.finish();
	}
}
