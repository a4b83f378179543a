/*
 * Simulates one bouncing, rolling particle in screen coordinates where y grows downward. update
 * caps the frame time at 50 ms and integrates velocity and position. It applies the emitter's
 * gravity and scale while the particle is above groundY, friction while it rests on groundY, and a
 * damped bounce on impact. activate puts the particle in its emitter's list and remove takes it
 * out; update calls remove itself once both speeds settle to zero, so removal happens inside the
 * emitter's update loop.
 */
package particles;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class Particle {
	public float x;
	public float y;

	public float velocityX;
	public float velocityY;

	public float rotation;
	public boolean spinning;

	public float damping;
	public float groundY;
	public boolean alive;

	protected DisplayObject view;
	private ParticleEmitter emitter;
	private static long idCounter = 0;
	private long id;

	/**
	 * Takes the given view, names it with an id from a static counter so each particle in the
	 * process gets a distinct name, and turns off touch for the view's children.
	 */
	public Particle(ParticleEmitter emitter, DisplayObjectContainer view) {
		this.x = 0;
		this.y = 0;

		this.velocityX = 0;
		this.velocityY = 0;

		this.rotation = 0;
		this.spinning = false;

		this.damping = 0.4f;
		this.groundY = 0;

		this.id = idCounter++;
		this.alive = false;
		this.emitter = emitter;

		this.view = view;
		view.name = "particle-" + this.id;
		view.setTouchChildren(false);
	}

	public void update(long dt) {
		float k = (float) dt;

		// Capping the step keeps one long frame gap from carrying the particle far past the ground
		// in a single move.
		if(k > 50) {
			k = 50;
		}

		float friction = 0;
		float gravity = 0;

		if(this.y < this.groundY) {
			gravity = this.emitter.gravity * this.emitter.scale;
		}

		if (this.y == this.groundY && this.velocityX != 0) {
			// Friction opposes motion in proportion to speed; e.g. velocityX 0.1 with k 16 becomes
			// 0.1 - 0.00015 * 16 = 0.0976.
			friction = -1.5f * this.velocityX / 1000;

			// If a full step would reverse the direction, the particle stops instead of sliding
			// backwards.
			if ((this.velocityX + k * friction) * this.velocityX < 0) {
				this.velocityX = 0;
				friction = 0;
			}
		}

		this.velocityX += friction * k;

		float gravityStep = gravity * k;
		if (this.velocityY * (this.velocityY + gravityStep) == -1) {
			gravityStep = 0;
		}

		// Gravity is skipped on a step that would carry the particle below ground, so it lands
		// with the speed it already had.
		if (this.y + (this.velocityY + gravityStep) * k > this.groundY) {
			gravityStep = 0;
		}

		this.velocityY += gravityStep;
		this.x += this.velocityX * k;
		this.y += this.velocityY * k;

		// Bounce: snap to the ground, keep 75% of the horizontal speed and reflect the vertical
		// speed scaled by damping; e.g. 0.3 with damping 0.4 becomes -0.12.
		if (this.velocityY > 0 && this.y > this.groundY) {

			this.y = this.groundY;
			this.velocityX *= 0.75;
			this.velocityY *= this.damping;
			this.velocityY = -this.velocityY;

			float threshold = 0.01f * this.emitter.scale;
			if (Math.abs(this.velocityY) < threshold) {
				this.velocityY = 0;

				if (this.velocityX == 0) {
					this.remove();
					return;
				}
			}
		}

		// A horizontal speed below the threshold becomes zero, and a particle with no speed left
		// in either axis is removed and not drawn again.
		float threshold = 0.005f * this.emitter.scale;
		if (Math.abs(this.velocityX) < threshold) {
			this.velocityX = 0;

			if (this.velocityY == 0) {
				this.remove();
				return;
			}
		}

		float spin = 0.15f * this.velocityX / this.emitter.scale;
		float maxSpin = 0.0055f;
		float dr = 0;

		// When rolling slowly, turn at a fixed rate until the rotation wraps back to zero
		if (this.spinning && this.velocityX != 0 && Math.abs(spin) < maxSpin) {
			if (this.rotation != 0) {
				float step = this.velocityX > 0 ? maxSpin : -maxSpin;

				float newRotation = this.rotation + step * k;
				if ((step > 0 && newRotation > 2 * Math.PI) || (step < 0 && newRotation < 0)) {
					this.rotation = 0;
				} else {
					dr = step;
				}
			}
		} else {
			dr = spin;
		}

		// Adding 2π before the modulo keeps the angle in [0, 2π) after a small backward turn; e.g.
		// 0.1 - 0.2 gives about 6.18. Once the slow-roll branch has set rotation to zero, dr stays
		// zero while that branch holds, so the particle comes to rest upright.
		this.rotation = (float) ((dr * k + this.rotation + Math.PI * 2) % (Math.PI * 2));

		this.view.setX(this.x);
		this.view.setY(this.y);
		this.view.setRotation(this.rotation);
	}

	/**
	 * Called after the view is attached, so the emitter starts stepping this particle.
	 */
	public void activate() {
		alive = true;
		this.view.getScaleX();
		this.view.getScaleY();
		this.emitter.addParticle(this);
	}

	public void remove() {
		this.emitter.removeParticle(this);
		alive = false;
	}

	public DisplayObject getView() {
		return this.view;
	}

}
