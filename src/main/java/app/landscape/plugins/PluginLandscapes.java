/*
 * Registers the built-in landscapes. Each entry pairs a landscape class with an inline manifest.
 * createLandscape turns one entry into a LandscapeInfo by parsing the manifest, copying its id,
 * class and a folder path, and applying a level to the station entry. nativeIds lists the same
 * nine ids the table declares, in a different order. isNativeId tests for the shared native id
 * prefix and toPluginName strips it; the prefix's length of 13 is hard-coded wherever it is
 * removed.
 */
package app.landscape.plugins;

import engine.core.App;
import engine.core.Log2;
import lib.core.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.landscape.airport.AirportLandscape;
import app.holiday.CityScene;
import app.landscape.seasons.SeasonLandscape;
import app.landscape.train.TrainStationLandscape;
import app.landscape.scene.TownLandscape;
import app.landscape.winter.WinterLandscape;
import app.farm.landscape.FarmLandscape;
import app.landscape.bridge.BridgeLandscape;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.lib.gl.stage.landscape.SkyLandscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;

public class PluginLandscapes {

    /**
     * A plain pair with public, mutable fields; the raw class is passed to the LandscapeInfo
     * unchanged.
     */
    public static class LandscapeEntry {
        public Class landscapeClass;
        /**
         * The manifest text uses unquoted keys and string-valued numbers, which the org.json
         * parser accepts for both keys and values.
         */
        public String manifestJson;

        public LandscapeEntry(Class landscapeClass, String manifestJson) {
            this.landscapeClass = landscapeClass;
            this.manifestJson = manifestJson;
        }
    }

