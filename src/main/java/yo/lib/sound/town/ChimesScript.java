/*
 * Plays one hour chime sequence paced by its host's ticker. An optional melody plays first, then
 * strikeCount strikes spaced strikeDelay apart, after which the script finishes and leaves the
 * ticker. The host sets the public fields before calling start.
 */
package yo.lib.sound.town;

import lib.core.script.Script;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class ChimesScript extends Script {

    private static final float DEFAULT_STRIKE_DELAY = 3000;
    private static final String STRIKE_SOUND_NAME = "chimes_1_hour";

    private EventListener tickerTick = new EventListener<Event>() {

        @Override
        public void onEvent(Event event) {
            // Both countdowns shrink by the ticker delta, so melodyMs and strikeDelay are in the
            // same units as that delta.
            float dt = myHost.getTicker().delta;
            if (myMelodyTimer != 0f) {
                myMelodyTimer -= dt;
                if (myMelodyTimer <= 0) {
                    // Leftover negative time is dropped; the strike countdown restarts at the full
                    // delay.
                    myMelodyTimer = 0.0f;
                    myStrikeTimer = strikeDelay;
                }
            }
            else if (myStrikeTimer != 0f) {
                myStrikeTimer -= dt;
                if (myStrikeTimer <= 0f) {
                    // With strikeCount 3 and no melody, doStart plays strike 1, later expiries
                    // play strikes 2 and 3, and on the fourth expiry the index is 4, above 3, so
                    // the script finishes.
                    myStrikeIndex++;
                    myStrikeTimer = strikeDelay;
                    if (myStrikeIndex > strikeCount) {
                        myStrikeTimer = 0f;
                        finish();
                    }
                    else {
                        myHost.startSound(STRIKE_SOUND_NAME);
                    }
                }
            }
        }
    };
    private TownClockSoundController myHost;
    private int myStrikeIndex = 0;

    public int strikeCount = 1;
    public String melodyName = null;
    public float melodyMs = 0;

    private float myMelodyTimer = 0;

    public float strikeDelay = DEFAULT_STRIKE_DELAY;

    private float myStrikeTimer = 0;

    public ChimesScript(TownClockSoundController controller) {
        myHost = controller;
    }

    @Override
    protected void doFinish() {
        myHost.getTicker().onTick.remove(tickerTick);
    }

    @Override
    protected void doStart() {
        // With a melody, the first strike comes melodyMs plus strikeDelay after start, e.g. 2000 +
        // 3000; without one, strike 1 sounds at once.
        if (melodyName != null) {
            myMelodyTimer = melodyMs;
            myHost.startSound(melodyName);
        } else {
            myStrikeTimer = strikeDelay;
            myStrikeIndex++;
            myHost.startSound(STRIKE_SOUND_NAME);
        }
        myHost.getTicker().onTick.add(tickerTick);
    }
}
