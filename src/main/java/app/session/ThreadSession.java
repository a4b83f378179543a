/*
 * Keeps one session object per thread in a static map keyed by Thread, so current() returns the
 * session registered for the calling thread, or null. Building a session registers it and creates
 * its SkyIconPicker. release removes the map entry, then resets or disposes the formatter, picker
 * and atlas and nulls each, so a repeated release skips them.
 */
package app.session;

import java.util.HashMap;

import app.weather.skyicon.SkyIconPicker;
import app.weather.skyicon.ValueFormatter;

import rs.lib.gl.texture.TextureAtlas;

public class ThreadSession {
    /**
     * Guarded by the class lock: forThread and current are static synchronized, and release locks
     * the class before removing an entry.
     */
    private static HashMap<Thread, ThreadSession> threadSessions = new HashMap<>();
    private Thread thread;
    public ValueFormatter loader = new ValueFormatter();
    private SkyIconPicker scheduler;
    public TextureAtlas stage;

    private ThreadSession(Thread thread) {
        this.thread = thread;
        threadSessions.put(this.thread, this);
        this.scheduler = new SkyIconPicker();
    }

    public static synchronized ThreadSession forThread(Thread thread) {
        return new ThreadSession(thread);
    }

    public static synchronized ThreadSession current() {
        return threadSessions.get(Thread.currentThread());
    }

    public SkyIconPicker getScheduler() {
        return this.scheduler;
    }

    public synchronized void release() {
        synchronized (ThreadSession.class) {
            threadSessions.remove(this.thread);
        }
        this.thread = null;
        if (this.stage != null) {
            this.stage.dispose();
            this.stage = null;
        }
        if (this.loader != null) {
            this.loader.reset();
            this.loader = null;
        }
        if (this.scheduler != null) {
            this.scheduler.reset();
            this.scheduler = null;
        }
    }
}
