/*
 * Drives the station scene's sounds from the stage model. A shared sound context with its own
 * timer queue feeds ambient, wind (leaf sounds off), bird and cricket controllers. After start,
 * stage changes make the context re-read the model and then the wind, bird and cricket controllers
 * update in that order. Sun elevation is cached so that frequent astro-only changes cause work
 * only when the sun actually moved.
 */
package yo.lib.sound.station;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.appdata.DynamicWindModel;

import rs.lib.mp.event.DataEvent;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.TimerQueue;

import yo.lib.sound.BirdMultiSoundController1;
import yo.lib.sound.CricketSoundController;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;

public class StationSoundController {
    private YoStageModel myStageModel;
    private UniversalSoundContext mySoundContext;

    private StationAmbientSoundController myAmbientController;
    private WindSoundController myWindController;
    private BirdMultiSoundController1 myBirdMultiController;
    private CricketSoundController myCricketController;

    /**
     * Starts as NaN, which never equals a real elevation, so the first astro-only change after
     * construction always refreshes.
     */
    private double myCurrentSunElevation = Float.NaN;

    public StationSoundController(YoStageModel stageModel, DynamicWindModel wind) {
        myStageModel = stageModel;

        mySoundContext = new UniversalSoundContext(stageModel.soundManager, myStageModel);
        mySoundContext.timerQueue = new TimerQueue();
        myAmbientController = new StationAmbientSoundController(mySoundContext);

        myWindController = new WindSoundController(mySoundContext, wind);
        myWindController.leavesSupport = false;

        myBirdMultiController = new BirdMultiSoundController1(mySoundContext);
        myCricketController = new CricketSoundController(mySoundContext);
    }

    /**
     * The context is re-read before any controller updates, so each update runs after the context
     * has read the current stage model; the ambient controller is not updated here.
     */
    private void reflectModel() {
        mySoundContext.readStageModel();
        myWindController.update();
        myBirdMultiController.update();
        myCricketController.update();
    }

    /**
     * Removing the listener first keeps stage events from reaching the fields nulled below; the
     * context is disposed after the controllers that were built on it.
     */
    public void dispose() {
        myStageModel.changeEvents.remove(onStageModelChange);

        myAmbientController.dispose();
        myAmbientController = null;

        myWindController.dispose();
        myWindController = null;

        mySoundContext.dispose();
        mySoundContext = null;
    }

    public void setPlay(boolean play) {
        mySoundContext.setPlay(play);
    }

    /**
     * Registers for stage changes and then refreshes once, so the sounds match the model before
     * any change arrives.
     */
    public void start() {
        myStageModel.changeEvents.add(onStageModelChange);
        reflectModel();
    }

    private EventListener onStageModelChange = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            StageChanges changes = (StageChanges)((DataEvent)e).data;

            // Full or weather changes always refresh and re-sync the cached elevation. An astro
            // delta refreshes only if the elevation differs from the cached one, e.g. 5.0 to 5.2
            // refreshes, 5.2 to 5.2 is ignored.
            if (changes.all || changes.weather) {
                myCurrentSunElevation = myStageModel.model.astro.sunMoonState.sunPosition.elevation;
                reflectModel();
            }
            else if(changes.delta != null && changes.delta.astro) {
                final double sunElevation = myStageModel.model.astro.sunMoonState.sunPosition.elevation;
                if (myCurrentSunElevation != sunElevation) {
                    myCurrentSunElevation = sunElevation;
                    reflectModel();
                }
            }
        }
    };
}
