/*
 * Runs a man's visit to a seat. Starting marks the seat occupied; unless finished is already true,
 * the man stands for 250 ms before sitting. Sitting places him at the seat and arms pose and blink
 * timers. The pose timer and the bad-weather timer each reset the pose, which arms a 200 ms fade.
 * The fade sets a pending finish, which runs once the man has a parent. Finishing unsubscribes,
 * notifies the street listener unless cancelled, and frees the seat.
 */
package app.street.seats;

import app.core.time.StageChanges;
import app.creature2.ManAccessories;
import app.creature2.ManCreature;
import app.creature2.ManScriptBase;
import lib.core.FloatRange;
import rs.lib.Kicker;
import rs.lib.mp.event.DataEvent;
import rs.lib.gl.armature.ArmatureContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.RandomUtil;

public class SeatWalkTask extends ManScriptBase {

	public boolean finished = false;
	private Seat seat;
	/**
	 * Each timer holds the remaining milliseconds, or -1 when idle; doTick counts them down and
	 * fires each one once it drops below zero.
	 */
	private long sitTimer = -1;
	private long poseTimer = -1;
	private long updateTimer = -1;
	private long faceTimer = -1;
	private static final FloatRange shortDelay = new FloatRange(10000,  60000);
	/**
	 * Same range as shortDelay: 10 to 60 seconds.
	 */
	private static final FloatRange longDelay = new FloatRange(10000,  60000);
	private static final FloatRange blinkDelay = new FloatRange(5000,  20000);
	private static final FloatRange fadeDelay = new FloatRange(200, 200);
	private SeatingStreet street;
	private boolean finishPending = false;
	private float doneTimer = -1;

	private EventListener manListener = (EventListener<Event>) (event) -> {
			StageChanges changes = (StageChanges)((DataEvent)event).data;
			if (changes.all || changes.weather) {
				updateSitting();
			}
	};
	
	public SeatWalkTask(SeatingStreet street, Seat seat) {
		super(seat.man);
		this.seat = seat;
		this.street = street;
	}

	private void showFace() {
		ManAccessories body = man.getBody2();
		if (!body.newspaperShown) {
			body.setNewspaper(false);
		}
	}
	
	private void markDone() {
		finishPending = true;
	}
	
	private void resetPose() {
		if (faceTimer != -1) {
			faceTimer = -1;
		}
		man.setWorldY(0);
		man.getBody2().selectArmature("Front");
		// The fade delay is fixed at 200 ms, after which the task is marked done.
		doneTimer = RandomUtil.random(fadeDelay);
	}
	
	@Override
	protected void doCancel() {
		resetPose();
	}

	@Override
	protected void doFinish() {
		man.getModel().changeEvents.remove(manListener);
		if (!isCancelled() && street.listener != null) {
			street.listener.onSeatAssigned(seat, man);
		}
		street.standUp(seat);
	}

	@Override
	protected void doStart() {
		seat.occupied = true;
		getMan().getModel().changeEvents.add(manListener);
		
		if (finished) {
			sitDown();
			return;
		}
		
		stand();
	}

	private void sitDown() {
		ManCreature man = getMan();
		// The man reads a newspaper half of the time.
		man.getBody2().setNewspaper(Math.random() < .5);
		man.setWorldX(seat.getOffset());
			
		Kicker kicker = man.getMapper();
		
		// Seated at the screen y seatOffset, at the depth seatSpeed.
		man.setWorldY(kicker.unmapY(street.seatOffset, street.seatSpeed));
		man.setPosition(street.seatSpeed);
		man.setState(4);
		poseTimer = RandomUtil.longInRange(longDelay);
		faceTimer = RandomUtil.longInRange(blinkDelay);
		updateSitting();
	}
	
	private void stand() {
		ArmatureContainer body = getMan().getBody2();
		body.selectArmature("Front");
		body.getArmature().getAnimation().gotoAndStop("default");
		
		sitTimer = 250;
	}

	@Override
	protected void doTick(long ms) {
		if (sitTimer != -1) {
			sitTimer -= ms;
			if (sitTimer < 0) {
				sitTimer = -1;
				sitDown();
			}
		}
		
		if (poseTimer != -1) {
			poseTimer -= ms;
			if (poseTimer < 0) {
				poseTimer = -1;
				resetPose();
			}
		}
		
		if (updateTimer != -1) {
			updateTimer -= ms;
			if (updateTimer < 0) {
				updateTimer = -1;
				resetPose();
			}
		}
		
		if (doneTimer != -1) {
			doneTimer -= ms;
			if (doneTimer < 0) {
				doneTimer = -1;
				markDone();
			}
		}
		
		if (faceTimer != -1) {
			faceTimer -= ms;
			if (faceTimer < 0) {
				faceTimer = RandomUtil.longInRange(blinkDelay);
				showFace();
			}
		}
		
		// The finish waits until the man is attached to a parent.
		if (finishPending && (man.parent != null)) {
			finishPending = false;
			finish();
		}	
	}
	
	private void updateSitting() {
		boolean canSit = street.canSit();
		// Nothing changes if the state already matches: sitting is allowed and no timer runs, or
		// it is not allowed and a timer is running.
		if (canSit == (updateTimer == -1)) {
			return;
		}
		if (canSit) {
			updateTimer = -1;
		}
		else {
			// In bad weather the man gets up after 10 to 60 seconds, unless sitting becomes
			// allowed again before then.
			updateTimer = RandomUtil.longInRange(shortDelay);
		}
	}

}
