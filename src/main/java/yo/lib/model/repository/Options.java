/*
 * Keeps the options tree in memory and saves it whole as a single table row. load() replaces the
 * tree from that row. invalidate() folds any number of calls into one apply() posted to the main
 * handler. apply() fires onBeforeSave, inserts the JSON text under the fixed row id, and then
 * fires onChange. All readers and writers share the one instance and its tree.
 */
package yo.lib.model.repository;

import org.json.JSONException;
import org.json.JSONObject;

import engine.core.App;
import engine.core.Log2;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.lib.model.database.OptionsDao;
import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.database.OptionsEntity;

/**
 * The app's options as one JSON tree, kept in the options table of OptionsDatabase. The settings
 * classes read and write nodes of getJson(); invalidate() schedules a save, apply() saves at once.
 * Each save dispatches onBeforeSave (late writers fill their nodes), then onChange.
 */
public class Options {
	private static final String LOG_TAG = "Options";
	/**
	 * Every save writes this same id, so the whole tree lives in one row.
	 */
	private static final int ROW_ID = 1;
	private static Options instance;

	public final Signal<Event> onChange = new Signal<>();
	public final Signal<Event> onBeforeSave = new Signal<>();

	private JSONObject json = new JSONObject();
	private boolean isApplyPending;

	public static synchronized Options geti() {
		if (instance == null) {
			instance = new Options();
		}
		return instance;
	}

	public static Options getRead() {
		return geti();
	}

	public static Options getWrite() {
		return geti();
	}

	public JSONObject getJson() {
		return json;
	}

	/**
	 * Reads the stored tree; an empty or unreadable row leaves an empty tree.
	 */
	public void load() {
		OptionsEntity entity = dao().get(ROW_ID);
		// The tree is reset before parsing, so a failed parse leaves an empty tree rather than the
		// previous one.
		json = new JSONObject();
		if (entity == null || entity.json == null) {
			return;
		}
		try {
			json = new JSONObject(entity.json);
		} catch (JSONException e) {
			Log2.error(LOG_TAG, "load: unreadable options, starting empty");
		}
	}

	/**
	 * Saves once, on the main thread, after the current changes.
	 */
	public void invalidate() {
		if (isApplyPending) {
			return;
		}
		isApplyPending = true;
		App.geti().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// A direct apply() before this run clears the flag, so the posted run then doesn't
				// save a second time.
				if (isApplyPending) {
					apply();
				}
			}
		});
	}

	public void apply() {
		// The flag is cleared first, so an invalidate() from an onBeforeSave listener posts a new
		// save instead of being dropped.
		isApplyPending = false;
		onBeforeSave.dispatch(null);
		OptionsEntity entity = new OptionsEntity();
		entity.id = ROW_ID;
		entity.json = json.toString();
		dao().insert(entity);
		onChange.dispatch(new Event("change"));
	}

	private OptionsDao dao() {
		return OptionsDatabase.geti().optionsDao();
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