    /**
     * Nine entries. Width equals height in each one, horizonLevel lies between 0 and height, and
     * every portrait pivot has y equal to height. Town, Americana and Station also set
     * hudConflictLevel, and only Sky omits the portrait block. The Sky class here is the library's
     * SkyLandscape, not the sky part that AirportLandscape puts in its view.
     */
    public static final LandscapeEntry[] landscapes = new LandscapeEntry[] {

            //region Village
            new LandscapeEntry(FarmLandscape.class, "{name:\"Village\", type:\"plugin\", id:\"com.yowindow.village\",\n" +
                    "   width:\"960\", height:\"960\", horizonLevel:\"785\",\n" +
                    "\tportrait:{\n" +
                    "\t\tpivot:{\n" +
                    "\t\t\tx:\"420\",\n" +
                    "\t\t\ty:\"960\"\n" +
                    "\t\t},\n" +
                    "\t\tundisclosedSize: {\n" +
                    "\t\t\twidth:\"540\",\n" +
                    "\t\t\theight:\"0\"\n" +
                    "\t\t}\n" +
                    "\t},\n" +
                    "about:\"(C) Acme Studio\nArt: Tom Hill\nProgramming: John Doe\"\n}"),
            //endregion

            //region Town
            new LandscapeEntry(TownLandscape.class, "{name: \"Town\", type: \"plugin\", id: \"com.yowindow.town\",\n" +
                    "   width: \"1200\", height: \"1200\", horizonLevel: \"852\",\n" +
                    "   hudConflictLevel : \"731\",\n" +
                    "   about: \"(C) Acme Studio\nArt: Mary Smith, Tom Hill, Peter Green\nProgramming: John Doe\",\n" +
                    "\tportrait:{\n" +
                    "\t\tpivot:{\n" +
                    "\t\t\tx:\"600\",\n" +
                    "\t\t\ty:\"1200\"\n" +
                    "\t\t},\n" +
                    "\t\tundisclosedSize: {\n" +
                    "\t\t\twidth:\"800\",\n" +
                    "\t\t\theight:\"0\"\n" +
                    "\t\t}\n" +
                    "\t}\n}"),
            //endregion

            //region Americana
            new LandscapeEntry(CityScene.class, "{name: \"Americana\", type: \"plugin\", id: \"com.yowindow.americana\",\n" +
                    "   width: \"1200\", height: \"1200\", horizonLevel: \"815\",\n" +
                    "   hudConflictLevel : \"731\",\n" +
                    "   about: \"(C) Acme Studio\nArt: Art: Anna White, Mark T. Black\nProgramming: John Doe\",\n" +
                    "\tportrait:{\n" +
                    "\t\tpivot:{\n" +
                    "\t\t\tx:\"600\",\n" +
                    "\t\t\ty:\"1200\"\n" +
                    "\t\t},\n" +
                    "\t\tundisclosedSize: {\n" +
                    "\t\t\twidth:\"800\",\n" +
                    "\t\t\theight:\"0\"\n" +
                    "\t\t}\n" +
                    "\t}\n}"),
            //endregion

            //region Station
            new LandscapeEntry(TrainStationLandscape.class, "{name: \"Station\", type: \"plugin\", id: \"com.yowindow.station\",\n" +
                    "   width: \"1200\", height: \"1200\", horizonLevel: \"860\",\n" +
                    "   hudConflictLevel : \"740\",\n" +
                    "   about: \"(C) Acme Studio\nArt: Art: Anna White, Mark T. Black\nProgramming: John Doe\",\n" +
                    "\tportrait:{\n" +
                    "\t\tpivot:{\n" +
                    "\t\t\tx:\"600\",\n" +
                    "\t\t\ty:\"1200\"\n" +
                    "\t\t},\n" +
                    "\t\tundisclosedSize: {\n" +
                    "\t\t\twidth:\"800\",\n" +
                    "\t\t\theight:\"0\"\n" +
                    "\t\t}\n" +
                    "\t}\n}"),

            //endregion

            //region Valley
            new LandscapeEntry(WinterLandscape.class, "{name: \"Valley\", type: \"plugin\", id: \"com.yowindow.valley\",\n" +
                    "   width: \"960\", height: \"960\", horizonLevel: \"750\",\n" +
                    "   about: \"(C) Acme Studio\nArt: Tom Hill, Sam Gray\nProgramming: John Doe\",\n" +
                    "\tportrait:{\n" +
                    "\t\tpivot:{\n" +
                    "\t\t\tx:\"480\",\n" +
                    "\t\t\ty:\"960\"\n" +
                    "\t\t},\n" +
                    "\t\tundisclosedSize: {\n" +
                    "\t\t\twidth:\"640\",\n" +
                    "\t\t\theight:\"0\"\n" +
                    "\t\t}\n" +
                    "\t}\n}"),
            //endregion

            //region Seaside
            new LandscapeEntry(SeasonLandscape.class, "{name: \"Seaside\", type: \"plugin\", id: \"com.yowindow.seaside\",\n" +
                    "    width: \"960\", height: \"960\", horizonLevel: \"715\",\n" +
                    "    about: \"(C) Acme Studio\nArt: Sam Gray, Tom Hill\nProgramming: John Doe\",\n" +
                    "\tportrait:{\n" +
                    "\t\tpivot:{\n" +
                    "\t\t\tx:\"480\",\n" +
                    "\t\t\ty:\"960\"\n" +
                    "\t\t},\n" +
                    "\t\tundisclosedSize: {\n" +
                    "\t\t\twidth:\"640\",\n" +
                    "\t\t\theight:\"0\"\n" +
                    "\t\t}\n" +
                    "\t}\n}"),
            //endregion

            //region Airport
            new LandscapeEntry(AirportLandscape.class, "{name: \"Airport\", type: \"plugin\", id: \"com.yowindow.airport\",\n" +
                    "   width: \"960\", height: \"960\", horizonLevel: \"806\",\n" +
                    "   about: \"(C) Acme Studio\nArt: Mary Smith, Tom Hill\nProgramming: John Doe\",\n" +
                    "\tportrait:{\n" +
                    "\t\tpivot:{\n" +
                    "\t\t\tx:\"480\",\n" +
                    "\t\t\ty:\"960\"\n" +
                    "\t\t},\n" +
                    "\t\tundisclosedSize: {\n" +
                    "\t\t\twidth:\"640\",\n" +
                    "\t\t\theight:\"0\"\n" +
                    "\t\t}\n" +
                    "\t}\n}"),
            //endregion

            //region Pagoda
            new LandscapeEntry(BridgeLandscape.class, "{name: \"Pagoda\", type: \"plugin\", id: \"com.yowindow.oriental\",\n" +
                    "   width: \"960\", height: \"960\", horizonLevel: \"795\",\n" +
                    "   about: \"(C) Acme Studio\nArt: Mary Smith, Tom Hill\nProgramming: John Doe\",\n" +
                    "\tportrait:{\n" +
                    "\t\tpivot:{\n" +
                    "\t\t\tx:\"480\",\n" +
                    "\t\t\ty:\"960\"\n" +
                    "\t\t},\n" +
                    "\t\tundisclosedSize: {\n" +
                    "\t\t\twidth:\"640\",\n" +
                    "\t\t\theight:\"0\"\n" +
                    "\t\t}\n" +
                    "\t}\n}"),
            //endregion

            //region Sky
            new LandscapeEntry(SkyLandscape.class, "{name: \"Sky\", type: \"plugin\", id: \"com.yowindow.sky\",\n" +
                    "   width: \"1280\", height: \"1280\", horizonLevel: \"1060\",\n" +
                    "   about: \"(C) Acme Studio\nArt: Tom Hill\nProgramming: John Doe\"\n}")
            //endregion

    };

