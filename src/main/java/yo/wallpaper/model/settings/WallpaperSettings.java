/*
 * Static accessors over the "wallpaper" object of the shared options JSON and its nested "shift",
 * "sound" and "parallax" objects. Getters pass create false and fall back to defaults when a node
 * is missing. Setters pass create true so the path exists, then invalidate the options write
 * handle. The instance members at the end give the wallpaper's controller a view over the same
 * storage: they delegate to the static getters or read "alpha" and "locationId" directly.
 */
package yo.wallpaper.model.settings;

import lib.core.json.JsonHelper;

import org.json.JSONObject;

import ui.main.device.ScreenInfo;

import yo.host.Host;
import yo.lib.model.repository.Options;

public class WallpaperSettings {
    /**
     * Returns -1 when "wallpaper/shift/px" is absent; the views' top-inset code treats -1 as a
     * request to derive the inset from the screen header height.
     */
    public static int getPixelSize() {
        JSONObject jsonObject = getShiftJson(false);
        return JsonHelper.getInt(jsonObject, "px", -1);
    }

    public static String getSelectedLandscapeId() {
        JSONObject json = getWallpaperJson(false);
        return JsonHelper.getString(json, "selectedLandscapeId", (String) null);
    }

    public static void setSelectedLandscapeId(String id) {
        JSONObject json = getWallpaperJson(true);
        JsonHelper.setString(json, "selectedLandscapeId", id);
        Options.getWrite().invalidate();
    }

    public static boolean isDynamic() {
        JSONObject json = getWallpaperJson(false);
        // A missing "dynamic" key counts as animated.
        return JsonHelper.getBoolean(json, "dynamic", true);
    }

    public static boolean isParallax() {
        // findJson is used instead of getJson, so a missing "parallax" object yields the default
        // without being created.
        JSONObject json = JsonHelper.findJson(getWallpaperJson(false), "parallax");
        return JsonHelper.getBoolean(json, "enabled", false);
    }

    public static boolean isCentered() {
        JSONObject json = getWallpaperJson(false);
        return JsonHelper.getBoolean(json, "centered", false);
    }

    public static boolean isEnabled() {
        // The default for "shift/enabled" is true on tablets, or on phones when the remote flag is
        // false. For example, a phone with the flag true defaults to false. A stored value always
        // wins over the default.
        boolean fullScreenDefault = Host.getInstance().getRemoteConfig().getBoolean("wallpaper_full_screen_default");
        boolean defFullScreen = ScreenInfo.getInstance().isTablet() || !fullScreenDefault;
        JSONObject json = getShiftJson(false);
        return JsonHelper.getBoolean(json, "enabled", defFullScreen);
    }

    public static boolean isDarkGlass() {
        JSONObject json = getWallpaperJson(false);
        return JsonHelper.getBoolean(json, "darkGlass", false);
    }

    public static float getVolume() {
        JSONObject soundJson = getSoundJson(false);
        // Sound settings without a volume fall back to the on/off flag
        if (soundJson != null && soundJson.has("enabled") && !soundJson.has("volume")) {
            // This handles sound settings that have "enabled" but no "volume". {"enabled": true}
            // gives 0.1 and {"enabled": false} gives 0. Once "volume" exists, the flag is ignored.
            if (!JsonHelper.getBoolean(soundJson, "enabled", false)) {
                return 0;
            }
            return 0.1f;
        }
        // Also reached with soundJson null, which returns 0.
        return JsonHelper.getFloat(soundJson, "volume", 0.0f);
    }

    public static void setDynamic(boolean value) {
        JSONObject json = getWallpaperJson(true);
        JsonHelper.setBoolean(json, "dynamic", value);
        Options.getWrite().invalidate();
    }

    public static void setParallax(boolean value) {
        // Passing create true at both levels builds "wallpaper" and "wallpaper/parallax" when
        // either is missing.
        JSONObject jsonObject = JsonHelper.getJson(getWallpaperJson(true), "parallax", true);
        JsonHelper.setBoolean(jsonObject, "enabled", value);
        Options.getWrite().invalidate();
    }

    public static void setCentered(boolean value) {
        JSONObject json = getWallpaperJson(true);
        JsonHelper.setBoolean(json, "centered", value);
        Options.getWrite().invalidate();
    }

    public static void setEnabled(boolean value) {
        JSONObject json = getShiftJson(true);
        JsonHelper.setBoolean(json, "enabled", value);
        Options.getWrite().invalidate();
    }

    public static void setDarkGlass(boolean value) {
        JSONObject json = getWallpaperJson(true);
        JsonHelper.setBoolean(json, "darkGlass", value);
        Options.getWrite().invalidate();
    }

    /**
     * With create false, this can return null when "wallpaper" or "shift" is missing; JsonHelper
     * getters then fall back to their defaults.
     */
    private static JSONObject getShiftJson(boolean create) {
        JSONObject wj = getWallpaperJson(create);
        return JsonHelper.getJson(wj, "shift", create);
    }

    private static JSONObject getSoundJson(boolean create) {
        JSONObject wj = getWallpaperJson(create);
        return JsonHelper.getJson(wj, "sound", create);
    }

    /**
     * Every path goes through here. With create true the write handle is invalidated even if
     * "wallpaper" already existed, so each setter invalidates at least twice.
     */
    private static JSONObject getWallpaperJson(boolean create) {
        Options o = Options.geti();
        JSONObject result = JsonHelper.getJson(o.getJson(), "wallpaper", create);
        if (create) {
            Options.getWrite().invalidate();
        }
        return result;
    }

    public static void setVolume(float value) {
        JSONObject soundJson = getSoundJson(true);
        // Stored as a double.
        JsonHelper.putDouble(soundJson, "volume", (double) value);
        Options.getWrite().invalidate();
    }

    /** The settings as the wallpaper's controller reads them. */
    public static final WallpaperSettings INSTANCE = new WallpaperSettings();

    /** The landscape chosen for the wallpaper, null for the location's own. */
    public String getLandscapeId() {
        return getSelectedLandscapeId();
    }

    /** Whether the wallpaper animates (the "dynamic" setting). */
    public boolean isAnimated() {
        return isDynamic();
    }

    /** The surface's alpha while the wallpaper shows ("wallpaper/alpha", opaque by default). */
    public float getAlpha() {
        // A missing "alpha" reads as 1.0.
        return JsonHelper.getFloat(getWallpaperJson(false), "alpha", 1.0f);
    }

    /** The location source's settings: the location the wallpaper shows ("wallpaper/locationId", null for home). */
    public yo.host.location.LandscapeSource.Config getSourceConfig() {
        yo.host.location.LandscapeSource.Config config = new yo.host.location.LandscapeSource.Config();
        // Builds a new Config on each call. Only locationId is filled, and it is null when nothing
        // is stored.
        config.locationId = JsonHelper.getString(getWallpaperJson(false), "locationId", (String) null);
        return config;
    }
}
