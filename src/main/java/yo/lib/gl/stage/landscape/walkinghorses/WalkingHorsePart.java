/*
 * Controls one horse sprite and its scripted moves. doStart creates the sound controller, the
 * scale, the hit area, two timers and the click handler. doAttach puts the sprite in the
 * container, starts the sound and schedules a timed walk-out. Clicks play sounds and count
 * presses, leading to a hold and then a jump, and finished scripts chain back into wandering. On
 * each redraw the sprite's x is checked against the settings bounds: past an open entrance the
 * parent removes the horse, and at a closed edge it turns.
 */
package yo.lib.gl.stage.landscape.walkinghorses;

import app.horse.HorseSprite;
import app.horse.script.HorseHeadDownScript;
import app.horse.script.HorseHoldScript;
import app.horse.script.HorseJumpScript;
import app.horse.script.HorseTurnScript;
import app.horse.script.HorseWalkScript;
import app.horse.script.HorseWanderScript;
import app.core.time.StageChanges;
import engine.core.Log2;
import app.render.gl.AppMotionEvent;
import app.render.gl.FrameAnimation;
import lib.core.script.Script;
import lib.core.script.SequenceScript;
import rs.lib.gl.control.ClickHandler;
import rs.lib.gl.control.TargetAndAnchor;
import rs.lib.mp.Debug;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.sound.HorseSoundController;

public class WalkingHorsePart extends LandscapePart {
	/**
	 * When Debug is enabled and the settings have a left entrance, walkIn starts from the left
	 * with a fixed 500-unit walk.
	 */
	public static Boolean forceWalkIn = false;

	private WalkingHorsesPart parentPart;
	private WalkingHorseSettings settings;
	private HorseSprite horse;
	private int colorTint = 0xffffff;
	private float scale = 1;
	private Timer walkTimer;
	private Timer resetPressTimer;
	private int pressCount = 0;
	private HorseJumpScript walkTask;
	private HorseTurnScript idleTask;
	private ClickHandler animator = new ClickHandler();
	private int disposeCount = 0;
	
	private HorseSoundController soundController;
	private ClickHandler.Listener soundListener = new ClickHandler.Listener() {
		
		@Override
		public void onClick(AppMotionEvent e) {
			String url = null;
			// A value of 0 snorts, or neighs with a 5% chance; 1 moos; any other value passes a
			// null url to startSound.
			if (horse.updateTransform() == 0) {
				url = Math.random() < 0.05 ? RandomUtil.randomItem(HorseSoundController.NEIGH) : RandomUtil.randomItem(HorseSoundController.SNORT);
			}
			else if (horse.updateTransform() == 1) {
				url = RandomUtil.randomItem(HorseSoundController.MOO);
			}
			soundController.startSound(url);
			// Restarting the 5000 ms timer on every click means pressCount resets only after 5 s
			// with no clicks.
			resetPressTimer.reset();
			resetPressTimer.start();
			pressCount++;
			// Example with no jump running: the first click holds the pose for 8000 ms and then
			// wanders, the second does nothing more, and a third within 5 s jumps. During a jump,
			// every click calls startIdleWalk, which asks for another jump.
			if (pressCount <= 2 && walkTask == null) {
				if (pressCount == 1){
					HorseHoldScript task = new HorseHoldScript(horse);
					task.targetState = 3;
					task.duration = 8000;
					task.onFinishSignal.add(updateListener);
					horse.globalToLocal(task);
				}
				return;
			}
			startIdleWalk();
		}
	};
	
