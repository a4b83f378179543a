/*
 * Base for stage elements that follow the stage model's change events. The listener joins the
 * model's changeEvents when the element goes on stage and leaves it when the element goes off, and
 * each event reaches onLandscapeChanged as a DataEvent.
 */
package app.stage;

import app.render.sound.EffectSource;
import rs.lib.mp.event.DataEvent;
import app.core.time.YoStageModel;

import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Base class for stage elements that follow the change events of the stage model
 */

public class LandscapeAwareActor extends LayoutBox {
    protected LandscapeStage stage;

    private EventListener landscapeListener = (EventListener<Event>)(event) -> {
        onLandscapeChanged((DataEvent) event);
    };

    public LandscapeAwareActor(LandscapeStage stage) {
        this.stage = stage;
    }

    @Override
    protected void setOnStage(boolean value) {
        // Returning on an unchanged flag keeps the listener from being added twice, or removed
        // when it was never added.
        if (this.onStage == value) return;
        super.setOnStage(value);
        if (value) {
            this.getStageModel().changeEvents.add(landscapeListener);
        } else {
            this.getStageModel().changeEvents.remove(landscapeListener);
        }
    }

    /**
     * Empty hook that subclasses override to react to each change event.
     */
    protected void onLandscapeChanged(DataEvent event) {

    }

    public EffectSource getSoundSource() {
        return getStageModel().soundManager;
    }

    public YoStageModel getStageModel() {
        return stage.getModel();
    }

}
