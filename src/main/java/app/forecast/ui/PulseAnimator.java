/*
 * Makes a button pulse in size on a 4000 ms cycle timed by a ticker. start() waits for the button
 * to join a stage to centre its pivot and subscribes to ticks; stop() unsubscribes from ticks.
 */
package app.forecast.ui;

import rs.lib.gl.view.ButtonView;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Ticker;

public class PulseAnimator {
	private ButtonView target;
	private long elapsed = 0L;
	private Ticker clock;
	private Rectangle scaleTween = null;
	
	public PulseAnimator(Ticker clock, ButtonView target) {
		this.target = target;
		this.clock = clock;
	}
	
	private EventListener initListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			// Runs once on the first stage add: centres alignment, lays out, then sets the pivot
			// to the middle so scaling grows from the centre.
			target.setAlignment(2);
			target.getLabel().setAlignment(2);
			target.getStageAddedSignal().remove(this);
			target.doLayout();
			target.setPivotX(target.getWidth() / 2f);
			target.setPivotY(target.getHeight() / 2f);
		}
	};
	
	private EventListener updateListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			// Skips ticks while off stage; the first tick with nonzero width records the button's
			// bounds.
			if(target.getStageRef() == null) return;
			if(scaleTween == null) {
				if(target.getWidth() == 0) return;
				scaleTween = new Rectangle();
				scaleTween.setX(target.getX());
				scaleTween.setY(target.getY());
				scaleTween.setWidth(target.getWidth());
				scaleTween.setHeight(target.getHeight());
			}
			elapsed += clock.delta;
			// Phase is the position in the 4000 ms cycle; elapsed 5200 gives 1200 / 4000 = 0.3.
			float phase = (elapsed % 4000) / 4000.0f;
			float scaleScale = 0.2f;
			float scaleT = 1f;
			// grow, hold, then shrink back within each cycle
			float easing;
			// Cosine easing rises from 0 at phase 0 to 1 at phase 0.3, holds until 0.35, then
			// falls to about 0.013 by the end of the cycle.
			if(phase < 0.3f) {
				easing = (float)(0.5 + Math.cos(Math.PI * (1 + phase/0.3f)) / 2);
			} else if(phase < 0.35f) {
				easing = 1f;
			} else {
				easing = 1f - (float)(0.5 + Math.cos(Math.PI * (1 + (phase - 0.35f)/0.7f)) / 2);
			}
			// Scale is 1 plus 0.2 times easing, so it runs between 1 and 1.2.
			float scale = 1f + (scaleT + scaleScale - scaleT) * easing;
			target.setScaleX(scale);
			target.setScaleY(scale);
		}
		
	};


	public void stop() {
		clock.onTick.remove(updateListener);
		target.setRotation(0f);
	}

	public void start() {
		target.getStageAddedSignal().add(initListener);
		clock.onTick.add(updateListener);
	}
}
