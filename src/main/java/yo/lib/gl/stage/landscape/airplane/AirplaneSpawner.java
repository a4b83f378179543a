/*
 * Spawns airplanes over the landscape on a timer that is re-armed with a random delay, and tracks
 * the live ones so they can be dropped when play pauses. doAttach builds a TimerScript on the
 * stage ticker that first fires after 1000; each firing spawns a plane and restarts the timer with
 * a fresh delay from intervalRange. Each Airplane gets a random height, width, side and slight
 * tilt, and is inserted into the landscape sorted by width. It leaves the list through
 * onAirplaneDisposed. resetInterval and onPause dereference the timer, so they need doAttach to
 * have run and doDetach not to have run since.
 */
package yo.lib.gl.stage.landscape.airplane;

import java.util.ArrayList;

import lib.core.FloatRange;
import engine.core.Log2;
import lib.core.script.TimerScript;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.gl.actor.ActorLink;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.time.Ticker;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;

public class AirplaneSpawner extends LandscapePart {
	/**
	 * Bounds for the random delay that resetInterval gives the timer between spawns.
	 */
	private static final FloatRange DEFAULT_INTERVAL_RANGE = new FloatRange(5000.0F, 480000.0F);
	protected TimerScript timer;
	public FloatRange yRange;
	public FloatRange widthRange;
	public float altitudeRange;
	public float altitudeFactor;
	public int color;
	private ArrayList<Airplane> airplanes;
	protected FloatRange intervalRange = null;

	public AirplaneSpawner() {
		this.yRange = new FloatRange(500.0F, 850.0F);
		this.widthRange = new FloatRange(400.0F, 2500.0F);

		this.altitudeRange = 1000.0F;
		this.altitudeFactor = 0.5F;
		this.color = 12627081;
		this.airplanes = new ArrayList<>();
		this.intervalRange = DEFAULT_INTERVAL_RANGE;
	}

	protected void resetInterval() {
		// Cancelling a running timer first lets a call made mid-countdown restart it with the new
		// delay.
		if (this.timer.isRunning()) {
			this.timer.cancel();
		}
		long delay = RandomUtil.longInRange(this.intervalRange);
		this.timer.setDelay(delay);
		this.timer.start();
	}

	public void spawnAirplane() {
		// yRange is scaled by the view scale, e.g. 600 at scale 2 puts the plane at y 1200.
		float factor = RandomUtil.inRange(this.yRange);

		float y = factor * getViewScale();

		DisplayObjectContainer dob = (DisplayObjectContainer)getYostage().getTextures().aircraftClip.getSpriteTree().createDob("AirplaneMc");

		Airplane airplane = new Airplane(getView(), dob);
		airplane.setColor(this.color);
		airplane.altitudeRange = this.altitudeRange;
		airplane.altitudeFactor = this.altitudeFactor;
		airplane.width = RandomUtil.inRange(this.widthRange);
		// Scale is altitudeRange / width × altitudeFactor: width 1000 gives 0.5 and width 2500
		// gives 0.2, so wider planes are drawn smaller.
		airplane.setUniformScale(airplane.altitudeRange / airplane.width * airplane.altitudeFactor);

		airplane.autoSize();

		// Starting speed only; Airplane's first frame multiplies it into a higher target speed.
		airplane.speed = (getViewScale() * 0.07F);

		airplane.setRotation(0.0F);
		if (Math.random() < 0.3D) {
			// In 30% of spawns the plane gets a random tilt of -5 to 5 degrees, converted to
			// radians.
			airplane.setRotation((float) (RandomUtil.between(-5.0F, 5.0F) * 3.141592653589793D / 180.0D));
		}

		airplane.setState(Math.random() < 0.5D ? 1 : 2);
		// Direction 2 starts half its width left of x 0 and flies right; direction 1 starts half
		// its width past the right edge and flies left.
		airplane.setWorldX(airplane.getDirection() == 2 ? -airplane.getMeasuredWidth() / 2.0F : getLandscape().getViewWidth() + airplane.getMeasuredWidth() / 2.0F);
		airplane.setWorldY(y);

		DisplayObjectContainer containerForAdd = getContainer();
		getLandscape().insertSorted(containerForAdd, airplane, airplane.width);
		// The disposal listener is attached before the plane joins the list, so onAirplaneDisposed
		// can always take it back out.
		airplane.getEventSignal().add(this.onAirplaneDisposed);
		this.airplanes.add(airplane);
	}

	@Override
	protected void doPlay(boolean play) {
		if (play) onResume();
		else onPause();
	}

	protected void onResume() {
		resetInterval();
	}

	protected void onPause() {
		if (this.timer.isRunning()) {
			this.timer.cancel();
		}

		// n is captured first and each pass disposes the current last entry, so passes reach
		// different planes only as onAirplaneDisposed removes disposed ones from the list.
		int n = this.airplanes.size();
		for (int i = 0; i < n; i++) {
			((LandscapeWeatherLayer)this.airplanes.get(this.airplanes.size() - 1)).dispose();
		}
	}

	@Override
	protected void doDetach() {
		this.timer.onFinishSignal.remove(this.timerListener);
		this.timer = null;
	}

	@Override
	protected void doAttach() {
		Ticker ticker = getStageModel().ticker;
		this.timer = new TimerScript(1000L);
		this.timer.setTicker(ticker);
		this.timer.onFinishSignal.add(this.timerListener);
		this.timer.setPlay(true);
	}

	@Override
	protected boolean isPathMatch(String name) {
		if (ObjectUtil.equals(name, "spawnAirplane")) {
			spawnAirplane();
			return true;
		}
		return false;
	}

	private EventListener<Event> timerListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// Ignores a finish signal from a cancelled timer; otherwise it spawns and re-arms.
			if (timer.isCancelled()) return;
			spawnAirplane();
			resetInterval();
		}
	};

	private EventListener<Event> onAirplaneDisposed = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// The event is read as an ActorLink whose actor is the disposed plane; it is
			// unsubscribed, then removed from the list, and an unknown plane only logs a warning.
			TweenedDisplayObject airplane = (LandscapeWeatherLayer)((ActorLink)e).actor;
			airplane.getEventSignal().remove(onAirplaneDisposed);
			int index = airplanes.indexOf(airplane);
			if (index == -1) {
				Log2.warn("plane not found");
				return;
			}
			airplanes.remove(index);
		}
	};
}
