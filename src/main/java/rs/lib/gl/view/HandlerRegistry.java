/*
 * Routes a control to a handler chosen by the control's runtime class and, optionally, its name.
 * addInitializer files each handler under the fully qualified class name, either as the class-wide
 * handler or in a per-name map. dispatch prefers the handler for the control's name and falls back
 * to the class-wide one. dispose empties and drops the map before calling onDisposed, so no
 * registration or dispatch may follow it.
 */
package rs.lib.gl.view;

import java.util.HashMap;

import rs.lib.mp.stage.controller.ControllerEvents;

public abstract class HandlerRegistry extends ControllerEvents {

    private HashMap<String, HandlerEntry> handlersByClass = new HashMap();

    public final void dispatch(RsControl c) {
        // The lookup uses the exact runtime class, so a handler registered for a superclass is not
        // found for a subclass instance.
        String nodeName = c.getClass().getName();
        HandlerEntry entry = this.handlersByClass.get(nodeName);
        Handler handler = null;
        if (entry != null) {
            String name = c.name;
            // A control with a null name, or an entry with no named handlers, goes straight to the
            // class-wide handler.
            if (name != null && entry.getNamedHandlers() != null) {
                handler = entry.getNamedHandlers().get(name);
            }
            if (handler == null) {
                handler = entry.getHandler();
            }
        }


        // If no handler matches, the control is silently ignored.
        if (handler != null) {
            handler.handle(c);
        }
    }

    protected abstract void onDisposed();

    @Override
    public void dispose() {
        this.handlersByClass.clear();
        this.handlersByClass = null;
        this.onDisposed();
    };

    public final void addInitializer(Handler handler, Class<?> class1, String name) {
        String clsName = class1.getName();
        HandlerEntry entry = this.handlersByClass.get(clsName);
        if (entry == null) {
            entry = new HandlerEntry();
            this.handlersByClass.put(clsName, entry);
        }
        // A null name makes the handler class-wide and replaces any earlier class-wide handler for
        // that class.
        if (name != null) {
            HashMap<String,Handler> map = entry.getNamedHandlers();
            if (map == null) {
                map = new HashMap();
                entry.setNamedHandlers(map);
            }
            // Registering the same class and name again overwrites the earlier handler.
            map.put(name, handler);
        }
        else {
            entry.setHandler(handler);
        }
    }

    /**
     * Holds the handlers for one class; the named-handler map stays null until the first named
     * registration.
     */
    private final class HandlerEntry {
        private Handler handler;
        private HashMap<String,Handler> namedHandlers;

        public final Handler getHandler() {
            return this.handler;
        }

        public final HashMap<String,Handler> getNamedHandlers() {
            return this.namedHandlers;
        }

        public final void setHandler(Handler handler) {
            this.handler = handler;
        }

        public final void setNamedHandlers(HashMap<String,Handler> namedHandlers) {
            this.namedHandlers = namedHandlers;
        }
    }

    /**
     * The callback that dispatch runs with the matching control.
     */
    public static abstract class Handler {
        public abstract void handle (RsControl c);
    }

    /** Registers the handler for the control class, or for controls of that class with the given name. */
    public final void addHandler(Handler handler, Class<?> controlClass, String name) {
        addInitializer(handler, controlClass, name);
    }

    /** Kotlin's default-argument form of addHandler: bit 4 of the mask leaves the name at its default (none). */
    public static void addHandler$default(HandlerRegistry registry, Handler handler, Class<?> controlClass, String name, int mask, Object marker) {
        registry.addHandler(handler, controlClass, (mask & 4) != 0 ? null : name);
    }
}
