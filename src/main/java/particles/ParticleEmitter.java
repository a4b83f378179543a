/*
 * Spawns bursts of gift-themed particles (boxes, stripes and stars) at the owner's origin and
 * keeps the live ones in a list that updateParticles steps each tick. burst inserts one shared
 * container into the owner's parent, just after the owner. It creates the container again whenever
 * it is missing or detached; reset and releaseContainer only drop the reference. Particles read
 * gravity and scale from here and add or remove themselves through addParticle and removeParticle.
 */
package particles;

import java.util.ArrayList;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.util.RandomUtil;

import yo.lib.gl.stage.landscape.ParticleManager;

public class ParticleEmitter {
	private static final int[] colorPalette = {
		0x11C4FF, 0x84E1FF, 0xFF7BB9, 0xFFCCC7,
		0x73DC4A, 0x9AEF79, 0xFFA500, 0xFFCA68,
		0xFEE558, 0xFFF5C0, 0xFFFFFF, 0xDC6262
	};

	public float gravity;
	public float scale;

	private DisplayObjectContainer container;
	private ArrayList<Particle> particles;
	public ParticleManager stage;
	private ParticleSpriteLayer owner;
	private Point anchorPoint;

	public ParticleEmitter(ParticleSpriteLayer owner) {
		this.particles = new ArrayList<Particle>();
		// 0.02 squared, i.e. 0.0004, which Particle multiplies by scale before applying it.
		this.gravity = (float) Math.pow(0.02f, 2);
		this.anchorPoint = new Point();
		this.owner = owner;
		this.scale = 1;
	}

	private Particle createGiftBox() {

		DisplayObjectContainer box = (DisplayObjectContainer) this.owner.getStreetLife().getSymbolLibrary().findDob("GiftBox");
		DisplayObject ribbon = box.findDob("ribbon");
		DisplayObject body = box.findDob("body");

		int[] colors = colorPalette;

		// Picks an even index so body and ribbon use adjacent palette entries; with 12 entries the
		// body index is 0, 2, ... or 10 and the ribbon index is at most 11.
		int colorIndex = (int) Math.floor(Math.random() * colors.length / 2) * 2;

		body.setColor(colors[colorIndex]);
		ribbon.setColor(colors[colorIndex + 1]);

		// A box is 0.4 to 0.8 times the owner's uniform scale.
		float scale = (float) ((0.4 + Math.random() * 0.4) * this.owner.getUniformScale());
		box.setScaleX(scale);
		box.setScaleY(scale);

		Particle item = new Particle(this, box);
		item.spinning = true;
		item.damping = (float) (0.4 + Math.random() * 0.0);

		return item;
	}

	private Particle createGiftStar() {

		DisplayObjectContainer star = (DisplayObjectContainer) this.owner.getStreetLife().getSymbolLibrary().findDob("GiftStar");
		star.setColor(0xFFE868);

		float scale = (float) ((0.3 + Math.random() * 0.4) * this.owner.getUniformScale());
		star.setScaleX(scale);
		star.setScaleY(scale);

		Particle item = new Particle(this, star);
		item.spinning = false;
		item.damping = (float) (0.4 + Math.random() * 0.1);

		return item;
	}

	private Particle createGiftStripe() {

		DisplayObjectContainer stripe = (DisplayObjectContainer) this.owner.getStreetLife().getSymbolLibrary().findDob("GiftStripe");
		stripe.setColor(RandomUtil.randomItem(colorPalette));

		float scale = (float) ((0.3 + Math.random() * 0.2) * this.owner.getUniformScale());
		stripe.setScaleX(scale);
		stripe.setScaleY(scale);

		Particle item = new Particle(this, stripe);
		item.damping = 0.2f;

		return item;
	}

	public void releaseContainer() {
		if(this.container != null) {
			this.container = null;
		}
	}

	public void reset() {
		this.container = null;
	}

