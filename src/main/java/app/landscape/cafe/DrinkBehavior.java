/*
 * Keeps a seated man at a cafe chair. doStart claims the chair, selects the "Sit" armature,
 * subscribes to stage and seat changes and schedules the first sip, while doTick counts down
 * several millisecond timers, each -1 when idle. A sip plays drinkUp, then drinkDown 2 to 4 s
 * later, then books the next drinkUp 5 to 60 s after that. The drinking flag is set at drinkUp and
 * cleared by the armature's "complete" event for drinkDown, so sips never overlap. When the
 * reschedule or wait timer runs out, queueScene builds a route away, but only once no sip is
 * running. doFinish removes the subscriptions and frees the chair.
 */
package app.landscape.cafe;

import dragonBones.Armature;
import dragonBones.animation.Animation;
import dragonBones.events.AnimationEvent;

import java.util.ArrayList;

import lib.core.FloatRange;
import rs.lib.mp.event.DataEvent;

import app.core.time.StageChanges;
import app.creature2.ManCreature;
import app.creature2.ManRouteScript;
import app.creature2.ManScriptBase;
import app.landscape.actors.Placement;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;

/**
 * Сидящий в кафе персонаж периодически пьёт (drinkUp / drinkDown).
 * Глоток возможен, только если в группе стульев заняты хотя бы два места.
 * По истечении таймеров персонаж уходит по маршруту.
 */
public class DrinkBehavior extends ManScriptBase {

	/**
	 * All delays are in milliseconds, the same unit as the timeMs that doTick subtracts; this
	 * range is the pause between one drinkDown and the next drinkUp.
	 */
	private static final FloatRange drinkUpDelayRange = new FloatRange(5000, 60000);
	/**
	 * How long the cup stays raised between drinkUp and drinkDown.
	 */
	private static final FloatRange drinkDownDelayRange = new FloatRange(2000, 4000);
	private static final FloatRange checkDelayRange = new FloatRange(5000, 60000);
	/**
	 * How long the man stays once it is no longer both daytime and comfortable weather.
	 */
	private static final FloatRange waitDelayRange = new FloatRange(2000, 10000);

	/**
	 * Chair in use; its occupant is set to the man in doStart and cleared in doFinish.
	 */
	private CafeChairLocation target;

	/**
	 * Kept so that doFinish can remove the same completeListener that doStart added.
	 */
	private Armature sitArmature;

	private EventListener updateListener = new EventListener<Event>() {
		public void onEvent(Event event) {
			updateWaitTimer();
		}
	};

	/**
	 * Only stage changes flagged as all or weather can alter the comfort test in updateWaitTimer,
	 * so other changes are ignored.
	 */
	private EventListener stateListener = new EventListener<Event>() {
		public void onEvent(Event e) {
			StageChanges m = (StageChanges)((DataEvent)e).data;
			if (!(m.all || m.weather)) return;
			updateWaitTimer();
		}
	};

	/**
	 * Когда анимация drinkDown завершилась, глоток окончен.
	 */
	private EventListener completeListener = new EventListener<Event>() {
		public void onEvent(Event event) {
			AnimationEvent animationEvent = (AnimationEvent)event;
			// Completions of other animations, such as drinkUp, are ignored, so the flag stays set
			// until the cup is lowered.
			if (!drinking) return;
			if (!ObjectUtil.equal(animationEvent.getAnimationName(), "drinkDown")) return;
			drinking = false;
		}
	};

	/**
	 * Each timer holds the milliseconds left, or -1 when stopped; doTick only decrements timers
	 * that are not -1.
	 */
	private long drinkUpTimer = -1;
	private long drinkDownTimer = -1;
	private boolean drinking = false;
	private long drinkCheckTimer = -1;
	private long rescheduleTimer = -1;
	private long waitTimer = -1;
	/**
	 * Set when the man should leave; doTick acts on it only when no sip is running.
	 */
	private boolean needsRequeue = false;

	public DrinkBehavior (ManCreature man, CafeChairLocation target) {
		super(man);
		this.target = target;
	}

	/**
	 * A sip needs a chair group with at least two occupied seats and no sip already running; with
	 * one occupied seat this returns false.
	 */
	private boolean canStartDrinking () {
		ChairGroup chairGroup = target.chairGroup;
		if (chairGroup == null)
			return false;

		if (chairGroup.countOccupied() < 2)
			return false;

		return !drinking;
	}

	/**
	 * Books the next sip right away; drinking stays true until the drinkDown completion event
	 * arrives.
	 */
	private void playDrinkDown () {
		Animation anim = man.getBody2().getArmature().getAnimation();
		anim.setTimeScale(1);
		anim.gotoAndPlay("drinkDown", 1);

		scheduleDrinkUp();
	}

	/**
	 * While a sip is still running, the request only pushes the next drinkUp back by a fresh delay
	 * and does not restart the animation.
	 */
	private void playDrinkUp () {
		if (drinking) {
			scheduleDrinkUp();
			return;
		}
		drinking = true;

		Animation anim = man.getBody2().getArmature().getAnimation();
		anim.setTimeScale(1);
		anim.gotoAndPlay("drinkUp", 1);

		scheduleDrinkDown();
	}