    public static LandscapeInfo createLandscape(String parentFolderPath, LandscapeEntry entry) {
        JSONObject json;
        // A parse failure is logged and reported as a null result, so callers must handle null.
        try {
            json = new JSONObject(entry.manifestJson);
        } catch (JSONException e) {
            Log2.error(ObjectUtil.stackTraceToString(e));
            return null;
        }
        LandscapeManifest m = new LandscapeManifest();
        // The manifest object reads the parsed JSON, and the id is then read separately from the
        // same JSON.
        m.readJson(json);
        // Defaults to null: without an id field, the prefix check below throws a
        // NullPointerException.
        String id = JsonHelper.getAttribute(json, "id", (String) null);
        LandscapeInfo info = new LandscapeInfo(id, App.getInstance().threadController);
        info.setManifest(m);
        info.setLandscapeClass(entry.landscapeClass);
        // Only the station entry gets level 7.
        if ("com.yowindow.station".equals(info.getLandscapeId())) {
            info.setLevel(7);
        }
        // Strips the 13-character native prefix when it is present; ids without it are used whole.
        // For example, the airport entry's name becomes airport and its path becomes
        // parentFolderPath/airport.
        String name = id.indexOf("com.yowindow.") != -1 ? id.substring(13) : id;
        String path = parentFolderPath + "/" + name;
        info.setPath(path);
        return info;
    }

    /**
     * isNativeId does not consult this list; it accepts any id that starts with the prefix,
     * whether listed here or not.
     */
    public static String[] nativeIds = new String[] {
            "com.yowindow.village",
            "com.yowindow.town",
            "com.yowindow.valley",
            "com.yowindow.airport",
            "com.yowindow.station",
            "com.yowindow.sky",
            "com.yowindow.seaside",
            "com.yowindow.americana",
            "com.yowindow.oriental"
    };

    /**
     * Returns false for null; otherwise returns true only when the id starts with the native
     * prefix, so an id that holds the prefix later in the string is not native.
     */
    public static boolean isNativeId(String landscapeId) {
        if (landscapeId == null) return false;
        return landscapeId.indexOf("com.yowindow.") == 0;
    }

    /**
     * Throws a RuntimeException when the id does not contain the native prefix; otherwise returns
     * everything after the first 13 characters, so the station id gives station. A null id throws
     * from indexOf.
     */
    public static String toPluginName(String id) {
        if (id.indexOf("com.yowindow.") == -1) throw new RuntimeException("fullId must start with native landscape prefix");
        return id.substring(13);
    }

}
