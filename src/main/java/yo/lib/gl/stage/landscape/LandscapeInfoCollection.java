/*
 * A process-wide registry of LandscapeInfo by id, rebuilt when App.getInstance changes. addInfo
 * registers an info and listens to its change dispatches. Each new or changed info is recorded as
 * a holder in a LandscapeInfoMap that gathers changes until the next validation. Validation runs
 * on the app's thread controller: validateTask first validates every info, then hands the gathered
 * map to changedSignal, and the next change starts a fresh map. Until initialize creates the
 * validator, maps are gathered but never dispatched.
 */
package yo.lib.gl.stage.landscape;

import android.text.TextUtils;

import java.util.HashMap;

import engine.core.App;
import engine.core.Log2;
import rs.lib.mp.event.Signal;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.thread.InvalidateAction;

import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class LandscapeInfoCollection {
    private static LandscapeInfoCollection instance;
    private static App instanceApp;
    private boolean initialized;
    private InvalidateAction validator;
    public Signal changedSignal;
    private boolean iterating;
    private LandscapeInfoMap infoMap;
    /**
     * Each change dispatch of a registered info is posted to the thread controller. There its
     * holder joins the current map, and a new map is created and validation scheduled when none is
     * pending.
     */
    private EventListener infoAddedListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            final LandscapeInfoHolder holder = (LandscapeInfoHolder) ((DataEvent) event).data;
            final String id = holder.info.getLandscapeId();
            App.getInstance().threadController.post(() -> {
                LandscapeInfoCollection.this.getInfoMap().addItem(id, holder);
                return null;
            });
        }
    };
    /**
     * Validating the infos first flushes their pending changes. The map is then detached before
     * dispatch, so later changes start a new one.
     */
    private Runnable validateTask = new Runnable() {
        @Override
        public void run() {
            App.getInstance().threadController.checkThread();
            if (LandscapeInfoCollection.this.validator != null) {
                LandscapeInfoCollection.this.validateAll();
                if (LandscapeInfoCollection.this.infoMap != null) {
                    LandscapeInfoMap map = LandscapeInfoCollection.this.infoMap;
                    LandscapeInfoCollection.this.infoMap = null;
                    DataEvent event = new DataEvent(Event.Companion.getChange(), map);
                    LandscapeInfoCollection.this.changedSignal.dispatch(event);
                }
            }
        }
    };
    private HashMap<String, LandscapeInfo> infos = new HashMap<String, LandscapeInfo>();

    /**
     * Validates each info in turn and must run on the thread controller's thread.
     */
    private synchronized void validateAll() {
        App.getInstance().threadController.checkThread();
        for (String key : this.infos.keySet()) {
            this.infos.get(key).validate();
        }
        this.iterating = false;
    }

    /**
     * When another instance already exists, this logs but still constructs.
     */
    private LandscapeInfoCollection() {
        this.changedSignal = new Signal();
        if (instance != null) {
            Log2.severe("LandscapeInfoCollection() called for the second time");
        }
    }

    public static synchronized LandscapeInfoCollection getInstance() {
        LandscapeInfoCollection i;
        synchronized (LandscapeInfoCollection.class) {
            // An App made again (a new Application, a new process) starts a new collection.
            if (instance == null || instanceApp != App.getInstance()) {
                LandscapeInfoCollection.instance = null;
                LandscapeInfoCollection.instance = new LandscapeInfoCollection();
                instanceApp = App.getInstance();
            }
            i = LandscapeInfoCollection.instance;
        }
        return i;
    }

    /**
     * A second call throws. Any map gathered before this point is dropped, and the validator is
     * created, after which a new map from getInfoMap schedules validation.
     */
    public void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("already initialized");
        }
        this.initialized = true;
        this.infoMap = null;
        this.validator = new InvalidateAction(this.validateTask, "LandscapeInfoCollection.validate()");
    }

    /**
     * Must run on the thread controller's thread. The id must be registered, since the removed
     * info is used to drop the listener.
     */
    public void removeInfo(String landscapeId) {
        if (landscapeId == null) {
            throw new RuntimeException("landscapeId can't be null");
        }
        App.getInstance().threadController.checkThread();
        if (this.iterating) {
            throw new IllegalStateException("Info map iterating");
        }
        this.infos.remove(landscapeId).changedSignal.remove(this.infoAddedListener);
    }

    public boolean containsInfo(LandscapeInfo info) {
        return this.infos.get(info.getLandscapeId()) != null;
    }

    public synchronized LandscapeInfo getInfo(String id) {
        if (id == null) {
            throw new RuntimeException("landscapeId can't be null");
        }
        return this.infos.get(id);
    }

    /**
     * Before initialize, any thread may add; afterwards only the thread controller's thread may. A
     * null info is only logged, and an empty or null id throws. In debug builds a duplicate id
     * throws; otherwise it replaces the old entry.
     */
    public synchronized void addInfo(LandscapeInfo info) {
        if (this.initialized) {
            App.getInstance().threadController.checkThread();
        }
        if (info == null) {
            Log2.severe("LandscapeInfoCollection.put(), info missing");
            return;
        }
        String id = info.getLandscapeId();
        if (TextUtils.isEmpty(id)) {
            throw new RuntimeException("landscapeId can't be null");
        } else if (!Debug.enabled || !this.infos.containsKey(id)) {
            if (this.iterating) {
                throw new IllegalStateException("Info map iterating");
            }
            this.infos.put(id, info);
            info.changedSignal.add(this.infoAddedListener);
            getInfoMap().addItem(id, new LandscapeInfoHolder(info));
        } else {
            throw new RuntimeException("Info collection already has item for " + id);
        }
    }

    /**
     * Creates a map on first need. Once initialized, creating one also schedules validation, so
     * the map is dispatched on the next validation.
     */
    public synchronized LandscapeInfoMap getInfoMap() {
        if (this.infoMap == null) {
            this.infoMap = new LandscapeInfoMap();
            if (this.validator != null) {
                this.validator.invalidate();
            }
        }
        return this.infoMap;
    }

    /**
     * Runs any scheduled validation now; before initialize it does nothing.
     */
    public void validate() {
        App.getInstance().threadController.checkThread();
        InvalidateAction validator = this.validator;
        if (validator != null) {
            validator.apply();
        }
    }

    public boolean hasInfo(String landscapeId) {
        if (landscapeId == null) {
            throw new RuntimeException("landscapeId can't be null");
        }
        return this.infos.containsKey(landscapeId);
    }
}
