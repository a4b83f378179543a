/*
 * Keeps the record for one landscape id: path, manifest, server data, times, flags,
 * per-orientation settings and view variants, plus static helpers that classify id strings by
 * scheme. A change marks one shared LandscapeInfoHolder ready. validateTask later clears that
 * pending holder and sends it in a change DataEvent on changedSignal, which
 * LandscapeInfoCollection and LandscapeBase listen to. The setters for path, manifest, class, file
 * size, server info and settings store their value without notifying. Variant 0 exists from
 * construction and follows the manifest's first view.
 */
package yo.lib.gl.stage.landscape;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import rs.lib.mp.event.Signal;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.thread.InvalidateAction;

import app.landscape.plugins.PluginLandscapes;

import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.thread.ThreadController;
import rs.lib.util.ObjectUtil;

import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo;

/**
 * Metadata for one landscape id. Setters that change a value call notifyChanged, and the
 * InvalidateAction merges those calls into one changedSignal dispatch per validation.
 */
public class LandscapeInfo {
    private LandscapeManifest manifest;
    private String path;
    private Class<LandscapeBase> landscapeClass;
    private boolean loaded;
    public Signal changedSignal;
    private ServerLandscapeInfo serverInfo;
    private long updateTime;
    private long remoteTime;
    private long fileSize;
    private long validationTime;
    // Dispatches the pending change holder, at most once per validation.
    private Runnable validateTask = new Runnable() {
        @Override
        public void run() {
            // Locked on the info so that getInfoHolder cannot hand out the holder being
            // dispatched. The holder is cleared before dispatch, so changes made by listeners
            // start a new one.
            synchronized (LandscapeInfo.this) {
                if (LandscapeInfo.this.pendingHolder == null) {
                    return;
                }
                LandscapeInfoHolder infoHolder = LandscapeInfo.this.pendingHolder;
                LandscapeInfo.this.pendingHolder = null;
                DataEvent event = new DataEvent(Event.Companion.getChange(), infoHolder);
                LandscapeInfo.this.changedSignal.dispatch(event);
            }
        }
    };
    private ArrayList<LandscapeHolder> variants = new ArrayList<LandscapeHolder>();
    /**
     * Holds the changes not yet dispatched; null when nothing is pending.
     */
    private LandscapeInfoHolder pendingHolder = null;
    private boolean enabled = true;
    private String landscapeId;
    private InvalidateAction validator;
    private boolean pinned = false;
    private boolean starred = false;
    /**
     * Starts at 0, becomes 1 through activate and -1 through deactivate; isActive tests for a
     * positive value.
     */
    private int state = 0;
    private LandscapeHolder.Snapshot landscapeSettings = new LandscapeHolder.Snapshot();
    private LandscapeHolder.Snapshot portraitSettings = new LandscapeHolder.Snapshot();
    private int level = 3;

    public LandscapeInfo(String id) {
        this(id, null);
    }

    /**
     * Reuses the pending holder when there is one, so all changes before the next validation share
     * it. Every call schedules validation.
     */
    public synchronized LandscapeInfoHolder getInfoHolder() {
        if (this.pendingHolder == null) {
            this.pendingHolder = new LandscapeInfoHolder(this);
        }
        this.validator.invalidate();
        return this.pendingHolder;
    }

    /**
     * In debug builds this throws for a path that still has the file scheme, or for any path, even
     * null, on an info whose id is a content URI.
     */
    public synchronized void setPath(String path) {
        if (Debug.enabled) {
            if (path != null && path.startsWith("file://")) {
                throw new RuntimeException("path must NOT contain schema");
            } else if (this.landscapeId != null && this.landscapeId.startsWith("content://")) {
                throw new RuntimeException("Document landscapes do NOT have local path");
            }
        }
        this.path = path;
    }

    public void setPinned(boolean value) {
        if (this.pinned == value) {
            return;
        }
        this.pinned = value;
        notifyChanged();
    }

    public String getId() {
        return getLandscapeId();
    }

    public synchronized String getLandscapeId() {
        return this.landscapeId;
    }

    public synchronized Class<LandscapeBase> getLandscapeClass() {
        return this.landscapeClass;
    }

    public synchronized String getPath() {
        return this.path;
    }

    public LandscapeManifest getManifest() {
        return this.manifest;
    }