	private EventListener<Event> updateListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			Script task = ((Script.ScriptEvent) e).script;
			if (task.isCancelled()) return;
			startWander();
		}
	};

	private EventListener<Event> walkFinishedListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			Script task = ((Script.ScriptEvent) e).script;
			if (task.isCancelled()) return;
			// Clearing walkTask and pressCount lets the next clicks begin the hold-and-jump cycle
			// again, and the walk-out timer that startIdleWalk stopped is scheduled again here.
			walkTask = null;
			pressCount = 0;
			startWander();
			scheduleNextWalk();
		}
	};
	
	private EventListener timerListener = e -> { walkOut(); };

	private EventListener resetPressListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			pressCount = 0;
		}
	};

	private EventListener walkCheckListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event event) {
			// Edge checks are skipped while a jump or turn runs, so startIdle is not restarted on
			// every redraw in the middle of a turn.
			if (walkTask != null) return;
			if (idleTask != null) return;
			float w = horse.scale * 50;
			// Example for direction 1 with horse.scale 2, view scale 2 and minX 0: with a left
			// entrance, m = (0 - 50) * 2 = -100 and the horse leaves at x <= -100. Without one, w
			// = 100 and it turns once x - 100 < 0, that is x < 100.
			if (horse.getDirection() == 1) {
				if (settings.hasLeftEntrance) {
					float m = (settings.minX - horse.scale * 50/2) * getViewScale();
					if (horse.getX() <= m) {
						leaveLandscape();
						return;
					}
				}
				else if (horse.getX() - w < settings.minX * getViewScale()) {
					startIdle();
					return;
				}
			}
			else {
				if (settings.hasRightEntrance) {
					float m = (settings.maxX + horse.scale * 50/2) * getViewScale();
					if (horse.getX() >= m) {
						leaveLandscape();
						return;
					}
				}
				else if (horse.getX() + w > settings.maxX * getViewScale()) {
					startIdle();
					return;
				}
			}
		}
	};
	
	private EventListener<Event> idleFinishedListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			Script task = ((Script.ScriptEvent) e).script;
			if (task.isCancelled()) return;
			idleTask = null;
			startWander();
		}
	};

	// temporaries
	private Point tempPoint = new Point();
	
	public WalkingHorsePart(WalkingHorsesPart parent, WalkingHorseSettings settings, int sex, FrameAnimation[] animations, String name) {
		this(parent, settings, sex, animations, name, null);
	}
	
	public WalkingHorsePart(WalkingHorsesPart parent, WalkingHorseSettings settings, int sex, FrameAnimation[] animations, String name, String displayObjectId) {
		super(name, displayObjectId);
		this.parentPart = parent;
		this.settings = settings;
		transformDeltaX(1000);
		this.horse = new HorseSprite(sex, animations);
		this.horse.name = "horse";
	}

	private void initialize() {
		// A sprite that already has a parent was added by an earlier attach, so it is not added
		// twice.
		if (this.isHorseReady()) return;
		// On weekends, a horse whose updateTransform value is 0 gets the 0xbf9260 tint, which
		// updateGround applies together with the ground colour.
		this.colorTint = this.horse.updateTransform() == 0 && this.getStageModel().getDay().isWeekend() ? 0xbf9260 : 0xffffff;
		TargetAndAnchor renderer = this.createRenderer();
		renderer.add(this.horse);
		this.horse.getRedrawSignal().add(this.walkCheckListener);
		this.updateGround();
	}
	
	private void leaveLandscape() {
		this.parentPart.onHorseFinished(this);
	}
	
	private boolean isHorseReady() {
		return this.horse.parent != null;
	}
	
	private void startIdleWalk() {
		// A jump already in progress is asked to jump again rather than replaced.
		HorseJumpScript task = this.walkTask;
		if (task != null) {
			task.requestJump();
			return;
		}
		task = new HorseJumpScript(this.horse);
		task.targetState = 3;
		this.horse.getMeasuredWidth();
		task.setPeakHeight(this.horse.getMeasuredWidth());
		task.onFinishSignal.add(this.walkFinishedListener);
		this.walkTask = task;
		this.horse.globalToLocal(task);
		// The walk-out timer is stopped for the jump, and walkFinishedListener schedules it again.
		this.walkTimer.stop();
	}
	
	// 1 leads to the left edge, 2 to the right edge
	private int pickEntrance() {
		return Math.random() < 0.5 ? 1 : 2;
	}
	
	public void setName(String name) {
	}
	
	private void removeHorse() {
		if (!this.isHorseReady()) return;
		this.horse.getRedrawSignal().remove(this.walkCheckListener);
		if (this.horse.isDisposed()) {
			throw new RuntimeException("Horse is already disposed");
		}
		this.getContainer().removeChild(this.horse);
	}
	
	private void scheduleNextWalk() {
		// randomInt(10, 15) whole minutes are turned into seconds: 12 gives 720 s, so walkOut runs
		// after 720000 ms.
		float minutes = RandomUtil.randomInt(10, 15) * 60;
		this.walkTimer.setDelay((long)(minutes * 1000));
		this.walkTimer.reset();
		this.walkTimer.start();
	}
	
	private void startIdle() {
		Script task = this.idleTask;
		// The old turn is cancelled so that its finish listener returns early and does not start a
		// second wander.
		if (task != null) {
			task.cancel();
		}
		task = new HorseTurnScript(this.horse);
		this.idleTask = (HorseTurnScript)task;
		this.idleTask.onFinishSignal.add(this.idleFinishedListener);
		this.horse.globalToLocal(this.idleTask);
	}
	
	private void refresh() {
		this.updateIdle();
		this.updateGround();
	}
	
	private void updateIdle() {
		if (this.isWalkingDisabled()) {
			if (!this.isHorseReady()) return;
			this.walkOut();
		}
	}
	
	private boolean isWalkingDisabled() {
		return false;
	}
	
	private void updateGround() {
		float[] matrix = VectorUtils.create();
		this.getStageModel().fillColorWithTint(matrix, this.getPivotY(), "ground", this.colorTint);
		this.horse.setColorTransform(matrix);
	}
	
	public void startWander() {
		HorseWanderScript task = new HorseWanderScript(this.horse);
		this.horse.globalToLocal(task);
	}
	
	protected TargetAndAnchor createRenderer() {
		TargetAndAnchor result = new TargetAndAnchor();
		result.target = this.getContainer();
		return result;
	}
	
	public void setVolume(float volume) {
		this.scale = volume;
	}
	
	@Override
	protected void doAttach() {
		this.initialize();
		this.horse.setPlay(this.isPlay());
		this.soundController.setPlay(this.isPlay());
		this.soundController.start();
		this.scheduleNextWalk();
	}
	
	@Override
	protected void doDetach() {
		this.walkTimer.stop();
		this.removeHorse();
	}
	
	@Override
	protected void doPlay(boolean isPlaying) {
		this.horse.setPlay(isPlaying);
		this.soundController.setPlay(isPlaying);
		
		// Pausing stops the walk-out timer. Resuming starts a fresh random delay, but only while
		// attached and not jumping.
		if (!isPlaying) {
			this.walkTimer.stop();
		} else {
			if (this.isHorseReady() && this.walkTask == null) {
				this.scheduleNextWalk();
			}
		}
	}

	@Override
	protected void onUpdate(StageChanges changes) {
		// A day change refreshes both idle state and ground colour; a light change alone only
		// recolours.
		if (changes.all || changes.day) {
			this.refresh();
			return;
		}
		if (changes.light) {
			this.updateGround();
		}
	}
	
	public WalkingHorseSettings getSettings() {
		return this.settings;
	}
	
	public HorseSprite getHorse() {
		return this.horse;
	}
	
	public void setTint(int value) {
		this.colorTint = value;
	}
	
	public void placeAtRandomX() {
		if (this.horse == null) return;
		// Example with minX 0 and maxX 500: state 1 picks x in 250..500 and state 2 picks x in
		// 0..250, and either is then multiplied by the view scale.
		boolean left = Math.random() < 0.5;
		this.horse.setState(left ? 1 : 2);
		this.horse.headDown = true;
		float x;
		if (left) {
			x = (this.settings.minX + (this.settings.maxX - this.settings.minX) / 2);
			x = RandomUtil.randomFloat(x, this.settings.maxX);
		}
		else {
			x = RandomUtil.randomFloat(this.settings.minX, this.settings.minX + (this.settings.maxX - this.settings.minX) / 2);
		}
		this.horse.setX(x * this.getViewScale());
	}
	
	void walkIn() {
		int targetX;
		// No left entrance gives 1, both entrances give a random pick, and only a left entrance
		// gives 2. With 1 the horse starts at the right side and walks left; with 2 it starts at
		// the left side and walks right.
		if (!settings.hasLeftEntrance) targetX = 1;
		else
		if (settings.hasRightEntrance) targetX = this.pickEntrance();
		else
			targetX = 2;
		if (targetX == 0) {
			Log2.logWarning("WalkingHorsePart.walkIn(), no entrance");
			return;
		}
		float delta = (float)(Math.random() * 100);
		if (Debug.enabled && WalkingHorsePart.forceWalkIn && this.settings.hasLeftEntrance) {
			delta = 500;
			targetX = 2;
		}
		this.horse.setState(targetX);
		float x;
		float walkX;
		if (targetX == 2) {
			this.tempPoint.setXY(0, 0);
			this.getLandscape().localToGlobal(this.tempPoint, this.tempPoint);
			this.getContainer().globalToLocal(this.tempPoint, this.tempPoint);
			float edgeX = this.tempPoint.getX();
			// Starts 25 units outside the landscape's left edge, but no further out than 25 units
			// past minX. Example with view scale 2, minX 0 and edgeX -10: max(-50, -60) = -50, and
			// a delta of 40 gives walkX = 80 - 50 = 30.
			x = Math.max((this.settings.minX - 25) * this.getViewScale(), edgeX - this.getViewScale() * 25);
			walkX = delta * this.getViewScale() + x;
		}
		else {
			// Same mapping for the landscape's right edge, with the start capped at 25 units past
			// maxX.
			this.tempPoint.setXY(this.getLandscape().getWidth(), 0);
			this.getLandscape().localToGlobal(this.tempPoint, this.tempPoint);
			this.getContainer().globalToLocal(this.tempPoint, this.tempPoint);
			float edgeX = this.tempPoint.getX();
			x = Math.min((this.settings.maxX + 25) * this.getViewScale(), edgeX + this.getViewScale() * 25);
			walkX = x - delta * this.getViewScale();
		}
		this.horse.setWorldX(x);
		this.horse.headDown = false;
		
		SequenceScript condition = new SequenceScript();
		HorseWalkScript script = new HorseWalkScript(this.horse);
		script.setTargetX(walkX);
		condition.add(script);
		condition.add(new HorseWanderScript(this.horse));
		this.horse.globalToLocal(condition);
		this.scheduleNextWalk();
	}
	
	public void walkOut() {
		int to = settings.hasLeftEntrance ? (settings.hasRightEntrance ? this.pickEntrance() : 1) : (settings.hasRightEntrance ? 2 : 0);
		if (to == 0) {
			Log2.logWarning("WalkingHorsePart.walkOut(), no entrance");
			return;
		}
		SequenceScript condition = new SequenceScript();
		HorseHeadDownScript script = new HorseHeadDownScript(this.horse);
		script.targetState = 4;
		condition.add(script);
		HorseWalkScript walkScript = new HorseWalkScript(this.horse);
		// The target lies one unit, before view scaling, beyond the leave threshold in
		// walkCheckListener, so reaching it makes the horse leave. With horse.scale 2 and maxX 500
		// it is 500 + 50 + 1 = 551.
		float x = to == 1 ? settings.minX - horse.scale * 50/2 - 1 : settings.maxX + horse.scale * 50/2 + 1;
		walkScript.setTargetX(x * this.getViewScale());
		condition.add(walkScript);
		this.horse.globalToLocal(walkScript);
	}
	
	@Override
	protected void doDispose() {
		this.disposeCount++;
		// Listeners and the sound controller exist only after doStart, so they are
		// released only when started.
		if (this.started) {
			try {
				// If detaching the click handler throws, the state is logged and the method
				// returns without releasing the sound controller, the timers or the sprite.
				this.animator.detach();
			}
			catch (Exception e) {
				Log2.logDebug("myIsStarted=" + this.started + ", myResetPressCountTimer=" + this.resetPressTimer + ", myDisposeCount=" + this.disposeCount);
				return;
			}
			this.soundController.dispose();
			this.soundController = null;
			this.walkTimer.getOnTick().remove(this.timerListener);
			
			this.resetPressTimer.getOnTick().remove(this.resetPressListener);
		}
		this.horse.dispose();
	}
	
	@Override
	protected void doStart() {
		this.soundController = new HorseSoundController(this.getSoundManager(), this.horse.updateTransform());
		this.soundController.providePan = () -> {
			// Maps x from 0..view width onto -1..1, so an x at half the width gives 0.
			return this.horse.getX() / this.getView().getWidth() * 2 - 1;
		};
		this.horse.setUniformScale(this.scale * this.getViewScale());
		
		this.horse.scale = this.getViewScale();
		float w = this.horse.scale * 50;
		float h = this.horse.scale * 50;
		// The hit area is a square of 50 * view scale centred on the origin; view scale 2 gives
		// 100 by 100 starting at (-50, -50).
		this.horse.setHitArea(new Rectangle(-w/ 2, -h / 2, w, h));
		
		// The 1000 ms delay is replaced by scheduleNextWalk, the only place that starts this
		// timer.
		this.walkTimer = new Timer(1000, 1);
		this.walkTimer.getOnTick().add(this.timerListener);
		
		this.resetPressTimer = new Timer(5000, 1);
		this.resetPressTimer.getOnTick().add(this.resetPressListener);
		this.animator.attach(this.horse, this.soundListener);
		this.horse.setInteractive(true);
	}
}
