/*
 * Converts LandscapeInfoEntity fields to and from the text stored in the cache columns.
 * Orientation snapshots map to a small JSON object holding a scale and an integer pan point, while
 * server info and timestamp maps go through Gson. The readers accept empty or null text and return
 * an empty snapshot or map, or null server info, instead of throwing.
 */
package yo.lib.model.landscape.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import engine.core.Log2;
import lib.core.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.pixi.Point;
import yo.lib.gl.stage.landscape.LandscapeHolder;
import yo.lib.gl.stage.landscape.ViewTransform;
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo;
import yo.lib.utils.GsonUtils;

public class LandscapeInfoEntityConverter {
    /**
     * Create orientation info.
     *
     * @param text "pan": { "x": 1, "y": 2 }, scale: 1.3
     */
    public static LandscapeHolder.Snapshot orientationInfoFromString(String text) {
        LandscapeHolder.Snapshot vitrualInfo = new LandscapeHolder.Snapshot();
        // Empty or null text returns the snapshot created just above.
        if (TextUtils.isEmpty(text)) {
            return vitrualInfo;
        }
        try {
            JSONObject json = new JSONObject(text);
            ViewTransform data = new ViewTransform();
            vitrualInfo.data = data;
            JSONObject panJson = JsonHelper.getJsonObject(json, "pan");
            vitrualInfo = new LandscapeHolder.Snapshot();
            Point pan = new Point(JsonHelper.getInt(panJson, "x", 0), JsonHelper.getInt(panJson, "y", 0));
            data.pan = pan;
            data.scale = JsonHelper.getFloat(json, "scale");
            vitrualInfo.data = data;
        } catch (JSONException e) {
            Log2.error(e);
        }

        return vitrualInfo;
    }

    public static ServerLandscapeInfo serverInfoFromString(String text) {
        if (TextUtils.isEmpty(text)) return null;
        try {
            // Any parse failure is printed and becomes null, so a corrupt server_json value reads
            // as no server info.
            return GsonUtils.fromJson(text, ServerLandscapeInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the snapshot has no transform, which the DAO stores as SQL NULL.
     */
    public static String stringFromOrientationInfo(LandscapeHolder.Snapshot o) {
        ViewTransform data = o.data;
        JSONObject json = new JSONObject();
        if (data == null) {
            return null;
        }
        JsonHelper.putDouble(json, "scale", (double)data.scale);
        JSONObject panJson = JsonHelper.getJsonObject(json, "pan", true);
        // Pan is rounded to whole units. Example: scale 1.5 with pan (12.6, -3.4) is written as
        // scale 1.5 and pan x 13, y -3, since Math.round(-3.4f) is -3.
        JsonHelper.putInt(panJson, "x", Math.round(data.pan.getX()));
        JsonHelper.putInt(panJson, "y", Math.round(data.pan.getY()));
        return json.toString();
    }

    public static String stringFromServerInfo(ServerLandscapeInfo info) {
        // Gson returns the text null for a null argument, so the result is never a Java null.
        return new Gson().toJson(info);
    }

    public static String stringFromTimestampMap(Map<String, Long> map) {
        // The TypeToken tells Gson the map's key and value types.
        Type typeOfMap = new TypeToken<HashMap<String, Long>>() {}.getType();
        return new Gson().toJson(map, typeOfMap);
    }

    /**
     * Empty text, or a null Gson result, gives a new empty HashMap, so callers never receive null.
     */
    public static Map<String, Long> timestampMapToFromString(String text) {
        Map<String, Long> map = new HashMap();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        map = GsonUtils.fromJson(text, new TypeToken<HashMap<String, Long>>() {});
        if (map == null) {
            map = new HashMap();
        }

        return map;
    }
}