    public ServerLandscapeInfo getServerInfo() {
        return this.serverInfo;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public int getLevel() {
        return this.level;
    }

    public long getRemoteTime() {
        return this.remoteTime;
    }

    public Uri getUri() {
        return Uri.parse(this.landscapeId);
    }

    public boolean hasManifest() {
        return this.manifest != null;
    }

    /**
     * Only marks the holder ready. LandscapeBase invalidates only for holders that are marked
     * ready.
     */
    public void notifyChanged() {
        getInfoHolder().ready = true;
    }

    public boolean isContent() {
        return isContentUri(this.landscapeId);
    }

    public boolean isActive() {
        return this.state > 0;
    }

    public boolean isNetworkLandscape() {
        return isNetworkId(this.landscapeId);
    }

    @Override
    public synchronized String toString() {
        String manifestJson = "";
        if (this.manifest != null) {
            manifestJson = this.manifest.toString();
        }
        return String.format("id=%s, manifest=%s, path=%s", new Object[]{this.landscapeId, manifestJson, this.path});
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * True only for one fixed station id.
     */
    public boolean isStation() {
        return "com.yowindow.station".equals(this.landscapeId);
    }

    public boolean isStarred() {
        return this.starred;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    /**
     * Moves to state 1 from zero or a negative state; a positive state is left as it is, with no
     * notification.
     */
    public void activate() {
        if (this.state > 0) {
            return;
        }
        this.state = 1;
        notifyChanged();
    }

    public LandscapeInfo(String id, ThreadController threadController) {
        this.variants.add(new LandscapeHolder(this));
        this.landscapeId = id;
        if (id != null && id.startsWith("file://")) {
            setPath(id.replace("file://", ""));
        }
        this.changedSignal = new Signal();
        this.validator = threadController == null ? new InvalidateAction(this.validateTask, "Landscape.validate()") : new InvalidateAction(this.validateTask, "Landscape.validate()", threadController.getLooper());
    }

    /**
     * Requires a non-null id.
     */
    public static boolean isContentUri(String id) {
        return id.startsWith("content://");
    }

    public static boolean isNetworkId(String id) {
        if (id == null) {
            return false;
        }
        return PluginLandscapes.isNativeId(id);
    }

    public static boolean isHttpUrl(String id) {
        if (id == null) {
            return false;
        }
        if (id.startsWith("http:") || id.startsWith("https:")) {
            return true;
        }
        return false;
    }

    public void setStarred(boolean value) {
        if (this.starred == value) {
            return;
        }
        this.starred = value;
        notifyChanged();
    }

    /**
     * The manifest's first view goes to the primary variant. Each later view updates the variant
     * with the same id or is appended as a new variant. Existing variants are not removed.
     */
    public void setManifest(LandscapeManifest manifest) {
        this.manifest = manifest;
        this.variants.get(0).setInfo(manifest.getFirstView());
        ArrayList<LandscapeProperties> children = manifest.getViews();
        int count = children.size();
        for (int i = 1; i < count; i++) {
            LandscapeProperties child = children.get(i);
            LandscapeHolder variant = findVariant(child.getId());
            if (variant == null) {
                variant = new LandscapeHolder(this);
                this.variants.add(variant);
            }
            variant.setInfo(child);
        }
    }

    public int getState() {
        return this.state;
    }

    public long getValidationTime() {
        return this.validationTime;
    }

    public void setUpdateTime(long value) {
        if (this.updateTime == value) {
            return;
        }
        this.updateTime = value;
        notifyChanged();
    }

    public void setRemoteTime(long value) {
        if (this.remoteTime == value) {
            return;
        }
        this.remoteTime = value;
        notifyChanged();
    }

    public void setEnabled(boolean v) {
        if (this.enabled == v) {
            return;
        }
        this.enabled = v;
        notifyChanged();
    }

    public static boolean isFileUri(String id) {
        if (id == null) {
            return false;
        }
        return id.startsWith("file://");
    }

    public void setLevel(int level) {
        if (this.level == level) {
            return;
        }
        this.level = level;
        notifyChanged();
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Sets the state to -1 from zero or a positive state; a negative state stays as it is.
     */
    public void deactivate() {
        if (this.state < 0) {
            return;
        }
        this.state = -1;
        notifyChanged();
    }

    public LandscapeHolder getPrimaryVariant() {
        return this.variants.get(0);
    }

    public void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        notifyChanged();
    }

    public void setLoaded(boolean v) {
        if (this.loaded == v) {
            return;
        }
        this.loaded = v;
        notifyChanged();
    }

    public void setValidationTime(long value) {
        if (this.validationTime == value) {
            return;
        }
        this.validationTime = value;
        notifyChanged();
    }

    /**
     * Applies the validator; validateTask then dispatches the pending holder, or does nothing when
     * none is pending.
     */
    public synchronized void validate() {
        this.validator.apply();
    }

    public synchronized void setLandscapeClass(Class<LandscapeBase> landscapeClass) {
        this.landscapeClass = landscapeClass;
    }

    public static String fromFile(File file) {
        return "file://" + file.getAbsolutePath();
    }

    /**
     * Orientation 1 selects landscapeSettings and 2 selects portraitSettings; any other value
     * throws.
     */
    public synchronized LandscapeHolder.Snapshot getSettings(int orientation) {
        if (orientation == 1) {
            return this.landscapeSettings;
        }
        if (orientation == 2) {
            return this.portraitSettings;
        }
        throw new IllegalArgumentException("orienation=" + orientation);
    }

    public synchronized void setSettings(int orientation, LandscapeHolder.Snapshot data) {
        if (orientation == 1) {
            this.landscapeSettings = data;
        } else if (orientation == 2) {
            this.portraitSettings = data;
        } else {
            throw new IllegalArgumentException("orienation=" + orientation);
        }
    }

    public static String stripFilePrefix(String landscapeId) {
        if (landscapeId == null) {
            return null;
        }
        if (landscapeId.indexOf("file://") == 0) {
            return landscapeId.substring(7);
        }
        return landscapeId;
    }

    /**
     * Searches from index 1, so the primary variant is never matched by id. Returns null when no
     * other variant has that view id.
     */
    public LandscapeHolder findVariant(String id) {
        int count = this.variants.size();
        for (int i = 1; i < count; i++) {
            LandscapeHolder variant = this.variants.get(i);
            if (ObjectUtil.isEqual(variant.getInfo().getId(), id)) {
                return variant;
            }
        }
        return null;
    }

    public void setServerInfo(ServerLandscapeInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    /**
     * One form of a landscape id, to compare ids: a file landscape by its path (with or without
     * "file://" and a trailing slash), any other id as it is.
     */
    public static String normalizeId(String id) {
        if (id == null) {
            return null;
        }
        String path = stripFilePrefix(id);
        if (path.startsWith("/")) {
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            return "file://" + path;
        }
        return id;
    }
}
