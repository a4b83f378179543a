/*
 * Moves a flag's display object from the host's start level down to its end level at fallSpeed
 * units per second, scaled by the view scale. It listens to the stage ticker until the end level
 * is reached, then unsubscribes.
 */
package app.landscape.flag;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class TimedDecay {
	private final CountryFlagSprite host;
	private boolean running;
	private static float fallSpeed = 50;
	private float level = 0;
	
	public TimedDecay(CountryFlagSprite sprite) {
		host = sprite;
	}
	
	private void stop() {
		running = false;
		host.getStageModel().ticker.onTick.remove(tickListener);
	}
	
	public void start() {
		running = true;
		host.getStageModel().ticker.onTick.add(tickListener);
		level = host.getStartLevel();
		host.getFlag().setY(host.getStartLevel());
	}
	
	private EventListener<Event> tickListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			float k = host.getStageModel().ticker.delta / 1000f;				// дельта времени
			boolean close = false;
			DisplayObject flag = host.getFlag();
			k = k * fallSpeed * host.getViewScale();
			// At a 20 ms tick and view scale 1 the level drops by 0.02*50 = 1; overshoot is
			// clamped to the end level, which also ends the animation.
			level -= k;
			if (level < host.getEndLevel()) {
				level = host.getEndLevel();
				close = true;
			}
			flag.setY(level);
			if (close) stop();
		}
	};
	
	public void dispose() {
		if (running) stop();
	}
}