	public void burst() {

		if(this.container == null || this.container.parent == null) {
			DisplayObjectContainer parentContainer = this.owner.getParentContainer();
			// The owner's place among its parent's children decides where the new container goes.
			int index = parentContainer.getChildren().indexOf(this.owner);

			this.container = new DisplayObjectContainer();
			this.container.name = "particleContainer";

			// Place the container right after the owner, halfway towards the next child
			float nextHeight = this.owner.getPosition() + 1;
			// Only applies when another child follows; e.g. owner position 10 and next position 20
			// give 15, while a NaN next position leaves 11.
			if(index < parentContainer.getChildren().size() - 1) {
				float nextSize = TweenedDisplayObject.positionOf(parentContainer.getChildAt(index + 1));

				if(!Float.isNaN(nextSize)) {
					nextHeight = this.owner.getPosition() + (nextSize - this.owner.getPosition()) / 2;
				}
			}

			this.container.height = nextHeight;
			parentContainer.addChildAt(this.container, index + 1);
		}

		this.anchorPoint.setX(0);
		this.anchorPoint.setY(0);

		// Converts the owner's origin to container coordinates, so every particle of the burst
		// starts from that point.
		Point p = this.owner.localToGlobal(this.anchorPoint);

		Point p1 = this.container.globalToLocal(p);

		// Scaled so that a uniform scale of 1 and an owner scale of 0.35 give 1; launch speeds
		// here and gravity and thresholds in Particle all grow with it.
		this.scale = this.owner.getUniformScale() * this.owner.getScale() / 0.35f;

		int partCount = 20;
		int randomCount = RandomUtil.randomInt(8, 20);
		// One burst in ten uses stars only.
		int style = Math.random() < 0.1 ? 2 : 1;

		float weight = (float) (0.8 + Math.random() * 0.4);
		// 10% of bursts get weight 1.5 and 20 parts; 5% of the rest get weight 2.5 and 28 parts;
		// all others get weight 0.8 to 1.2 and the random count.
		if(Math.random() < 0.1) {
			weight = 1.5f;
		}
		else if(Math.random() < 0.05) {
			weight = 2.5f;
			partCount = 28;
		}
		else {
			partCount = randomCount;
		}

		for(int i = 0; i < partCount; ++i) {

			Particle item = null;

			float direction = (float) Math.random();
			float direction0 = 0;

			if(style == 1) {
				// In the mixed style, 30% become boxes with an extra horizontal push of 20, 60%
				// stripes and 10% stars.
				if(direction < 0.3) {
					item = this.createGiftBox();
					direction0 = 20;
				}
				else if(direction < 0.9) {
					item = this.createGiftStripe();
				}
				else {
					item = this.createGiftStar();
				}
			}
			else if(style == 2) {
				item = this.createGiftStar();
			}

			item.x = p1.getX();
			item.y = p1.getY();
			// E.g. a box with random 0.5, weight 1 and scale 1 gets (20 + 25) / 1000 = 0.045 per
			// ms, sent left or right with equal chance.
			item.velocityX = (float) ((direction0 + 50 * Math.random() * weight) / 1000 * this.scale);

			if(Math.random() < 0.5) {
				item.velocityX = -item.velocityX;
			}

			// Negative means upward; random 0.5 and weight 1 give -(100 + 150) / 1000 = -0.25.
			item.velocityY = (float) (-(200 * Math.random() * weight + 150) / 1000 * this.scale);
			// Each particle lands up to 10 × scale below the launch point, which spreads the pile
			// in depth.
			item.groundY = (float) (p1.getY() + 10 * Math.random() * this.scale);

			item.rotation = (float) (2 * Math.PI * Math.random());

			this.container.addChild(item.getView());

			if(this.stage != null) {
				this.stage.addParticle(item.getView());
			}

			// Activation comes last, after the view is in the container, so updates only move
			// attached views.
			item.activate();
		}
	}

	public void removeParticle(Particle particle) {
		int index = this.particles.indexOf(particle);
		this.particles.remove(index);
	}

	public void updateParticles(long dt) {
		int len = this.particles.size();

		// When update removes a particle, the next one shifts into index i, so i and len step back
		// to visit it.
		for(int i = 0; i < len; i++) {
			Particle particle = this.particles.get(i);
			particle.update(dt);

			if(!particle.alive) {
				i--;
				len--;
			}
		}
	}

	public void addParticle(Particle particle) {
		this.particles.add(particle);
	}

}
