/*
 * Drives one house's body and window light from the stage model. On attach it builds a time
 * schedule that names the current period "wake" or "sleep" from the spec, puts body_mc on the
 * ground layer and then decides the light. The light shows only when the stage is dark and the
 * schedule reads "wake". It is re-decided on schedule changes, and on stage changes that are full
 * or that touch the light or astro data. Detaching removes the listener and disposes the schedule.
 */
package app.village;

import java.util.ArrayList;

import app.core.time.StageChanges;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimeUtil;
import rs.lib.time.TimeScheduleEntry;
import rs.lib.time.TimeSchedule;
import rs.lib.util.ObjectUtil;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.horselight.HorseLightPart;

public class HouseView extends LandscapePart {
    /**
     * A schedule change reruns only the light decision, not the body placement.
     */
    private EventListener<Event> astroListener = event -> onCreate();
    private TimeSchedule timeTracker;
    private HouseSpec spec;
    /**
     * Created only when the spec asks for a garland; otherwise it stays null.
     */
    private HorseLightPart garland;

    public HouseView(String name, HouseSpec spec) {
        super(name);
        this.spec = spec;
        if (spec.hasGarland) {
            this.garland = new HorseLightPart("garland_mc");
            addChild(this.garland);
        }
    }

    private void updateBody() {
        addToGround(getContainer().findDob("body_mc"), 200);
        onCreate();
    }

    /**
     * Reads timeTracker, so it needs doAttach to have run first; both updateBody and the schedule
     * listener reach it only after that.
     */
    private void onCreate() {
        DisplayObject lightDob = getContainer().findDob("light_mc");
        // A clip without light_mc is left untouched.
        if (lightDob == null) return;
        boolean isLight = stageModel.light.isDark();
        boolean isWake = ObjectUtil.equals(this.timeTracker.getValue(), "wake");
        boolean isLightOn = isLight && isWake;
        // Calling equals on the literal keeps this false when the spec type is null, as it is for
        // most specs.
        if (("tower").equals(this.spec.type)) {
            // The tower is lit only on week days 7 and 1
            int weekDay = TimeUtil.getDayOfWeek(stageModel.moment.getLocalTime());
            if (isLightOn) {
                isLightOn = weekDay == 7 || weekDay == 1;
            }
        }
        // The light is hidden before the early return, so an unlit house loses its glow.
        lightDob.setVisible3(isLightOn);
        if (!isLightOn) return;
        addToLayer(lightDob, 200, "light");
    }

    @Override
    protected void onUpdate(StageChanges changes) {
        if (changes.all || changes.light || (changes.delta != null && changes.delta.astro)) {
            updateBody();
        }
    }

    @Override
    protected void doAttach() {
        this.timeTracker = new TimeSchedule(this.stageModel.moment);
        this.timeTracker.onChange.add(this.astroListener);
        ArrayList<TimeScheduleEntry> points = new ArrayList<>();
        points.add(new TimeScheduleEntry(this.spec.y, "sleep"));
        // For the first spec, with x 7 and y 22, this gives a "wake" entry at 7 and a "sleep"
        // entry at 22.
        points.add(new TimeScheduleEntry(this.spec.x, "wake"));
        // Entries are set before updateBody so the first light decision already sees a schedule
        // value.
        this.timeTracker.setEntries(points);
        updateBody();
    }

    @Override
    protected void doDetach() {
        this.timeTracker.onChange.remove(this.astroListener);
        this.timeTracker.dispose();
    }

    @Override
    protected void doPlay(boolean play) {
    }
}
