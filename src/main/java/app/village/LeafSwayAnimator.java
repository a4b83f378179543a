/*
 * Makes the leaf children of one container rock back and forth. The constructor collects every
 * child whose name starts with "leaf" and gives each a random starting phase. It also hooks a
 * 25-step timer that calls swayLeaf on every leaf at each tick. setWindSpeed sets how far each
 * tick advances the phase and how wide the swing is. setPlay starts or stops the timer, and stop
 * also unhooks the listener.
 */
package app.village;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public class LeafSwayAnimator {
    private Timer ticker;
    private float windSpeed = 0.0f;
    private float amplitude = 1.0f;
    private LeafItem[] leaves;
    private EventListener<Event> listener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            for (int i = 0; i < LeafSwayAnimator.this.leaves.length; i++) {
                LeafSwayAnimator.this.swayLeaf(LeafSwayAnimator.this.leaves[i]);
            }
        }
    };

    public LeafSwayAnimator(DisplayObjectContainer dob) {
        this.ticker = new Timer(25);
        this.ticker.getOnTick().add(this.listener);
        int n = dob.getChildren().size();
        List<LeafItem> leavesList = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            DisplayObject child = dob.getChildAt(i);
            // Only names that begin with "leaf" count: "leaf2" is taken, "bigleaf" is not.
            if (child.name.indexOf("leaf") == 0) {
                LeafItem leaf = new LeafItem(child);
                // A random whole number from 0 to 360, so the leaves start at different phases.
                leaf.angle = (float) Math.round(Math.random() * 360.0d);
                leavesList.add(leaf);
            }
        }
        // The list is copied into an array that the tick listener walks on each tick.
        this.leaves = new LeafItem[leavesList.size()];
        leavesList.toArray(this.leaves);
    }

    public void stop() {
        setPlay(false);
        this.ticker.getOnTick().remove(this.listener);
    }

    public void setPlay(boolean play) {
        if (play) {
            this.ticker.start();
        } else {
            this.ticker.stop();
        }
    }

    // Advances the leaf phase and turns the leaf by the sine of it, degrees converted to radians
    private void swayLeaf(LeafItem leaf) {
        // At a wind speed of 10 the phase grows by 2 degrees, about 0.0349 radians, per tick; a
        // wind speed of 0 freezes the phase, and a negative speed runs it backwards.
        leaf.angle = (float) (leaf.angle + ((double) (this.windSpeed * 0.2f)) * 3.141592653589793d / 180.0d);
        // The swing peaks at twice the amplitude in degrees: with amplitude 3.2 that is ±6.4
        // degrees, about ±0.112 radians.
        leaf.leaf.setRotation((float) (Math.sin((double) leaf.angle) * ((double) this.amplitude) * 3.141592653589793d / 180.0d * 2.0d));
    }

    public void setWindSpeed(float speed) {
        // The same speed again returns early and leaves the amplitude as it was.
        if (this.windSpeed == speed) return;
        this.windSpeed = speed;
        float d = Math.abs(speed);
        // Amplitude is 0.8 times the speed's size, with a floor of 3.2 below a speed of 4: a speed
        // of -10 gives 8, and a speed of 2 gives 3.2.
        this.amplitude = d * 0.8f;
        if (d < 4.0f) {
            this.amplitude = 3.2f;
        }
    }
}
