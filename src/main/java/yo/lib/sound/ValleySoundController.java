/*
 * Builds the valley ambience. The wind, bird, cricket and sheep-flock controllers share one
 * UniversalSoundContext that owns its own timer queue, while the town clock takes the sound
 * manager and stage model directly. start subscribes to stage changes and pulls the model once,
 * and each relevant change refreshes the context and updates the four context-based controllers.
 * setPlay and dispose are forwarded to both the context and the clock.
 */
package yo.lib.sound;

import rs.lib.mp.event.DataEvent;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.appdata.DynamicWindModel;

import rs.lib.mp.event.EventListener;
import rs.lib.time.TimerQueue;

import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.sound.town.TownClockSoundController;

public class ValleySoundController {
    private UniversalSoundContext mySoundContext;
    private BirdMultiSoundController1 myBirdMultiController;
    private CricketSoundController myCricketController;
    private TownClockSoundController myClockController;
    private SheepFlockSoundController mySheepFlockController;
	private YoStageModel myStageModel;
	private WindSoundController myWindController;
	/**
	 * Reacts to full changes, weather changes, or deltas that touch astronomy; every other change
	 * is ignored.
	 */
	private EventListener onStageModelChange = (event) -> {
		StageChanges changes = (StageChanges) ((DataEvent) event).data;
		if (changes.all || changes.weather) {
			reflectModel();
		} else {
			MomentModelDelta delta = changes.delta;
			if (delta != null && delta.astro) {
				reflectModel();
			}
		}
	};

    public ValleySoundController(YoStageModel stageModel, DynamicWindModel windModel) {
        this.myStageModel = stageModel;
        this.mySoundContext = new UniversalSoundContext(stageModel.soundManager, stageModel);
        // Created here so the context's setPlay and dispose also cover the controllers that
        // schedule on it.
        this.mySoundContext.timerQueue = new TimerQueue();
        this.myWindController = new WindSoundController(this.mySoundContext, windModel);
        // Disables the leaves option, which defaults to true.
        this.myWindController.leavesSupport = false;
        this.myBirdMultiController = new BirdMultiSoundController1(this.mySoundContext);
        this.myCricketController = new CricketSoundController(this.mySoundContext);
        this.myClockController = new TownClockSoundController(stageModel.soundManager, stageModel);
        // Scales the town clock down to one tenth of its volume.
        this.myClockController.volumeFactor = 0.1f;
        this.mySheepFlockController = new SheepFlockSoundController(this.mySoundContext);
        // Places the sheep flock to one side of the stereo field.
        this.mySheepFlockController.pan = 0.5f;
    }

    private void reflectModel() {
        // The context is refreshed first so each controller's update reads current season, weather
        // and sun values.
        this.mySoundContext.readStageModel();
        this.myWindController.update();
        this.myBirdMultiController.update();
        this.myCricketController.update();
        this.mySheepFlockController.update();
    }

    public void dispose() {
        // The listener is removed before anything is disposed, so no stage change can trigger
        // reflectModel on disposed parts.
        this.myStageModel.changeEvents.remove(this.onStageModelChange);
        this.myClockController.dispose();
        this.myClockController = null;
        this.myWindController.dispose();
        this.myWindController = null;
        this.mySoundContext.dispose();
        this.mySoundContext = null;
    }

    public void setPlay(boolean play) {
        this.mySoundContext.setPlay(play);
        this.myClockController.setPlay(play);
    }

    public void start() {
        // Subscribing before the first reflectModel means a change arriving after start is handled
        // as well.
        this.myStageModel.changeEvents.add(this.onStageModelChange);
        reflectModel();
    }
}
