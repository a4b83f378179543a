/*
 * A layout box that owns a SkyModel built from its LandscapeStage's model, and passes that model's
 * events to handleEvent while it is on stage. The listener is added when the part goes on stage
 * and removed when it leaves, so subclasses get events only while on stage. onDispose clears the
 * stage reference and disposes the model. Subclasses must override handleEvent, since the base
 * version throws.
 */
package app.sky.scene;

import java.util.Iterator;
import java.util.List;

import app.stage.LandscapeStage;
import app.sky.model.SkyModel;
import rs.lib.mp.event.DataEvent;
import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class ScenePart extends LayoutBox {
    protected LandscapeStage sceneParent;
    protected SkyModel model;
    /**
     * Kept in a field so the same instance can be removed from the dispatcher later; every event
     * is cast to DataEvent.
     */
    private EventListener<Event> eventListener = (event)->{
    	handleEvent((DataEvent)event);
    };

    public ScenePart(LandscapeStage sceneParent) {
        this.sceneParent = sceneParent;
        // The part creates and owns this model, and onDispose disposes it.
        this.model = new SkyModel(sceneParent.getModel());
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        this.sceneParent = null;
        this.model.dispose();
        this.model = null;
    }

    @Override
    protected void setOnStage(boolean value) {
        // Returning early on an unchanged value keeps the listener from being added twice or
        // removed when it was never added.
        if(this.onStage == value) {
            return;
        }

        super.setOnStage(value);
        
        if(value) {
            this.model.dispatcher.add(eventListener);
        } else {
            this.model.dispatcher.remove(eventListener);
        }

    }

    public SkyModel getModel() {
        return this.model;
    }

    public LandscapeStage getLandscapeStage() {
        return this.sceneParent;
    }

    // Stretches every layout child over the whole area
    protected void stretchChildren() {
        List list = this.getChildren();
        Iterator n = list.iterator();

        while(n.hasNext()) {
            DisplayObject child = (DisplayObject)n.next();
            // Only LayoutBox children are resized; other display objects keep their own bounds.
            if(child instanceof LayoutBox) {
            	((LayoutBox)child).setBounds(0, 0, getWidth(), getHeight());
            }
        }

    }

    protected void handleEvent(DataEvent e) {
    	throw null;
    }
}