	/**
	 * Asks the traffic controller for a placement reachable from the chair and the path to it,
	 * then passes a ManRouteScript for that path to man.globalToLocal.
	 */
	private void queueScene () {
		CafeChairLocation target = this.target;
		if (target == null) return;

		Placement placement = man.getStreetLife().getTrafficController().chooseRouteFrom(man, target);
		ArrayList<Placement> route = man.getStreetLife().getTrafficController().getPathBetween(target, placement);
		ManRouteScript routeScript = new ManRouteScript(man, route);
		man.globalToLocal(routeScript);
	}

	private void scheduleDrinkDown () {
		drinkDownTimer = (long)RandomUtil.nextInRange(drinkDownDelayRange);
	}

	private void scheduleDrinkUp () {
		drinkUpTimer = (long)RandomUtil.nextInRange(drinkUpDelayRange);
	}

	private void scheduleCheck () {
		drinkCheckTimer = (long)RandomUtil.nextInRange(checkDelayRange);
	}

	/**
	 * Unlike requestDrink, this calls releaseOthers on the chair group before the sip starts.
	 */
	private void tryDrink () {
		if (!canStartDrinking()) return;

		ChairGroup chairGroup = target.chairGroup;
		if (chairGroup == null) return;

		chairGroup.releaseOthers(man);

		playDrinkUp();
	}

	/**
	 * Немедленный глоток, если он сейчас возможен.
	 */
	public void requestDrink () {
		if (!canStartDrinking()) return;

		playDrinkUp();
	}

	/**
	 * The countdown runs only while it is not both daytime and comfortable weather. Only two cases
	 * change it: favourable with the countdown running clears it to -1, and unfavourable with it
	 * stopped starts a 2 to 10 s countdown. A running countdown is never restarted, so repeated
	 * change events do not delay leaving.
	 */
	private void updateWaitTimer () {
		CafeChairLocation target = this.target;
		if (target == null) return;

		boolean stop = target.seats.isDaytimeNow() && target.seats.isComfortableWeather();
		boolean wantWait = waitTimer != -1;
		if (stop == !wantWait) return;

		if (stop) {
			waitTimer = -1;
			return;
		}

		waitTimer = (long)RandomUtil.nextInRange(waitDelayRange);
	}

	@Override
	protected void onRun () {
		queueScene();
	}

	@Override
	protected void doFinish () {
		CafeChairLocation target = this.target;
		if (target != null)
			target.occupant = null;

		sitArmature.removeEventListener("complete", completeListener);
		if (target != null)
			target.seats.changed.remove(updateListener);
		man.landscapeView.getStageModel().changeEvents.remove(stateListener);
		sitArmature = null;

		if (this.myIsCancelled) {
		}
	}

	/**
	 * Claims the chair, freezes the Sit armature on drinkUp, subscribes, then books the first sip;
	 * the seats' delayTimer range sets how long the man stays before leaving.
	 */
	@Override
	protected void doStart () {
		CafeChairLocation target = this.target;
		if (target != null)
			target.occupant = man;

		sitArmature = man.getBody().selectArmature("Sit");
		sitArmature.getAnimation().gotoAndStop("drinkUp");
		sitArmature.addEventListener("complete", completeListener);
		man.getBody().stop2();

		if (target != null)
			rescheduleTimer = (long)RandomUtil.nextInRange(target.seats.delayTimer);

		man.landscapeView.getStageModel().changeEvents.add(stateListener);
		if (target != null)
			target.seats.changed.add(updateListener);

		man.getBody().getArmature().getAnimation().stop();
		scheduleDrinkUp();
	}

	/**
	 * timeMs is the time since the last tick. A timer fires once it drops below zero: drinkUpTimer
	 * 100 with timeMs 150 becomes -50, is reset to -1 and starts a sip.
	 */
	@Override
	protected void doTick (long timeMs) {
		if (drinkUpTimer != -1) {
			drinkUpTimer -= timeMs;
			if (drinkUpTimer < 0) {
				drinkUpTimer = -1;
				playDrinkUp();
			}
		}

		if (drinkDownTimer != -1) {
			drinkDownTimer -= timeMs;
			if (drinkDownTimer < 0) {
				drinkDownTimer = -1;
				playDrinkDown();
			}
		}

		if (drinkCheckTimer != -1) {
			drinkCheckTimer -= timeMs;
			if (drinkCheckTimer < 0) {
				drinkCheckTimer = -1;
				tryDrink();
				scheduleCheck();
			}
		}

		if (rescheduleTimer != -1) {
			rescheduleTimer -= timeMs;
			if (rescheduleTimer < 0) {
				rescheduleTimer = -1;
				needsRequeue = true;
			}
		}

		if (waitTimer != -1) {
			waitTimer -= timeMs;
			if (waitTimer < 0) {
				waitTimer = -1;
				needsRequeue = true;
			}
		}

		// Leaving is held back until the current sip ends, and it needs street life to build the
		// route. needsRequeue is cleared here, so this call happens only once per request.
		if (needsRequeue && !drinking && man.getStreetLife() != null) {
			needsRequeue = false;
			queueScene();
		}
	}
}
