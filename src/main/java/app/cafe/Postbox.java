/*
 * Clickable postbox whose flag swings between lowered and raised. A click flips the state, plays a
 * panned switch sound and sets a new target angle. A tick listener steps the flag toward that
 * angle, snaps it on arrival and unsubscribes itself. Colours of body, flag and optional snow are
 * refreshed from the stage model on attach and on light changes. doAttach must run before a click
 * or tick, because it finds the nodes.
 */
package app.cafe;

import app.core.time.StageChanges;
import app.render.sound.SnortEffect;
import app.render.gl.AppMotionEvent;
import rs.lib.gl.control.ClickHandler;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;

/**
 * postbox
 */
public class Postbox extends LandscapePart {
	private DisplayObject bodyNode;
	private DisplayObject snowNode;
	private DisplayObject flagNode;
	/**
	 * The target is 0 when flipped and -π/2 otherwise. The swing listener is then re-evaluated
	 * against the flag's current angle.
	 */
	private ClickHandler.Listener clickListener = new ClickHandler.Listener() {
        @Override
        public void onClick (AppMotionEvent e) {
            Postbox.this.playSwitchSound();
            Postbox.this.flipped = !Postbox.this.flipped;
            Postbox.this.targetAngle = Postbox.this.flipped ? 0 : (float)(-Math.PI / 2);
            Postbox.this.updateSwingListener();
        }
    };

    private EventListener<Event> tickListener = new EventListener<Event>() {
        @Override
        public void onEvent (Event event) {
            // At π/1000 per unit of ticker delta, a quarter turn of π/2 takes 500 units.
            long dt = Postbox.this.stageModel.ticker.delta;
            float delta = Postbox.this.swingSpeed * dt;
            // The step is negated when the target lies below the current angle, so the flag always
            // moves toward the target.
            if (Postbox.this.targetAngle < Postbox.this.flagNode.getRotation()) delta = -delta;
            boolean up = delta > 0;
            boolean overTarget = Postbox.this.flagNode.getRotation() + delta > Postbox.this.targetAngle;
            // Going up, the step passes the target when the sum exceeds it. Going down, it passes
            // when the sum does not. Either way the flag snaps to the target and stops ticking.
            // Example: at rotation -0.01 with target 0 and step 0.0314, the step overshoots, so
            // the flag snaps to 0.
            if (up == overTarget) {
                Postbox.this.flagNode.setRotation(Postbox.this.targetAngle);
				Postbox.this.stageModel.ticker.onTick.remove(Postbox.this.tickListener);
                Postbox.this.swinging = false;
            } else {
                Postbox.this.flagNode.setRotation(Postbox.this.flagNode.getRotation() + delta);
            }
        }
    };

    private float[] transform = VectorUtils.Companion.create();
    private boolean flipped = false;
    private float targetAngle = 0;
    private boolean swinging = false;
    /**
     * Radians per unit of ticker delta.
     */
    private float swingSpeed = (float)(Math.PI / 1000d);
    /**
     * Reused point at local x 0, converted to global coordinates to pan the click sound.
     */
    private Point anchor2 = new Point();
    private ClickHandler touchGroup = new ClickHandler();

    public Postbox (String name, float widthMeters) {
        super(name);
        this.widthMeters = widthMeters;
    }

    /**
     * Stays silent when the stage has no sound effect provider.
     */
    private void playSwitchSound(){
    	LandscapeView view = this.getView();
        SnortEffect anyMat = this.getYostage().getSnortEffect();
        if (anyMat == null) return;

        SnortEffect.SoundEffect e = anyMat.getSound("yolib/" + "light_switch_1");
        this.anchor2.setX(0);
        Point p = this.getContainer().localToGlobal(this.anchor2);
        // Maps the postbox's global x to a pan from -1 at the left edge to 1 at the right.
        // Example: x 300 in a 1200 wide view gives 300/1200*2-1 = -0.5. The result is then clamped
        // to -1..1.
        e.pan = Math.min(1, Math.max(-1, p.getX() / this.getLandscape().getViewWidth() * 2 - 1));
        e.volume = Math.min(1, Math.max(0, 0.2f));
        e.play();
    }

    private void updateSnow () {
        this.stageModel.fillColor(this.transform, this.widthMeters);
        this.bodyNode.setColorTransform(this.transform);
        this.flagNode.setColorTransform(this.transform);
        DisplayObject dob = this.snowNode;
        if (dob != null) {
        	this.stageModel.fillColorForType(this.transform, this.widthMeters, "snow");
            dob.setColorTransform(this.transform);
        }
    }

    private void updateSwingListener () {
        // swinging tracks whether the flag is away from its target; nothing changes when that
        // state is already recorded.
        boolean value = this.flagNode.getRotation() != this.targetAngle;
        if (this.swinging == value) return;
        this.swinging = value;
        if (!value) {
			this.stageModel.ticker.onTick.remove(this.tickListener);
		}
		this.stageModel.ticker.onTick.add(this.tickListener);
    }

    @Override
    protected void doDetach () {
        // The tick listener is removed only while a swing is in progress.
        if (this.swinging) {
			this.stageModel.ticker.onTick.remove(this.tickListener);
		}
        this.touchGroup.detach();
    }

    @Override
    protected void doAttach () {
        this.bodyNode = this.getContainer().findDob("body");
        this.snowNode = null;
        // The snow node is optional; updateSnow skips it when it is not found.
        this.snowNode = this.getContainer().findDob("snow");
        this.flagNode = this.getContainer().findDob("flag");
        // The flag starts lowered at -π/2, the angle the unflipped state swings back to.
        this.flagNode.setRotation((float)(-Math.PI / 2));
        this.updateSnow();
        this.getContainer().setTouchChildren(true);
        this.touchGroup.attach(this.getContainer(), this.clickListener);
    }

	@Override
    protected void onUpdate (StageChanges delta) {
        if (delta.all || delta.light) {
            this.updateSnow();
        }
	}
}
