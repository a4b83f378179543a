/*
 * Caps how many particles stay on a landscape view and fades out the surplus. Each added
 * particle's parent container is registered once and tinted for perspective. Past maxParticles the
 * oldest particle moves to an expired list, and a ticker listener, registered only while that list
 * has entries, lowers each expired particle's alpha until it is removed. Any particle container it
 * leaves empty is removed with it. Stage changes to everything or to light re-tint every
 * registered container.
 */
package yo.lib.gl.stage.landscape;

import java.util.ArrayList;

import app.core.time.StageChanges;
import engine.core.Log2;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class ParticleManager {
	private LandscapeView stage;
	
	private final EventListener frameListener = (EventListener<Event>) event -> {
			StageChanges changes= (StageChanges)((DataEvent)event).data;
			if(changes.all || changes.light) releaseContainers();
	};
	
	private ArrayList<DisplayObjectContainer> containers;
	private ArrayList<DisplayObject> particles;
	private ArrayList<DisplayObject> expiredParticles;
	private EventListener particleTicker = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event event) {
			// ms is the ticker's delta; at speed 1/1000 and a 16 ms frame, alpha drops by 0.016,
			// so a fully opaque particle fades in about a second.
			float ms = ParticleManager.this.stage.getStageModel().ticker.delta;
			int n = ParticleManager.this.expiredParticles.size();
			for (int i = 0; i < n; i++) {
				DisplayObject pa = ParticleManager.this.expiredParticles.get(i);
				float alpha = pa.getAlpha();
				alpha = alpha - ParticleManager.this.speed * ms;
				if (alpha <= 0) {
					alpha = 0;
					// Removal shifts later items down, so i and n step back to visit the next
					// particle at the same index.
					ParticleManager.this.expiredParticles.remove(i);
					i--;
					n--;
					DisplayObjectContainer p = pa.parent;
					if (p != null) {
						p.removeChild(pa);
						
						// Only containers named particleContainer are dropped once empty; other
						// parents stay in place.
						if (p.getChildren().size() == 0 && p.name == "particleContainer") {
							int ii = ParticleManager.this.containers.indexOf(p);
							
							if (ii == -1) {
								Log2.warn("container not found");
							}
							p.parent.removeChild(p);
							ParticleManager.this.containers.remove(ii);
						}
					}
				}
				pa.setAlpha((float)alpha);
			}
			
			// Unregistering when idle keeps the ticker off until addParticle expires another
			// particle.
			if (ParticleManager.this.expiredParticles.size() == 0) {
				ParticleManager.this.stage.getStageModel().ticker.onTick.remove(ParticleManager.this.particleTicker);
				ParticleManager.this.tickerRegistered = false;
			}
		}
	};
	public float speed = 1/1000f; // alpha fade per millisecond
	
	public int maxParticles = 50;
	
	private float[] scaleBuffer = VectorUtils.create();
	/**
	 * Tracks the registration so the ticker listener isn't added twice or removed when absent.
	 */
	private boolean tickerRegistered = false;;

	public ParticleManager(LandscapeView stage) {
		this.containers = new ArrayList<DisplayObjectContainer>();
		this.particles = new ArrayList<DisplayObject>();
		this.expiredParticles = new ArrayList<DisplayObject>();
		
		this.stage = stage;
		stage.getStageModel().changeEvents.add(this.frameListener);
	}
	
	private void releaseContainers() {
		int n = this.containers.size();
		for (int i = 0; i < n; i++) {
			DisplayObjectContainer c = (DisplayObjectContainer)this.containers.get(i);	
			applyPerspective(c);
		}
	}

	public void dispose() {
		// Listeners are removed before stage is nulled, and particles are cleared before their
		// lists are nulled, since both steps read those fields.
		this.stage.getStageModel().changeEvents.remove(this.frameListener);
		if (this.tickerRegistered) {
			this.stage.getStageModel().ticker.onTick.remove(this.particleTicker);
			this.tickerRegistered = false;
		}
		this.stage = null;
		clearParticles();
		this.particles = null;
		this.expiredParticles = null;
		this.containers = null;
	}

	
	public void addParticle(DisplayObject c) {
		this.particles.add(c);
		DisplayObjectContainer p = c.parent;
		if (this.containers.indexOf(p) == -1) {
			this.containers.add(p);
			applyPerspective(p);
		}
		
		// Example: with maxParticles 50, the 51st particle added expires the first one.
		if (this.particles.size() > this.maxParticles) {
			c = (DisplayObject)this.particles.remove(0);
			this.expiredParticles.add(c);
			if (!this.tickerRegistered) {
				this.stage.getStageModel().ticker.onTick.add(this.particleTicker);
				this.tickerRegistered = true;
			}
		}
	}
	
	private void applyPerspective(DisplayObject c) {
		// The tint is chosen from the container's height divided by the view zoom.
		float y = c.height / this.stage.getZoom();
		this.stage.getStageModel().fillColor(this.scaleBuffer, y);
		c.setColorTransform(this.scaleBuffer);
	}

	
	public void clearParticles() {
		// Detaches active and expired particles at once, without fading; registered containers are
		// kept.
		int n = this.particles.size();
		for (int i = 0; i < n; i++) {
			DisplayObject pa = this.particles.get(i);
			DisplayObjectContainer p = pa.parent;
			if (p != null) {
				p.removeChild(pa);
				Log2.warn("particle, removed, p=" + pa.name);
			}
			else {
				Log2.warn("particle, no parent, p=" + pa.name);
			}
		}
		this.particles.clear();
		n = this.expiredParticles.size();
		for (int i = 0; i < n; i++) {
			DisplayObject pa = this.expiredParticles.get(i);
			DisplayObjectContainer p = pa.parent;
			if (p != null) {
				p.removeChild(pa);
			}
		}
		this.expiredParticles.clear();
	}
}
