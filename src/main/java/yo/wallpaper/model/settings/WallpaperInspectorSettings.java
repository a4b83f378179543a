/*
 * Reads and writes the inspector's visibility flag, which is stored under "wallpaper/inspector" in
 * the shared options JSON and reads as false when absent. Reading never creates the node; writing
 * creates it and invalidates the options write handle.
 */
package yo.wallpaper.model.settings;

import lib.core.json.JsonHelper;

import org.json.JSONObject;

import yo.lib.model.repository.Options;

public class WallpaperInspectorSettings {
    public static boolean isVisible() {
        JSONObject jsonObject = getInspectorJson(false);
        return JsonHelper.getBoolean(jsonObject, "visible", false);
    }

    public static void setVisible(boolean value) {
        JSONObject jsonObject = getInspectorJson(true);
        JsonHelper.setBoolean(jsonObject, "visible", value);
        Options.getWrite().invalidate();
    }
    /**
     * With create true the write handle is invalidated even when the node already existed, so
     * setVisible invalidates twice.
     */
    private static JSONObject getInspectorJson(boolean create) {
        JSONObject json = JsonHelper.getJson(Options.geti().getJson(), "wallpaper/inspector", create);
        if (create) {
            Options.getWrite().invalidate();
        }
        return json;
    }
}
