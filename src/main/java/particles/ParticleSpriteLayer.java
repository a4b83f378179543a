/*
 * A creature that owns one particle emitter: each frame event fires a burst, and advance steps the
 * live particles. exit resets the emitter's container, and disposal releases it before the base
 * class cleans up. canPowerUp holds only while the body type equals danceStateId; togglePowerUp
 * just returns the emitter.
 */
package particles;

import app.render.gl.AppMotionEvent;
import app.creature.CreatureContext;
import app.creature2.Gentleman;

public class ParticleSpriteLayer extends Gentleman {
	private ParticleEmitter emitter;

	public ParticleSpriteLayer(CreatureContext c) {
		super(c);

		isVisible2 = true;

		setUsesRandomPause(false);
		emitter = new ParticleEmitter(this);
	}

	@Override
	public void exit() {
		super.exit();
		emitter.reset();
	}

	@Override
	protected boolean canPowerUp() {
		return getBodyType() == danceStateId;
	}

	public ParticleEmitter togglePowerUp() {
		return emitter;
	}

	public void updateWeather() {
		emitter.burst();
	}

	@Override
	public void advance(long dt) {
		super.advance(dt);
		emitter.updateParticles(dt);
	}

	@Override
	protected void onDispose() {

		emitter.releaseContainer();

		super.onDispose();
	}

	@Override
	protected void onFrame(AppMotionEvent event) {

		super.onFrame(event);
		updateWeather();
	}
}
