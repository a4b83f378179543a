/*
 * Fakes a rotation of a display object about its vertical axis by scaling it horizontally: an
 * angle of 0 gives scale 1, 90 gives 0 and 180 gives -1, a mirrored copy. A 30 fps Timer moves
 * currentAngle toward the target chosen by rotateToMin or rotateToMax at a fixed speed, stops once
 * it arrives, and rebuilds the target's local matrix on each tick. The tick listener is added in
 * the constructor and removed only by stopTicking.
 */
package app.landscape.room;

import lib.base.math.MatrixOps;
import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.display.MatrixUtil;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

// Rotates a display object between minAngle and maxAngle by scaling it horizontally.
// Rotate by calling rotateToMin() or rotateToMax().
// Call stopTicking() when the object is no longer needed.

public final class RotationController {
    
    private DisplayObject target;
    private float speed = 540f; // degrees per second
    private float currentAngle;
    private float targetAngle;
    private float minAngle;
    private float maxAngle = 180f;
    private Point location;
    private Point offset = new Point();
    /**
     * Mode 1 scales about the object's origin; mode 2 scales about x equal to the measured width,
     * so the right edge stays in place. Other values leave the matrix unchanged.
     */
    private int mode = 1;
    /**
     * 1/30 s truncates to a 33 ms interval.
     */
    private Timer ticker = new Timer((long)((1/30f) * 1000));
    
    private EventListener<Event> onFrame = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			onTick();
			
		}
	};
    

    public RotationController(DisplayObject dob) {
        // Without an object nothing is drawn until setTarget supplies one, because applyTransform
        // returns early.
        if (dob != null)    {
            this.replaceTarget(dob);
        }
        Timer tmFrame = this.ticker;
        tmFrame.getOnTick().add(this.onFrame);
    }

    public RotationController() {
        this(null);
    }
    
    // Rebuilds the local matrix of the target from the current angle
    private final void applyTransform() {
        DisplayObject dob = target;
        if (dob == null) {
            return;
        }
        float[] matrix = dob.getLocalMatrix();
        float f;
        float f2;
        switch (mode) {
            case 1:
                MatrixOps.identity(matrix);
                MatrixOps.translate(matrix, 0f, 0f);
                // For example, at 45 degrees the scale is -(45 - 90) / 90 = 0.5, which is half
                // width.
                MatrixOps.scale(matrix, -(this.currentAngle - 90f) / 90f, 1f);
                // Moves the scaled object back to its saved position, minus the pivot.
                f = location.getX() - dob.getPivotX();
                f2 = location.getY() - dob.getPivotY();
                MatrixOps.translate(matrix, f, f2);
                break;
            case 2:
                MatrixOps.identity(matrix);
                MatrixOps.translate(matrix, -offset.getX(), 0f);
                MatrixOps.scale(matrix, -(this.currentAngle - 90f) / 90f, 1f);
                f = location.getX() + offset.getX() - dob.getPivotX();
                f2 = location.getY() - dob.getPivotY();
                MatrixOps.translate(matrix, f, f2);
                break;
        }
        dob.invalidateTransform();
    }

    
    public final void setMaxAngle(float maxAngle) {
        if (this.maxAngle == maxAngle) {
            return;
        }
        this.maxAngle = maxAngle;
        applyTransform();
    }
    

    public final void stopTicking() {
        Timer tmFrame = this.ticker;
        tmFrame.getOnTick().remove(this.onFrame);
        tmFrame = this.ticker;
        tmFrame.stop();
    }
    
    public final void rotateToMax() {
        // When the angle is already at or past max there is nothing to animate, so the timer is
        // not started.
        if (this.currentAngle >= this.maxAngle) {
            return;
        }
        this.targetAngle = this.maxAngle;
        Timer tmFrame = this.ticker;
        tmFrame.start();
    }
    
    public final void onTick() {
        Timer tmFrame = this.ticker;
        float f = (float) tmFrame.getDelta();
        // The delta is taken as milliseconds: a 33 ms tick at 540 degrees per second moves about
        // 17.8 degrees, so going from 0 to 180 takes eleven ticks.
        f = (f * this.speed) / 1000f;
        float f2 = this.targetAngle;
        if (f2 > this.currentAngle) {
            this.currentAngle += f;
            // An overshoot is clamped to the target and the timer is stopped, so the angle never
            // passes the target.
            if (this.currentAngle > f2) {
                tmFrame = this.ticker;
                tmFrame.stop();
                this.currentAngle = this.targetAngle;
            }
        } else {
            if (f2 < this.currentAngle) {
                this.currentAngle -= f;
                if (this.currentAngle < f2) {
                    tmFrame = this.ticker;
                    tmFrame.stop();
                    this.currentAngle = this.targetAngle;
                }
            } else {
                tmFrame = this.ticker;
                tmFrame.stop();
            }
        }
        applyTransform();
    }
    
    private void replaceTarget(DisplayObject dob) {
        if (target != null && target == dob) {
            return;
        }
        // Before the switch, the old target gets back the position and size that were saved when
        // it was taken over.
        if (target != null) {
            target.setX(location.getX());
            target.setY(location.getY());
            DisplayUtil displayUtil = DisplayUtil.instance;
            displayUtil.setWidth(target, this.offset.getX());
            displayUtil = DisplayUtil.instance;
            displayUtil.setHeight(target, this.offset.getY());
        }
        this.target = dob;
        // The new target starts from a fresh local matrix, and its position and measured bounds
        // are saved into location and offset for applyTransform.
        dob.setLocalMatrix(MatrixUtil.instance.create());
        this.location = new Point(dob.getX(), dob.getY());
        DisplayUtil displayUtil2 = DisplayUtil.instance;
        displayUtil2.measureBounds(dob, this.offset);
    }
   

    public final void setMode(int mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        applyTransform();
    }

    
    public final void setTarget(DisplayObject value) {
        DisplayObject dob = target;
        if (dob != null && dob == value) {
            return;
        }
        this.replaceTarget(value);
        applyTransform();
    }

    
    /**
     * Starts or stops the timer directly, without changing targetAngle.
     */
    public final void setTicking(boolean value) {
        ticker.setRunning(value);
    }
    

    public final void rotateToMin() {
        if (this.currentAngle <= this.minAngle) {
            return;
        }
        this.targetAngle = this.minAngle;
        Timer tmFrame = this.ticker;
        tmFrame.start();
    }
    

    public final void setSpeed(float degreesPerSecond) {
        this.speed = degreesPerSecond;
    }
}
