/*
 * Plays town clock chimes in step with the stage's local time. While the moment is live and play
 * is on, a one-second timer checks the whole-minute count and plays the hour, half-hour or
 * quarter-hour sound. The hour goes through a ChimesScript that strikes on the stage ticker. All
 * sounds come from one effect pool at a shared, clamped volume.
 */
package yo.lib.sound.town;

import app.render.sound.EffectSource;
import app.render.sound.SnortEffect;

import app.core.time.YoStageModel;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;
import rs.lib.time.Moment;
import rs.lib.time.Ticker;

public class TownClockSoundController {
    private SnortEffect myPool;
	private Moment myMoment;
    private Ticker myTicker;
    private Timer myLiveTimer;
	/**
	 * Minus one marks that no minute has been seen yet, so the first reading only records the
	 * minute.
	 */
	private long myLastMinuteCount = -1;
	private ChimesScript myChimesScript;

    public float volumeFactor = 1f;
	private boolean myIsPlay = false;
	
	public TownClockSoundController (EffectSource source, YoStageModel stageModel) {
		myMoment = stageModel.moment;
        myTicker = stageModel.ticker;

        myMoment.onChange.add(onMomentChange);

        myLiveTimer = new Timer(1000);

        myPool = new SnortEffect(source);

        validateLiveMode();
	}
	
	private void playHalfHour () {
		startSound("chimes_half_hour");
	}
	
	private void playQuaterHour () {
		startSound("chimes_quarter_hour");
	}
	
	private void reflectLiveTime() {
        // Chimes only when exactly one minute has passed since the last reading; the first reading
        // and larger jumps in time just record the new minute.
        long globalMinute = TimeUtil.toMinutes(myMoment.getLocalTime());
        if (myLastMinuteCount != globalMinute) {
            if (myLastMinuteCount != -1 && (globalMinute - myLastMinuteCount) == 1) {
                int minute = (int)(globalMinute % 60);
                // E.g. minute count 1200 gives minute 0 and hour 20, so playHour(20); 1230 gives
                // minute 30 and the half-hour sound.
                int hour = (int)(globalMinute / 60f % 24);

                if (minute % 60 == 0) {
                    playHour(hour);
                } else if (minute == 30){
                    playHalfHour();
                } else if (minute == 15 || minute == 45) {
                    playQuaterHour();
                }
            }
            myLastMinuteCount = globalMinute;
        }
	}

    private void validateLiveMode() {
        // The timer runs only while the moment is live and playing; the early return keeps
        // liveTick from being added twice.
        boolean liveMode = myMoment.isLive() && myIsPlay;
        if (myLiveTimer.isRunning() == liveMode) return;

        myLiveTimer.setRunning(liveMode);
        if (liveMode) {
            myLiveTimer.getOnTick().add(liveTick);
            // Checks at once, so the minute is recorded right away instead of one tick later.
            reflectLiveTime();
        }
        else {
            myLiveTimer.getOnTick().remove(liveTick);
        }
    }

    private EventListener liveTick = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            reflectLiveTime();
        }
    };

    private EventListener onMomentChange = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            validateLiveMode();
        }
    };

	public void dispose() {
        // Cancels any running hour sequence before the pool it plays through is released.
        if (myChimesScript != null) {
            myChimesScript.cancel();
            myChimesScript = null;
        }

        myPool.dispose();
        myPool = null;

        if (myLiveTimer.isRunning()) {
            myLiveTimer.getOnTick().remove(liveTick);
        }
        myLiveTimer = null;

        myMoment.onChange.remove(onMomentChange);
        myMoment = null;

	}

    public Ticker getTicker() {
        return myTicker;
    }
	
	public void playCuckoo() {
		startSound("cuckoo_chime_1", 1f);
	}

    public void playHour (int hour) {
        if (myChimesScript != null) {
            myChimesScript.cancel();
        }
        myChimesScript = new ChimesScript(this);

        // Maps the 24-hour value to strikes: 0 and 12 give 12, 13 gives 1, 20 gives 8.
        int h12 = hour % 12 == 0 ? 12 : (hour % 12);

        myChimesScript.strikeCount = h12;
        myChimesScript.melodyName = null;

        // Only noon and 20:00 get the melody, which adds 2000 before the first strike.
        if (hour == 12 || hour == 20) {
            myChimesScript.melodyName = "chimes_melody";
            myChimesScript.melodyMs = 2000;
        }

        myChimesScript.start();
        // Copies the current play state, so a sequence started while paused stays paused.
        myChimesScript.setPlay(myIsPlay);
	}

	public void setPlay (boolean play) {
		// Unchanged state returns early, so the pool and script are not told twice.
		if (myIsPlay == play) return;
		
		myIsPlay = play;

        validateLiveMode();

		myPool.setPlay(play);
        if (myChimesScript != null) {
            myChimesScript.setPlay(myIsPlay);
        }
	}

    public void startSound(String soundName) {
        startSound(soundName, 1f);
    }

    public void startSound(String soundName, float volume) {
        SnortEffect.SoundEffect effect = myPool.getSound("yolib/" + soundName);
        effect.loop = 0;
        effect.pan = 0;
        // The request is halved, scaled by volumeFactor and clamped to 0..1: volume 1 with factor
        // 1 gives 0.5, with factor 3 gives 1.
        effect.volume = Math.min(1f, Math.max(0f, volume * 0.5f * volumeFactor));
        effect.play();
}
	
}
