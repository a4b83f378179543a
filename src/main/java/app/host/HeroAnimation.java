/*
 * Plays a one-shot text animation on a text field added to the given container. start colors the
 * text, centers it horizontally, sets its vertical pivot from the anchor and hooks an update
 * listener to a Timer. Each tick turns elapsed time into progress, fades the text in over the
 * first 20 percent and out after 40 percent, firing halfwaySignal once, and scales it linearly
 * from startScale to endScale, times 0.35, at startX and startY. Past the duration, progress
 * clamps to 1 and finish stops the timer, removes the text and dispatches completedSignal; a later
 * start adds the text back.
 */
package app.host;

import rs.lib.mp.event.Signal;
import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.ControllerEvents;
import rs.lib.mp.time.Timer;

public class HeroAnimation {
	public Signal completedSignal;
	public Signal halfwaySignal;
	public int color;
	public float alpha;
	private Timer ticker;
	public float startY;
	public float startX;
	private long startTime;
	private long durationMs;
	private float progress;
	private float startScale;
	private float endScale;
	private long baseTime;
	private boolean finished;
	private DisplayObjectContainer container;
	private TextField hero;
	private boolean heroRemoved;
	/**
	 * Chosen with setAnchor and read in start to place the vertical pivot at the middle, top or
	 * bottom of the text.
	 */
	public static int ANCHOR_CENTER = 0;
	public static int ANCHOR_START = 1;
	public static int ANCHOR_END = 2;
	private int anchor;
	
	public HeroAnimation(ControllerEvents events, DisplayObjectContainer container) {
		completedSignal = new Signal();
		halfwaySignal = new Signal();
		color = 0xffffff;
		alpha = 1;
		startX = 200;
		startY = 200;
		durationMs = 1000;
		startScale = 1;
		endScale = 2;
		anchor = ANCHOR_CENTER;
		this.container = container;
		ticker = new Timer(16);
		
		FontStyle stage = events.getStage();
		hero = new TextField(stage);
		hero.setInteractive(false);
		hero.name = "hero";
		hero.align = 0;
		// Kept hidden until the first tick, so it never shows with start-up alpha and scale.
		hero.setVisible3(false);
		hero.setLayer(2);
		hero.setText("This is a test");
		container.addChild(hero);
	}
	
    private void finish() {
    	ticker.getOnTick().remove(updateListener);
    	ticker.stop();
    	if (!hero.isDisposed()) {
    		container.removeChild(hero);
    		heroRemoved = true;
    	}
    	
    	completedSignal.dispatch(null);
	}

	private EventListener updateListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			hero.setVisible3(true);
			long startTime_ = startTime;

             startTime = System.currentTimeMillis();
             // Example with a 1000 ms duration: at 100 ms progress is 0.1 and the fade factor is
             // 0.5; at 300 ms it is 1; at 700 ms it is 1 - 0.3 / 0.6 = 0.5.
             progress = (float)(startTime - baseTime) / durationMs;
             if (progress > 1) {
            	 progress = 1;
            	 // finish runs inside the tick and the rest of the tick still applies progress 1,
            	 // so the removed text ends at alpha 0 and full end scale.
            	 finish();
             }

             // Fade in over the first 20%, fade out after 40%
             float a = 1;
             if (progress < 0.2f) {
            	 a = 1 - (0.2f- progress) / 0.2f;
             }
             else if (progress > 0.4f) {
            	// finished only records that halfwaySignal has fired; start resets it.
            	if (!finished) {
            		finished = true;
            		halfwaySignal.dispatch(null);
            	}
            	a = 1 - (progress - 0.4f) / 0.6f;
             }

             a = Math.max(0, Math.min(1, a));
			 hero.setAlpha(alpha * a);
			 float y = startY;
			 float x = startX;
			 
			 // With the default scales 1 and 2, progress 0.5 gives 1.5, then 0.525 after the 0.35
			 // factor.
			 float s = startScale + (endScale - startScale) * progress;
			 s *= 0.35f;
			 hero.setX(x);
			 hero.setY(y);
			 hero.setScaleX(s);
			 hero.setScaleY(s);
		}
		
	};
	public TextField getHero() {
		return hero;
	}

	public void start() {
		finished = false;
		if (heroRemoved) {
			heroRemoved = false;
			container.addChild(hero);
		}
		// update hero
		 hero.getTextWidth();
		 hero.getTextHeight();
		 hero.setColor(color);
		 hero.setAlpha(alpha);
		 // The horizontal pivot is always the text center; only the vertical pivot follows the
		 // anchor.
		 hero.setPivotX(hero.getTextWidth() / 2);
		 if (anchor == ANCHOR_CENTER) {
			 hero.setPivotY(hero.getTextHeight() / 2);
		 }
		 else if (anchor == ANCHOR_START) {
			 hero.setPivotY(0);
		 }
		 else if (anchor == ANCHOR_END) {
			 hero.setPivotY(hero.getTextHeight());
		 }

         ticker.getOnTick().add(updateListener);

		 startTime = System.currentTimeMillis();
		 // baseTime is the fixed origin for progress; startTime is overwritten on every tick.
		 baseTime = System.currentTimeMillis();
		 ticker.start();
	}

	public void setEndScale(float scale) {
		endScale = scale;
	}

	public void setDuration(long ms) {
		durationMs = ms;
	}
	
	public void setAnchor(int value) {
		anchor = value;
	}

	public void setStartScale(float scale) {
		startScale = scale;
	}

	/** The animation rises as it grows. */
	public static final int MODE_RISE = 1;
	private int mode;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Signal getOnFinish() {
		return completedSignal;
	}

	/**
	 * Returns the existing text field; no new one is created.
	 */
	public TextField createText() {
		return getHero();
	}

	public float getX() {
		return startX;
	}

	public void setX(float x) {
		startX = x;
	}

	public float getY() {
		return startY;
	}

	public void setY(float y) {
		startY = y;
	}
}
