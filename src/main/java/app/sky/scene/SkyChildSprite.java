/*
 * A layout box for pieces placed inside a ScenePart. It has no model of its own and reads the
 * parent part's SkyModel on every access. It subscribes to that model's dispatcher only while on
 * stage and routes events to handleEvent, which is empty here, so only subclasses that override it
 * react.
 */
package app.sky.scene;

import java.util.Iterator;
import java.util.List;

import app.core.time.YoStageModel;
import app.sky.model.SkyModel;
import rs.lib.mp.event.DataEvent;
import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class SkyChildSprite extends LayoutBox {
    protected ScenePart scenePart;
    private EventListener<Event> eventListener = (event)->{
    	handleEvent((DataEvent)event);
    };

    public SkyChildSprite(ScenePart parent) {
        this.scenePart = parent;
    }

    @Override
    protected void setOnStage(boolean value) {
        // Repeated calls with the same value return early, so the listener is never registered
        // twice or removed twice.
        if(this.onStage == value) {
            return;
        }

        super.setOnStage(value);
        if(value) {
            getModel().dispatcher.add(eventListener);
        } else {
            getModel().dispatcher.remove(eventListener);
        }

    }

    /**
     * Looks up the parent part's model on every call; once that part is disposed, this returns
     * null.
     */
    public SkyModel getModel() {
        return this.scenePart.getModel();
    }

    public YoStageModel getStageModel() {
        // The stage model is reached through the sky model's stage field, not stored here.
        return getModel().stage;
    }

    // Stretches every layout child over the whole area
    protected void stretchChildren() {
        List list = this.getChildren();
        Iterator n = list.iterator();

        while(n.hasNext()) {
            DisplayObject child = (DisplayObject)n.next();
            if(child instanceof LayoutBox) {
            	((LayoutBox)child).setBounds(0, 0, getWidth(), getHeight());
            }
        }

    }

    protected void handleEvent(DataEvent e) {
    }
}
