package rs.lib.gl.actor;

import app.render.sound.LoopEffect;
import rs.lib.Kicker;

public class ScrubTween extends ActorBase {
	private float lowerBound = 0;
	private float upperBound = 0;
	public float fromValue = 0;
	public float toValue = 100;
	public float referenceSize = Float.NaN;
	public float fadeRange = 0;
	public float maxAlpha = 1;
	public LoopEffect fader;
	
	/**
	 * Volume ramps 0 to 1 over fadeRange near either bound; pan maps x from 0 to
	 * referenceSize onto -1 to 1. Needs fader to be non-null.
	 */
	protected void updateFade() {
		float t = actor.getX() - fromValue;
		t = t > fadeRange ? toValue - actor.getX() : t;
		t = t < fadeRange ? t / fadeRange : 1;
		
		float parallax = 0;
		if (!Float.isNaN(referenceSize))
			parallax = ((getActor().getX() / referenceSize) * 2 - 1);
		
		float alpha = t * maxAlpha;
		
		fader.setPan(parallax);
		fader.setVolume(alpha);
	}
	
	public ScrubTween(TweenedDisplayObject actor) {
		super(actor);
	}

	@Override
	protected void doFinish() {
		if (fader != null) {
			fader.setEnabled(false);
			fader.setPlay(false);
			fader = null;
		}
	}

	@Override
	protected void doPlay(boolean value) {
		super.doPlay(value);
		
		if (fader != null)
			fader.setPlay(value);
	}

	@Override
	protected void doStart() {
		// range extended by half the actor width on each side
		Kicker m = actor.getMapper();
		
		// Bounds are widened by half the actor width so it fully leaves the range before
		// finishing.
		lowerBound = fromValue - actor.getMeasuredWidth() / 2;
		upperBound = toValue + actor.getMeasuredWidth() / 2;
		
		if (m != null) {
			lowerBound = (float)m.mapX(lowerBound, actor.getPosition());
			upperBound = (float)m.mapX(upperBound, actor.getPosition());
		}
		
		if (fader != null) {
			fader.setPlay(myIsPlay);
			fader.setEnabled(true);
		}
	}
	
	@Override
	protected void doTick(long dt) {
		// vx is a speed per second; dt is in milliseconds.
		float move = dt * actor.vx / 1000f;
		float next = actor.getX() + move;
		
		// Finishes only when moving toward the bound it crossed, clamping the position to that
		// bound first.
		if (next < lowerBound && move <= 0) {
			actor.setMappedX(lowerBound);
			finish();
			return;
		}
		
		if (next > upperBound && move > 0) {
			actor.setMappedX(upperBound);
			finish();
			return;
		}
		
		actor.setMappedX(next);
		onFrame();
		
		if (fader != null)
			updateFade();
	}

	protected void onFrame() {
	}
}
