/*
 * Plays the bridge scene's ambient sound: wind, birds, pond, crickets and a looping brook. All of
 * them share one sound context built on the stage's sound manager, with its own timer queue. Each
 * update re-reads the stage model into that context, then updates the controllers in turn. The
 * expected order is construct, set playing, then start, which subscribes to stage changes and runs
 * a first update. Dispose comes last: it unsubscribes and releases the wind controller and the
 * context.
 */
package app.landscape.bridge;

import app.render.sound.LoopEffect;
import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.appdata.DynamicWindModel;

import rs.lib.mp.event.DataEvent;
import app.render.sound.EffectSource;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.TimerQueue;

import yo.lib.sound.BirdMultiSoundController1;
import yo.lib.sound.CricketSoundController;
import yo.lib.sound.PondSoundController;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;

public class BridgeSoundController {
	private CricketSoundController cricketController;
	private PondSoundController pondController;
	
	private WindSoundController windController;
	private BirdMultiSoundController1 birdController;
	private YoStageModel landscapeStage;
	private UniversalSoundContext soundContext;
	private LoopEffect brookSound;
	
	/**
	 * Any whole-stage or weather change refreshes the sounds, and so does any change that carries
	 * a time delta; other changes are ignored. The event is cast without checks and must carry
	 * StageChanges data.
	 */
	private EventListener<Event> updateListener = (e) -> {
		DataEvent data = (DataEvent)e;
		StageChanges stageChanges = (StageChanges)data.data;
		if (stageChanges.all || stageChanges.weather) {
			updateSounds();
			return;
		}

		if (stageChanges.delta != null) {
			updateSounds();
		}

	};

	public BridgeSoundController(YoStageModel landscapeStage, DynamicWindModel weather) {
		this.landscapeStage = landscapeStage;
		EffectSource soundManager = landscapeStage.soundManager;

		this.soundContext = new UniversalSoundContext(soundManager, landscapeStage);
		this.soundContext.timerQueue = new TimerQueue();

		this.windController = new WindSoundController(soundContext, weather);
		this.birdController = new BirdMultiSoundController1(soundContext);
		this.pondController = new PondSoundController(soundContext);
		this.cricketController = new CricketSoundController(soundContext);

		this.brookSound = new LoopEffect(soundManager, "yolib/brook_loop_1.ogg");
		// The brook plays on channel 1.
		this.brookSound.channel = 1;
		this.soundContext.add(brookSound);

		
	}
	
	private void updateSounds() {
		UniversalSoundContext sc = this.soundContext;
		
		// Reads first so the brook check and every controller below see the current temperature
		// and weather.
		sc.readStageModel();
		
		windController.update();
		
		{
			// the brook only goes silent at known temperatures of -2 and below
			float v = sc.tem;
			v = Float.isNaN(v) || v > -2 ? 1 : Float.NaN;
			boolean b = !Float.isNaN(v);
			brookSound.setPlay(b);
			if(b) {
				brookSound.setVolume(1);
				// With v fixed at 1 the rate comes to 0.2 * 1 * 4 = 0.8.
				brookSound.setRate(0.2f * v * 4);
			}
		}
		
		birdController.update();
		pondController.update();
		cricketController.update();
	}

	/**
	 * Afterwards soundContext is null, so setPlaying must not be called again.
	 */
	public void dispose() {
		this.landscapeStage.changeEvents.remove(this.updateListener);
		windController.dispose();
		windController = null;
		soundContext.dispose();
		soundContext = null;
	}

	public void start () {
		this.landscapeStage.changeEvents.add(this.updateListener);
		updateSounds();
	}

	public void setPlaying(boolean value) {
		soundContext.setPlay(value);
	}

}
