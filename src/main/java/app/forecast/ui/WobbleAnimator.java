package app.forecast.ui;

import rs.lib.gl.view.ButtonView;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Ticker;

/**
 * Rotates a button on a 3000 ms cycle timed by a ticker: the first 20% of each cycle moves it and
 * the rest keeps it upright. stop() unsubscribes from ticks and resets the rotation.
 */
public class WobbleAnimator {
	private ButtonView view;
	private long elapsed = 0L;
	private Ticker clock;
	
	public WobbleAnimator(Ticker clock, ButtonView view) {
		this.view = view;
		this.clock = clock;
	}
	
	private EventListener layoutListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			// Runs once on the first stage add, centring the pivot so rotation turns around the
			// middle.
			view.getStageAddedSignal().remove(this);
			view.doLayout();
			view.setPivotX(view.getWidth()/2f);
			view.setPivotY(view.getHeight()/2f);
		}
	};
	
	private EventListener tickListener = new EventListener<Event>() {

		
		@Override
		public void onEvent(Event event) {
			if(view.getStageRef() == null) return;
			elapsed += clock.delta;
			// elapsed 7500 gives phase 0.5, so the button is upright, and cycle count 2.
			float phase = (elapsed % 3000) / 3000.0f;
			float ampAngle = 15;
			float freq = 20;
			long count = (long) (elapsed / 3000.0f);
			if(phase <= 0.2f) {
				double angle;
				// every tenth cycle spins a full turn instead of wobbling
				if(count % 10 == 9) {
					angle = phase/0.2f * 4 * 90;
				} else {
					// Sine wobble of up to 15 degrees either way, its argument running from 0 to
					// 20 radians across the window.
					angle = ampAngle * Math.sin(freq*(phase / 0.2f));
				}
				float rads = (float) (angle * Math.PI / 180);
				view.setRotation(rads);
            } else {
				view.setRotation(0f);
            }
		}
	};


	public void stop() {
		clock.onTick.remove(tickListener);
		view.setRotation(0f);
	}

	public void start() {
		view.getStageAddedSignal().add(layoutListener);
		clock.onTick.add(tickListener);
	}
}
