/*
 * Runs a cat shadow that slides vertically into view, waits, then slides back and removes itself.
 * Despite their names, startAlpha and endAlpha are Y positions, not opacities. The tick moves Y
 * from startAlpha to endAlpha over fadeInTime, holds for a random holdTime, then returns over
 * fadeOutTime before finishing. The clip must be set with setShadowClip before start.
 */
package app.landscape.decor;

import lib.core.FloatRange;
import lib.core.task.AnimationTask;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;

public class CatShadowAnimation extends AnimationTask {
	public FloatRange timing = new FloatRange(2000, 60000);
	public float startX = 0;
	public float endX = 100;
	public float fadeInTime = 100;
	public float fadeOutTime = 100;
	private float holdTime = 0;
	public float startAlpha = 0;
	public float endAlpha = 0;
	private DisplayObjectContainer parentLayer;
	private DisplayObject shadowClip;
	private float elapsed = 0;
	private static String[] catNames = new String[] { "cat-01" };
	public String shadowName = null;

	public CatShadowAnimation(DisplayObjectContainer parentLayer) {
		this.parentLayer = parentLayer;
	}

	public void setShadowClip(DisplayObject shadowClip) {
		this.shadowClip = shadowClip;
	}

	@Override
	protected void doFinish() {
		// Detaches the clip on finish or cancel unless the owning layer has already been disposed.
		if (!this.parentLayer.isDisposed()) this.parentLayer.removeChild(this.shadowClip);
	}

	@Override
	protected void doPlay(boolean play) {
		super.doPlay(play);
	}

	@Override
	protected void doStart() {
		this.elapsed = 0;
		// The picked name is read by PedestrianController as the sound to play for this shadow.
		this.shadowName = RandomUtil.pickRandom(catNames);
		this.holdTime = RandomUtil.randomInRange(this.timing);

		// Each edge is inset by a quarter of the clip width before a random X is drawn between the
		// two inset bounds.
		float startX = this.startX + DisplayUtil.instance.getWidth(shadowClip)/4;
		float endX = this.endX - DisplayUtil.instance.getWidth(shadowClip)/4;
		this.shadowClip.setX(RandomUtil.randomBetween(startX, endX));
		// Places the clip at the starting Y before it is added, so the first frame does not show
		// it at an older position.
		this.shadowClip.setY(startAlpha);
		this.parentLayer.addChild(this.shadowClip);
	}

	@Override
	protected void doTick(long timeDelta) {
		elapsed += timeDelta;
		
		float e = this.elapsed;
		
		// Fade-in phase: with fadeInTime 100 and elapsed 50, e becomes -50, the factor is 0.5, and
		// Y sits halfway between startAlpha and endAlpha.
		if (e - this.fadeInTime < 0) {
			e = e - fadeInTime; // [-fade, 0]
			float a = this.startAlpha;
			a += (this.endAlpha - this.startAlpha) * (e  / this.fadeInTime + 1);
			this.shadowClip.setY(a);
			return;
		}
		e = e - this.fadeInTime;
		
		// Hold phase: Y stays at endAlpha until holdTime ms have passed after the fade-in.
		if (e - this.holdTime < 0) {
			this.shadowClip.setY(this.endAlpha);
			return;
		}
		e = e - this.holdTime; // [0, fade]
		
		if (e  - fadeOutTime < 0) {
			e = e - this.fadeOutTime; // [-fade, 0]
			float a = this.endAlpha;
			// Mirrors the fade-in in reverse, moving Y from endAlpha back toward startAlpha as e
			// rises from -fadeOutTime to 0.
			a += (this.startAlpha - this.endAlpha) * (e / this.fadeOutTime + 1);
			this.shadowClip.setY(a);
			return;
		}
		
		this.finish();
	}
}
