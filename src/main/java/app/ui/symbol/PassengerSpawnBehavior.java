/*
 * Makes a vehicle stop at lane placements. doStart subscribes to the vehicle's stop events and
 * state signal and sets a first stop target. Each stop event starts a 2 to 10 s timer, and when it
 * runs out doTick picks a new target and restarts movement. A state index of 2 cancels the
 * behaviour, and doFinish unsubscribes and drops the vehicle.
 */
package app.ui.symbol;

import java.util.List;

import app.landscape.actors.Placement;
import app.scene.state.IndexedState;

import lib.core.FloatRange;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class PassengerSpawnBehavior extends VehicleBehavior {
	private static final FloatRange spawnDelayRange = new FloatRange(2000, 10000);

	/**
	 * Milliseconds left until the next target is picked, or -1 when idle.
	 */
	private float spawnTimer;
	private EventListener stopListener = new EventListener<Event>() {
		public void onEvent(Event event) {
			spawnTimer = (float)(PassengerSpawnBehavior.spawnDelayRange.random());
		}
	};
	private EventListener stateListener = (EventListener<Event>)(e)-> {
		IndexedState s = (IndexedState)e;
		if (s.getIndex() == 2) {
			cancel();
		}
	};

	public PassengerSpawnBehavior(Vehicle vehicle) {
		super(vehicle);
	}

	private void spawnPassenger() {
		Placement stop = pickRandomStop();
		vehicle.setStopTarget(stop);
		vehicle.resetMoving();
	}

	/**
	 * Returns null, meaning no stop, with probability 0.8; otherwise it returns a uniformly random
	 * entry of the current lane's effects list, which must not be empty.
	 */
	private Placement pickRandomStop() {
		if (Math.random() < 0.8) {
			return null;
		}

		List<Placement> stops = vehicle.currentLane.effects;
		if (stops == null) {
			return null;
		}

		Placement stop = stops.get((int)(Math.random() * stops.size()));

		return stop;
	}

	@Override
	protected void doFinish() {
		// The listeners are removed before vehicle is nulled, because removing them needs the
		// reference.
		this.vehicle.stateSignal.remove(stateListener);
		this.vehicle.eventDispatcher.remove(stopListener);
		this.vehicle = null;
	}

	@Override
	protected void doStart() {
		this.vehicle.stateSignal.add(stateListener);
		this.vehicle.eventDispatcher.add(stopListener);

		Placement stop = pickRandomStop();
		vehicle.setStopTarget(stop);
		vehicle.resetMoving();
	}

	@Override
	protected void doTick(long time) {
		if (spawnTimer == -1) {
			return;
		}

		spawnTimer -= time;
		if (spawnTimer < 0) {
			spawnTimer = -1;
			spawnPassenger();
		}
	}
}
