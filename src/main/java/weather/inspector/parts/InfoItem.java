package weather.inspector.parts;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

// One part of the moment inspector: builds its view, adds it to a parent and keeps it up to date.
public abstract class InfoItem {
    protected MomentInspector host;
    
    /**
     * The order matters. The host must be set before create, because create reads fonts and colors
     * from it. The view must be in the parent before the first refresh.
     */
    public void attach(MomentInspector host, DisplayObjectContainer parent) {
        this.host = host;
        create();
        DisplayObject view = getView();
        parent.addChild(view);
        refresh();
    }

    /**
     * Calls dispose first and clears the host last. The view is expected to still have a parent,
     * because removeChild is called on it.
     */
    public void detach() {
        dispose();
        DisplayObject view = getView();
        DisplayObjectContainer parent = view.parent;
        parent.removeChild(view);
        host = null;
    }

    public boolean isAttached() {
        return host != null;
    }    

    public abstract void create();

    public abstract void dispose();

    public abstract DisplayObject getView();

    public abstract void refresh();

    public void relayout() {}
}
