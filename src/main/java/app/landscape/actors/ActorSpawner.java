/*
 * Keeps street vehicle actors coming through the day. A ThrottledTicker on the stage ticker fires
 * onRefresh, which spawns one actor and restarts the timer, with the rate taken from an hour-based
 * target count. attach fills in missing actors, starts the timer and subscribes to stage changes,
 * so a moment change restarts the timer; dispose undoes both and drops the timer. setModel must
 * come before any spawn, since actors come from the StreetActorFactory. Special bunny vehicles
 * appear on a notable date and spawn again when one reports state index 2.
 */
package app.landscape.actors;

import java.util.ArrayList;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.scene.state.IndexedState;
import app.scene.state.CarSprite;
import app.ui.symbol.FordBunnySymbol;
import app.ui.symbol.PassengerSpawnBehavior;
import app.ui.symbol.Vehicle;
import app.ui.symbol.VehicleLayout;
import core.util.StepTable;
import core.util.HourStep;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Ticker;
import yo.lib.model.location.moment.MomentModelDelta;

public class ActorSpawner {
	private StreetActorFactory model;
	/**
	 * Only a delta that flags a moment change restarts the timer; a null delta is ignored.
	 */
	private final EventListener onMomentChanged = event -> {
        MomentModelDelta d = ((StageChanges) ((DataEvent) event).data).delta;
        if (d != null) {
            if (d.moment) {
                restartTimer();
            }
        }
    };
	private final EventListener onRefresh = event -> {
        spawnActor(true);
        restartTimer();
    };
	/**
	 * Added to each special symbol; when it reports index 2, another special is spawned at a
	 * random location.
	 */
	private EventListener onStateChanged = event -> {
        IndexedState state = (IndexedState)event;
        int index = state.getIndex();
        if (index == 2) spawnSpecial(true);
    };
	private ThrottledTicker timer;
	private StreetLife landscape;
	private ArrayList<CarSprite> actors = new ArrayList();

	public ActorSpawner(StreetLife landscape) {
	    this.landscape = landscape;
        Ticker ticker = landscape.getStageModel().ticker;
        timer = new ThrottledTicker(ticker);
        timer.signal.add(this.onRefresh);
	}

	private CarSprite createActor() {
	    return model.createActor();
    }

    /**
     * Zero while vehicles are disabled; otherwise the count from countByHour for the local real
     * hour of the stage moment.
     */
    private int targetCount() {
	    if (!StreetLife.vehiclesEnabled)
            return 0;
        YoStageModel stageModel = this.landscape.getStageModel();
        float moment = stageModel.moment.getLocalRealHour();
	    return countByHour.lookup(moment);
    }

    private void updateTimer() {
	    timer.setLevel(actors.size());
    }

    /**
     * Runs only when the timer duration is -1. A target at or below the current count makes the
     * loop create nothing; new actors go into a local list, are placed without a random location
     * and are then reset to moving.
     */
    private void spawnMissing() {
	    boolean needsRefresh = timer.duration == -1;
	    if (!needsRefresh) return;
        int targetCount = targetCount();
        int count = targetCount - actors.size();
	    ArrayList<CarSprite> actors = new ArrayList<>();
	    for(int i = 0; i < count; i++) {
	        CarSprite actor = createActor();
	        actor.randomiseLocation(false);
	        actors.add(actor);
        }
        int n = actors.size();
	    for(int i = 0; i < n; i++) {
	        CarSprite actor = actors.get(i);
	        actor.resetMoving();
        }

        YoStageModel stageModel = landscape.getStageModel();
        // Notable date 4 on an active stage adds one special vehicle.
        boolean isBirthday = stageModel.model.day.isNotableDate(4);
        if (isBirthday && stageModel.isActive()) {
	        spawnSpecial(false);
        }
    }

	/**
	 * Speed is fixed at 15000 and the rate follows the target count, so the spawn pace changes
	 * with the hour.
	 */
	private void restartTimer() {
	    if (!StreetLife.vehiclesEnabled)
            return;
	    int level = targetCount();
	    float hoursPerSecond = 15000;
	    timer.setSpeed(hoursPerSecond);
	    timer.setRate(level);
	    timer.refresh();
	}

    public void dispose() {
        landscape.getStageModel().changeEvents.remove(this.onMomentChanged);
        this.timer.signal.remove(this.onRefresh);
        this.timer.stopTimer();
        this.timer = null;
    }

    public void removeActor(CarSprite actor) {
	    // The actor must be in the list: indexOf returns -1 otherwise and remove(-1) throws.
	    int index = this.actors.indexOf(actor);
	    this.actors.remove(index);
	    this.updateTimer();
    }

    public void attach() {
        this.spawnMissing();

        this.restartTimer();
        this.landscape.getStageModel().changeEvents.add(this.onMomentChanged);
    }

    private void spawnSpecial(boolean randomLocation) {
        FordBunnySymbol symbol = new FordBunnySymbol(this.landscape);
        symbol.ensureTravelLength();
        SpawnConfig config = symbol.pickRandomLane();
        // One time in four the lane is swapped for a seat of the first layout street: seat 1 only
        // when the layout has exactly two seats and a second coin flip passes, otherwise seat 0.
        if (Math.random() < 0.25) {
            int f = this.landscape.layoutStreetIndices.get(0);
            VehicleLayout fordLayout = (VehicleLayout) this.landscape.items.get(f);
            boolean frontSeat = fordLayout.seats.length == 2 && !(Math.random() < 0.5);
            config = fordLayout.seats[frontSeat?1:0];
        }
        symbol.randomiseLocation(randomLocation, config);
        symbol.stateSignal.add(this.onStateChanged);
        symbol.globalToLocal(new PassengerSpawnBehavior(symbol));
    }

	public void addActor(CarSprite actor) {
	    this.actors.add(actor);
	    this.updateTimer();
	}

	public void spawnActor(boolean randomiseLocation) {
        CarSprite actor = this.createActor();
        activateActor(randomiseLocation, actor);
    }

    public void activateActor(boolean randomiseLocation, CarSprite actor) {
        actor.randomiseLocation(randomiseLocation);
        actor.globalToLocal(new PassengerSpawnBehavior((Vehicle) actor));
    }

    public void setModel(StreetActorFactory model) {
        this.model = model;
    }

    public StreetActorFactory getModel() {
        return model;
    }

    private static final StepTable<Integer> countByHour = new StepTable<Integer>(new HourStep[]{
            new HourStep(0, 1),
            new HourStep(7, 2),
            new HourStep(9, 4),
            new HourStep(11, 3),
            new HourStep(19, 5),
            new HourStep(21, 4),
            new HourStep(22, 3),
            new HourStep(23, 2),
    });

}
