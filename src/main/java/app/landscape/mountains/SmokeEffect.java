/*
 * Drives a smoke particle system whose visibility follows a time schedule, the play state and live
 * mode, and whose wind and colour follow the stage model. doStart must run first, because it
 * builds the schedule and the particles that doAttach adds to the container and subscribes to.
 * doDetach undoes both, and doDispose frees them. Weather updates push the signed wind speed into
 * the particles and recheck visibility, while light updates only recolour them. updateVisibility
 * is the only place that starts, fades or stops the particle timer.
 */
package app.landscape.mountains;

import java.util.ArrayList;

import app.core.time.StageChanges;
import app.smoke.SmokeDefault;
import app.render.gl.TextureRegion;

import rs.lib.gl.sprite.SpriteTree;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.TimeSchedule;
import rs.lib.time.TimeScheduleEntry;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapePart;

public class SmokeEffect extends LandscapePart {
    private static boolean forcedOn = false;
    public static float range = 7000f;
    private SmokeDefault smokeParticles;
    private TimeSchedule clock;
    /**
     * On schedule changes, isActive takes the moment's live flag, so the following visibility
     * change animates with start or fadeOut instead of jumping.
     */
    private EventListener momentListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            isActive = stageModel.moment.isLive();
            updateVisibility();
        }
    };
    private boolean isActive = false;

    public SmokeEffect() {
        super("smoke_mc");
        setZ(range);
    }

    private void updateSmoke() {
        float realWind = stageModel.getSignedWindSpeed();

        // NaN never equals the stored target, so without this step every update would count as a
        // wind change.
        if (Float.isNaN(realWind)) {
            realWind = 0;
        }
        if (smokeParticles.getTargetWind() != realWind) {
            smokeParticles.setTargetWind(realWind);
            // If the smoke is already running, the old puffs are recycled and the system is
            // saturated again under the new wind.
            if (smokeParticles.isTimerRunning()) {
                smokeParticles.recyclePuffs();
                smokeParticles.saturate();
            }
        }

        updateVisibility();
        pushParticles();
    }

    private void pushParticles() {
        float[] colors = smokeParticles.getColorTransform();
        float phi = SmokeEffect.range;
        stageModel.fillColor(colors, phi);
        smokeParticles.applyColorTransform();
    }

    private void updateVisibility() {
        // Smoke is visible only while the part is playing and the schedule value is "ok"; forcedOn
        // bypasses the schedule but not the play state.
        boolean isVisible = isPlay() && (ObjectUtil.equals(clock.getValue(), "ok") || forcedOn);
        // Returns early when the timer already matches, so repeated calls never restart smoke that
        // is running.
        if (smokeParticles.isTimerRunning() == isVisible) {
            return;
        }

        if (isActive) {
            if (isVisible) {
                smokeParticles.start();
            } else {
                smokeParticles.fadeOut();
            }
        } else {
            // Outside live mode the change is immediate: the system saturates to a full plume or
            // recycles all puffs, and the timer is then set directly.
            if (isVisible) {
                smokeParticles.saturate();
            } else {
                smokeParticles.recyclePuffs();
            }
            smokeParticles.setTimerRunning(isVisible);
        }
    }

    @Override
    protected void doAttach() {
        getContainer().addChild(smokeParticles);
        clock.onChange.add(momentListener);
        updateSmoke();
    }

    @Override
    protected void doDetach() {
        getContainer().removeChild(smokeParticles);
        clock.onChange.remove(momentListener);
    }

    @Override
    protected void doDispose() {
        // Only doStart assigns clock, so a part that was never started has nothing to free.
        if (clock == null) return;
        clock.dispose();
        smokeParticles.dispose();
        smokeParticles = null;
    }

    @Override
    protected void doStart() {
        // The entries alternate between "ok" and empty values, and smoke shows only in the "ok"
        // spans; 14 + 65f / 60 works out to about 15.083.
        clock = new TimeSchedule();
        ArrayList<TimeScheduleEntry> intervals = new ArrayList<TimeScheduleEntry>();
        intervals.add(new TimeScheduleEntry(0.5f, "ok"));
        intervals.add(new TimeScheduleEntry(3, ""));
        intervals.add(new TimeScheduleEntry(6, "ok"));
        intervals.add(new TimeScheduleEntry(7, ""));
        intervals.add(new TimeScheduleEntry(8, "ok"));
        intervals.add(new TimeScheduleEntry(9, ""));
        intervals.add(new TimeScheduleEntry(14, "ok"));
        intervals.add(new TimeScheduleEntry(14 + 65f / 60, ""));
        intervals.add(new TimeScheduleEntry(19, "ok"));
        intervals.add(new TimeScheduleEntry(20, ""));
        clock.setEntries(intervals);
        // Binding to the model's moment makes the schedule value follow stage time.
        clock.setMoment(stageModel.model.moment);

        SpriteTree tree = getYostage().getTextures().landscapeShare.getSpriteTree();
        float myScale = getViewScale();
        SmokeDefault smokeParticles;
        TextureRegion[] puff = tree.getTextures("Puff2");
        smokeParticles = new SmokeDefault(puff);
        // Spread and puff size scale with the view scale; at scale 1 they are 1095, 35 and 0.75.
        smokeParticles.spreadX = 1095 * getViewScale();
        smokeParticles.spreadY = 35 * getViewScale();
        float puffSize = myScale * 3 / 4;
        smokeParticles.puffSize = puffSize;
        smokeParticles.puffSize = puffSize;
        smokeParticles.setTemperature(0.f);
        this.smokeParticles = smokeParticles;
    }

    @Override
    protected void doPlay(boolean play) {
        updateVisibility();
    }

    @Override
    protected void onUpdate(StageChanges changes) {
        if (changes.all || changes.weather) {
            // Clearing isActive makes the visibility change caused by a weather update jump
            // instead of fade.
            isActive = false;
            updateSmoke();
            return;
        }
        // A light change only needs the colour transform refreshed.
        if (changes.light) pushParticles();
    }
}
