/*
 * Keeps up to two seasonal walkers on the streets. Slot 0 holds the primary character and slot 1
 * the secondary one, which exists only for CIS locations and appears after a random timer delay.
 * While enabled, each event from slot 0's actor sends it on a new street walk. Slot 1's actor, and
 * slot 0's once disabled, is disposed on its event, and a freed slot 1 restarts the timer.
 * setEnabled(true) sets the names that createCharacter reads, and dispose releases both slots and
 * the timer.
 */
package app.landscape.actors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.creature2.Gentleman;
import app.creature2.ManFactory;
import app.creature.WalkTask;
import particles.ParticleSpriteLayer;

import engine.core.Log2;
import lib.core.FloatRange;

import rs.lib.gl.actor.ActorLink;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.StringUtil;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;

import yo.lib.gl.stage.landscape.seasonal.SeasonalDecorVisibility;
import yo.lib.model.location.LocationInfo;

/**
 * Shows the seasonal moroz and claus walkers on the streets.
 * */
public class SantaManager {

	/**
	 * Delay range for the secondary character's timer, fed to Timer.setDelay as 5000 to 300000.
	 */
	private static final FloatRange timing = new FloatRange(5000f, 300000f);

	private PedestrianSpawner landscape;

	/**
	 * This is a fixed-size list of two slots that allows set but not add or remove, so indices 0
	 * and 1 stay valid and an empty slot holds null.
	 */
	private List<Gentleman> characters = Arrays.asList(new Gentleman[2]);

	private String primaryName;
	private String secondaryName;
	private boolean enabled;

	private Timer timer;

	private EventListener<ActorLink> listener = new EventListener<ActorLink>() {

		@Override
		public void onEvent (ActorLink e) {
			Gentleman actorLayer = (Gentleman)e.actor;
			int characterIndex = characters.indexOf(actorLayer);
			if (characterIndex == -1) {
				Log2.warning("moroz not found in array");
				return;
			}

			// While enabled, slot 0 is placed on a new street so it keeps walking; every other
			// case removes the listener, disposes the actor and frees its slot.
			actorLayer.setSpot(null);
			if (enabled && characterIndex == 0) {
				placeCharacter(characterIndex, actorLayer);
				return;
			}

			actorLayer.events.remove(this);
			actorLayer.dispose();
			if (characters.get(characterIndex) == null) {
				Log2.error("moroz man is not found");
			}
			characters.set(characterIndex, null);

			// Only a freed secondary slot schedules its next appearance.
			if (enabled && characterIndex == 1) {
				restartTimer();
			}
		}
	};


	private final EventListener<Event> timerListener = (event) -> showCharacter(1);


	public SantaManager (PedestrianSpawner landscape) {
		this.landscape = landscape;
		this.timer = new Timer(1000, 1);
		this.timer.getOnTick().add(this.timerListener);
	}

	public void showCharacter (int index) {
		// An actor already in the slot is reused, so calling this again just sends the same actor
		// on a new walk.
		Gentleman spriteLayer = characters.get(index);
		if (spriteLayer == null) {
			spriteLayer = createCharacter(index);
			characters.set(index, spriteLayer);
		}

		placeCharacter(index, spriteLayer);
	}

	public void dispose () {
		if (characters.get(0) != null) {
			Gentleman layer = characters.get(0);
			layer.setSpot(null);
			layer.events.remove(this.listener);
			if (!layer.isDisposed()) {
				layer.dispose();
			}
			characters.set(0, null);
		}

		if (characters.get(1) != null) {
			Gentleman layer = characters.get(1);
			layer.setSpot(null);
			layer.events.remove(this.listener);
			if (!layer.isDisposed()) {
				layer.dispose();
			}
			characters.set(1, null);
		}

		this.timer.getOnTick().remove(this.timerListener);
		if (this.timer.isRunning()) {
			this.timer.stop();
		}
		// With the timer null, setEnabled(true) and restartTimer must not be called after dispose.
		this.timer = null;
	}

	private void restartTimer () {
		this.timer.reset();
		this.timer.setDelay((long)RandomUtil.inRange(SantaManager.timing));
		this.timer.start();
	}

	public void setEnabled (boolean value) {
		// This is a no-op when unchanged, so repeated enables don't re-place characters or restart
		// the timer.
		if (this.enabled == value) return;

		this.enabled = value;

		// Disabling only stops the timer; walkers already out are disposed by the listener when
		// their next event arrives.
		if (!value) {
			if (this.timer.isRunning()) {
				this.timer.stop();
			}
			return;
		}

		LocationInfo info = this.landscape.getLandscape().getStageModel().getLocation().getInfo();
		this.primaryName = "claus";
		if (info.isCis()) {
			this.primaryName = "moroz";
			this.secondaryName = "claus";
		}

		showCharacter(0);
		// The timer starts only when a secondary name exists and no secondary character is already
		// out.
		if (this.secondaryName != null && characters.get(1) == null) {
			restartTimer();
		}
	}

	public ParticleSpriteLayer createCharacter (int index) {
		ManFactory factory = this.landscape.getWalkerFactory();
		
		ParticleSpriteLayer actorLayer = (ParticleSpriteLayer) factory.createByName("moroz");
		actorLayer.isExiting = false;

		String appName = "moroz";
		// This picks dance and moroz when the slot is 0 with primary moroz, or 1 with another
		// primary; otherwise it picks toast and claus. For example, primary claus at index 0 gives
		// false == true, which is false, so claus.
		if (ObjectUtil.equal(this.primaryName, appName) == (index == 0)) {
			actorLayer.setBodyType(Gentleman.danceStateId);
		} else {
			actorLayer.setBodyType(Gentleman.toastStateId);
			appName = "claus";
		}

		ArrayList<String> nameList = new ArrayList<>();
		// Builds three path part names: appName, a dash, and formatNumber of 1, 2 and 3.
		for (int i = 0; i < 3; i++) {
			String name = appName + "-" + StringUtil.Companion.formatNumber(i+1);
			nameList.add(name);
		}

		actorLayer.pathParts = nameList.toArray(new String[nameList.size()]);
		actorLayer.context.host = this.landscape.getLandscape();
		actorLayer.updateScale2();
		actorLayer.events.add(this.listener);
		
		return actorLayer;
	}

	private void placeCharacter (int index, Gentleman actorLayer) {
		
		RandomZone street = this.landscape.randomStreet();
		// When forced visible, the first straight street is always used instead of a random one.
		if (SeasonalDecorVisibility.forceVisible) {
			street = this.landscape.getLandscape().streets.get(this.landscape.getLandscape().straightStreetIndices.get(0));
		}
		
		actorLayer.setSpot(this.landscape.createStreetPath(street));
		actorLayer.globalToLocal(new WalkTask(actorLayer, street));
	}
}
