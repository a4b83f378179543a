/*
 * Turns the child containers of the pine clip into swaying trees and animates them on a timer of
 * about 33 ms. doAttach wraps each child except trunk_mc in a SwayingPine. updateTicker then runs
 * the timer only while the part plays, trees exist and the wind is nonzero, and each tick advances
 * every tree by one step. Stage changes are forwarded to every tree, and weather changes also
 * recheck the timer. doDetach stops the timer and drops the trees; doDispose unhooks the tick
 * listener.
 */
package app.landscape.pine;

import rs.lib.mp.Debug;

import java.util.ArrayList;

import app.core.time.StageChanges;
import engine.core.Log2;

import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class PineGroup extends LandscapePart {

    private ArrayList<SwayingPine> trees;

    private EventListener momentListener = new EventListener<Event> () {
        @Override
        public void onEvent(Event e) {
            for(int i = 0; i < trees.size(); i++) {
                SwayingPine tree = (SwayingPine)trees.get(i);
                tree.animate();
            }
        }
    };

    private Timer ticker;

    public PineGroup() {
        super("pine_mc");

        // A tick of about 33 ms (roughly 30 fps), scaled by Debug.timeScale.
        ticker = new Timer((long)(33.333332f*Debug.timeScale));
        ticker.getTickSignal().add(momentListener);
        addChild(new SnowGroundView("trunk_mc", 400));
    }

    private void refresh() {
        updateTicker();
    }

    private void updateTicker() {
        float wind = stageModel.getSignedWindSpeed();
        // With zero wind there is no sway, so the timer is stopped instead of ticking idle.
        boolean isVisible = isPlay() && trees != null && wind != 0;
        ticker.setRunning(isVisible);
    }

    @Override
    protected void doAttach() {
        // Without a display clip, trees stays null, and onUpdate and doDetach both check for that.
        if (displayObject == null) return;
        trees = new ArrayList<>();
        ArrayList<DisplayObjectContainer> pines = new ArrayList<>();
        int n = getContainer().getChildren().size();
        for(int i = 0; i < n; i++) {
            DisplayObjectContainer pine = (DisplayObjectContainer) getContainer().getChildAt(i);
            // trunk_mc is skipped because it belongs to the SnowGroundView child added in the
            // constructor.
            if (pine == null || ObjectUtil.equals(pine.name, "trunk_mc"))continue;
            pines.add(pine);
        }

        n = pines.size();
        for(int i = 0; i < n; i++) {
            DisplayObjectContainer pine = (DisplayObjectContainer) pines.get(i);
            SwayingPine tree = new SwayingPine(stageModel, pine, getViewScale());
            trees.add(tree);
        }
        refresh();

    }

    @Override
    protected void doDetach() {
        // Stopping the timer before disposing keeps ticks from reaching trees that are being
        // dropped.
        ticker.stop();
        if (trees == null) return;
        for (int i = 0; i < trees.size(); i++) {
            SwayingPine tree = (SwayingPine)trees.get(i);
            tree.dispose();
        }
        trees = null;
    }

    @Override
    protected void doDispose() {
        ticker.getTickSignal().remove(momentListener);
        ticker.stop();
        ticker = null;
    }

    @Override
    protected void onUpdate(StageChanges changes) {
        // Before doAttach, or after doDetach, there are no trees to update.
        if (trees == null) return;
        for(int i = 0; i < trees.size(); i++) {
            SwayingPine tree = trees.get(i);
            tree.onStateChange(changes);
        }
        if (changes.all || changes.weather) refresh();
    }

    @Override
    protected void doPlay(boolean play) {
        // isPlay changes with play, so pausing stops the timer and resuming restarts it if the
        // wind allows.
        updateTicker();
    }
}
