/*
 * Keeps the stored options JSON and the in-memory models in step: location lists and infos, the
 * unit system, widgets, weather provider settings and landscape references. load() reads
 * everything once, in this order: it migrates old "locations" entries into the location collection
 * and database when needed, restores recent and favorite lists, falls back to a fixed home id when
 * home has no info, then loads units, widgets and weather, and last purges location infos nothing
 * uses. subscribe() attaches listeners that write location and weather changes into the write-side
 * options as they happen, and makes saveToOptions run before each save so units and widgets are
 * written then. Reads go through Options.getRead(), writes through Options.getWrite().
 * remapLandscapes swaps landscape ids across locations, the geolocation and the wallpaper setting.
 */
package yo.host.settings;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import engine.core.App;
import engine.core.Config;
import engine.core.Log2;
import lib.core.json.JsonHelper;
import base.core.units.UnitSystem;
import base.core.units.UnitManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.ThrowableUtil;
import rs.lib.mp.event.EventListener;
import kotlinx.serialization.json.JsonElementKt;
import rs.lib.mp.json.JsonUtils;
import rs.lib.mp.twilight.EarthPosition;
import rs.lib.util.ObjectUtil;

import yo.host.Host;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.database.LocationRepository;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.repository.Options;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.weather.WeatherManager;
import yo.wallpaper.model.settings.WallpaperSettings;
import yo.widget.WidgetController;

public class OptionsSync {
    /**
     * Supplies the location manager, the widget controller and the set of location ids still in
     * use.
     */
    private HostModel host;
    /**
     * Units and widgets are not written on change; they are written only here, just before the
     * options are saved.
     */
    private EventListener<Object> beforeSaveListener = (value) -> OptionsSync.this.saveToOptions();

    /**
     * On any location manager change, rewrites both the recent and favorite nodes, drops the old
     * "locations" node and invalidates the write options.
     */
    private EventListener locationChangeListener = (event) -> {
        App.geti().threadController.checkThread();
        saveRecentAndFavorites();
        removeLegacyLocations();
        Options.getWrite().invalidate();
    };

    /**
     * getNode with true creates the "weather" node if absent, so the manager always has a target
     * to write into.
     */
    private EventListener weatherChangeListener = (event) -> {
        JSONObject weatherJson = JsonHelper.getNode(Options.getWrite().getJson(), "weather", true);
        WeatherManager.geti().writeJson(weatherJson);
    };

    /**
     * A change to the collection alone does not touch recent or favorite lists; it only drops the
     * old node and invalidates.
     */
    private EventListener locationCollectionListener = (Event) -> {
        App.geti().threadController.checkThread();
        removeLegacyLocations();
        Options.getWrite().invalidate();
    };

    public OptionsSync(HostModel host) {
        this.host = host;
    }

    /**
     * Checks the read-side JSON but removes from the write-side JSON; the node is the one
     * migrateLocationsFromOptions reads from, and it is dropped once the listeners run.
     */
    private void removeLegacyLocations() {
        if (JsonHelper.findNode(Options.getRead().getJson(), "locations") != null) {
            Log2.info("Options", "handleLocationInfosUpdate: dropping locations node");
            JsonHelper.remove(Options.getWrite().getJson(), "locations");
        }
    }

    /**
     * Removes orphan collected infos.
     */
    private void purgeLocations() {
        // Ids referenced anywhere by the host; anything in the collection outside this set, other
        // than the fixed home id, is removed.
        HashSet<String> complete = host.getUsedLocationIds();
        LocationInfoCollection infoCollection = LocationInfoCollection.geti();
        Map<String, LocationInfo> collection = infoCollection.getMap();
        List<String> unusedLocationIds = new ArrayList<String>();
        // Same fixed id that setDefaultHomeLocation falls back to, so the fallback home is never
        // purged.
        String homeId = LocationUtil.normalizeId("2640729");
        for (String id: collection.keySet()) {
            // Collection keys are normalized before the set lookup, so a key and a used id in
            // different forms still match.
            id = LocationUtil.normalizeId(id);
            if (complete.contains(id)) continue;
            if (homeId.equals(LocationUtil.normalizeId(id))) continue;
            unusedLocationIds.add(id);
        }
        Log2.infof("Options", "purgeLocations: unused %d of %d", unusedLocationIds.size(), collection.size());
        // Nothing to remove means no collection or database calls at all.
        if (unusedLocationIds.isEmpty()) return;
        for (int i = 0; i < unusedLocationIds.size(); i++) {
            // The map lookup uses the id with the gn prefix stripped, while the database removal
            // below receives the normalized ids from the list.
            String id = LocationUtil.stripGn(unusedLocationIds.get(i));
            LocationInfo info = collection.get(id);
            Log2.log("location purged, id=" + id);
            infoCollection.remove(info);
            // Check on each removed info: if the fixed home id (in its "gn:" form) was removed, it
            // stops with IllegalStateException, after that info has left the collection.
            if (info.getServerInfo().getId().equals("gn:2640729")) {
                throw new IllegalStateException("removing Oxford");
            }
        }
        // Database rows are removed in one batch, after all in-memory removals.
        YoRepository.geti().getLocationRepository().removeEntities(unusedLocationIds);
    }

    private void readFromOptions() {
        try {
            // When this is true, locations still live in the options JSON and must be moved into
            // the collection and the database before anything reads them.
            boolean migrationFromOptionsNeeded = LocationRepository.migrationFromOptionsNeeded();
            Log2.infof("Options", "readFromOptions: migrate locations from options %b", migrationFromOptionsNeeded);
            if (migrationFromOptionsNeeded) {
                migrateLocationsFromOptions();
                YoRepository.geti().getLocationRepository().storeLocationInfosToDb();
            }
            // Recent and favorite lists are loaded before the home id is resolved and before the
            // content model loads.
            loadRecentAndFavorites();
            String homeId = host.getLocationManager().resolveHomeId();
            Host.geti().getContentModel().load();
            // A home id with no info in the collection is reported with its value and replaced by
            // the fixed default home.
            if (LocationInfoCollection.geti().get(homeId) == null) {
                ErrorReporter.setValue("homeId", homeId);
                ErrorReporter.report(new IllegalStateException("homeInfo is null, Oxford assigned"));
                setDefaultHomeLocation();
            }
            loadUnitSystem();
            loadWidgets();
            loadWeather();
            // Purge runs after all loaders, so used ids are gathered only once every setting has
            // been read.
            purgeLocations();
        }
        catch (JSONException e) {
            // Any JSON error while loading is rethrown unchecked, so a broken options file stops
            // loading instead of leaving partial state silently.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds LocationInfo objects from the "locations/location" array and puts them into the
     * location collection, without replacing infos already there.
     */
    private void migrateLocationsFromOptions() throws JSONException {
        JSONArray jsonLocations = JsonHelper.findArray(Options.getRead().getJson(), "locations/location");
        // With no stored array, a built-in list of six demo entries is used; it mixes
        // "gn:"-prefixed and bare ids, which the normalization below makes comparable.
        if (jsonLocations == null) {
            // using hardcoded list
            jsonLocations = new JSONObject("{\n" +
                "\t\t\"location\" :[\n" +

                "\t\t{\n" +
                "         \"landscape\": \"com.yowindow.town\",\n" +
                "\t\t  \"demo\": \"true\",\n" +
                "         \"server\": {\n" +
                "             \"id\": \"gn:3067696\",\n" +
                "             \"name\": \"Prague\",\n" +
                "             \"path\": \"3077311/3067695/3067696\",\n" +
                "             \"latitude\": \"50.09\",\n" +
                "             \"longitude\": \"14.42\",\n" +
                "             \"e_time_zone\": \"2:00\",\n" +
                "             \"season_map\": \"02.15:naked/03.15:spring/06.01:summer/10.01:autumn/11.01:naked/11.28:winter\",\n" +
                "             \"icao_id\": \"LKKB\",\n" +
                "             \"e_digest\": \"83f6a0282de2f43a30f4ee021e6f99ba_2:00\"\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "\t\t     \"demo\": \"true\",\n" +
                "            \"server\": {\n" +
                "\"icao_distance\": \"1.82548\",\n" +
                "\"id\": \"5128581\",\n" +
                "\"latitude\": \"40.71\",\n" +
                "\"longitude\": \"-74.01\",\n" +
                "\"season_map\": \"02.25:naked/04.02:spring/05.02:summer/10.17:autumn/11.22:naked/12.17:winter\",\n" +
                "\"p\": \"8175133\",\n" +
                "\"e_digest\": \"ca0242db9123aef4dc2bb5e3f405fb13_-5:00\",\n" +
                "\"elevation\": \"57\",\n" +
                "\"e_time_zone\": \"-5:00\",\n" +
                "\"path\": \"6252001/5128638/5128581\",\n" +
                "\"landscapes\": {\n" +
                "\"l\": [\n" +
                "{\n" +
                "\"id\": \"640\",\n" +
                "\"name\": \"Empire State Building\",\n" +
                "\"v\": \"9\",\n" +
                "\"geoname_id\": \"5128581\"\n" +
                "},\n" +
                "{\n" +
                "\"id\": \"150\",\n" +
                "\"name\": \"Liberty Statue\",\n" +
                "\"geoname_id\": \"5128581\"\n" +
                "},\n" +
                "{\n" +
                "\"id\": \"203\",\n" +
                "\"name\": \"Lower Manhattan\",\n" +
                "\"geoname_id\": \"5128581\"\n" +
                "},\n" +
                "{\n" +
                "\"geoname_id\": \"5128581\",\n" +
                "\"name\": \"New York skyline\",\n" +
                "\"id\": \"204\"\n" +
                "},\n" +
                "{\n" +
                "\"id\": \"210\",\n" +
                "\"name\": \"Brooklyn Bridge\",\n" +
                "\"geoname_id\": \"5128581\"\n" +
                "},\n" +
                "{\n" +
                "\"id\": \"147\",\n" +
                "\"name\": \"Chrysler Building\",\n" +
                "\"geoname_id\": \"5128581\"\n" +
                "}\n" +
                "]\n" +
                "},\n" +
                "\"country_name\": \"United States\",\n" +
                "\"icao_name\": \"MANHATTAN/DWNTWN\",\n" +
                "\"name\": \"New York\",\n" +
                "\"icao_id\": \"KJRB\"\n" +
                "}\n" +
                "\t\t  },\n" +

                "         {\n" +
                "             \"landscape\": \"com.yowindow.valley\",\n" +
                "\t\t      \"demo\": \"true\",\n" +
                "             \"server\": {\n" +
                "                 \"id\": \"gn:2775220\",\n" +
                "                 \"name\": \"Innsbruck\",\n" +
                "                 \"path\": \"2782113/2763586/2775220\",\n" +
                "                 \"latitude\": \"47.26\",\n" +
                "                 \"longitude\": \"11.39\",\n" +
                "                 \"e_time_zone\": \"2:00\",\n" +
                "                 \"season_map\": \"03.01:naked/03.21:spring/06.21:summer/09.23:autumn/12.01:naked/12.22:winter\",\n" +
                "                 \"icao_id\": \"LOWI\",\n" +
                "                 \"e_digest\": \"6c404058d1c87b2fcb325bec9fc4251a_2:00\",\n" +
                "                 \"currentProviderId\": \"metar\",\n" +
                "                 \"forecastProviderId\": \"yrno\"\n" +
                "             }\n" +
                "         },\n" +

                "\n" +
                "\n" +
                "        {\n" +
                "            \"landscape\": \"com.yowindow.oriental\",\n" +
                "\t\t     \"demo\": \"true\",\n" +
                "\t\t    \"server\": {\n" +
                "                \"id\": \"gn:1850147\",\n" +
                "                \"name\": \"Tokyo\",\n" +
                "                \"path\": \"1861060/1850144/1850147\",\n" +
                "                \"latitude\": \"35.61\",\n" +
                "                \"longitude\": \"139.58\",\n" +
                "                \"e_time_zone\": \"9:00\",\n" +
                "                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n" +
                "                \"icao\": \"RJTT\",\n" +
                "                \"e_digest\": \"676089cc3f26ba1f7b105a10c12e4ad2_9:00\"\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "            \"landscape\": \"com.yowindow.seaside\",\n" +
                "\t\t     \"demo\": \"true\",\n" +
                "\t\t    \"server\": {\n" +
                "                \"id\": \"gn:5368361\",\n" +
                "                \"name\": \"Los Angeles\",\n" +
                "                \"path\": \"6252001/5332921/5368361\",\n" +
                "                \"latitude\": \"34.05\",\n" +
                "                \"longitude\": \"-118.24\",\n" +
                "                \"e_time_zone\": \"-8:00\",\n" +
                "                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n" +
                "                \"icao\": \"KCQT\",\n" +
                "                \"e_digest\": \"b1daac9c30d379a57eb0ef40a30aac65_-8:00\"\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "  \"demo\": \"true\",\n" +
                "  \"server\": {\n" +
                "    \"id\": \"2643743\",\n" +
                "    \"name\": \"London\",\n" +
                "    \"path\": \"2635167/6269131/2643743\",\n" +
                "    \"latitude\": \"51.51\",\n" +
                "    \"longitude\": \"-0.13\",\n" +
                "    \"p\": \"7556900\",\n" +
                "    \"elevation\": \"25\",\n" +
                "    \"country_name\": \"United Kingdom\",\n" +
                "    \"e_digest\": \"9663e929e368fb4f64e43460267de3b1_01:00\",\n" +
                "    \"e_time_zone\": \"01:00\",\n" +
                "    \"season_map\": \"01.01:winter/03.01:naked/03.20:spring/06.21:summer/09.23:autumn/11.15:naked\",\n" +
                "    \"feature_code\": \"PPLC\",\n" +
                "    \"icao_id\": \"EGRB\",\n" +
                "    \"landscapes\": {\n" +
                "        \"l\": [\n" +
                "        {\n" +
                "            \"id\": \"1717\",\n" +
                "                \"v\": \"2\",\n" +
                "            \"name\": \"Shard and Bridge Tower\",\n" +
                "            \"geoname_id\": \"2643743\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"558\",\n" +
                "                \"geoname_id\": \"2643743\",\n" +
                "            \"v\": \"3\",\n" +
                "            \"name\": \"Parliament\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"name\": \"Saint Paul Cathedral\",\n" +
                "                \"v\": \"3\",\n" +
                "            \"geoname_id\": \"2643743\",\n" +
                "            \"id\": \"504\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"geoname_id\": \"2643743\",\n" +
                "                \"v\": \"2\",\n" +
                "            \"name\": \"Ayuntamiento\",\n" +
                "            \"id\": \"1852\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"506\",\n" +
                "                \"geoname_id\": \"2643743\",\n" +
                "            \"name\": \"Tower Bridge\",\n" +
                "            \"v\": \"3\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"505\",\n" +
                "                \"geoname_id\": \"2643743\",\n" +
                "            \"v\": \"2\",\n" +
                "            \"name\": \"Tower\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"v\": \"2\",\n" +
                "                \"name\": \"London skyline\",\n" +
                "            \"geoname_id\": \"2643743\",\n" +
                "            \"id\": \"502\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"geoname_id\": \"2643743\",\n" +
                "                \"name\": \"Buckingham Palace\",\n" +
                "            \"v\": \"2\",\n" +
                "            \"id\": \"501\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"1851\",\n" +
                "                \"name\": \"North Bank\",\n" +
                "            \"v\": \"2\",\n" +
                "            \"geoname_id\": \"2643743\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"name\": \"The Shard 2\",\n" +
                "                \"geoname_id\": \"2643743\",\n" +
                "            \"id\": \"2223\"\n" +
                "        }\n" +

                "]\n" +
                "    }\n" +
                "    }\n" +
                "    }\n" +
                "]\n" +
                "       }").getJSONArray("location");
        }
        // map of locationId to location info
        Map<String, LocationInfo> collected = new HashMap<String, LocationInfo>();
        // First pass only parses into a map keyed by normalized id, so the second pass can find a
        // district's city whatever its position in the array; a repeated id keeps the last entry.
        for (int i = 0; i < jsonLocations.length(); i++) {
            JSONObject jsonLocation = jsonLocations.getJSONObject(i);
            JSONObject jsonServer = JsonHelper.getNode(jsonLocation, "server", false);
            String id = JsonHelper.getString(jsonServer, "id");
            id = LocationUtil.normalizeId(id);
            LocationInfo info = new LocationInfo(new ServerLocationInfo());
            // The org.json object is turned into a string and parsed again with kotlinx JSON,
            // because readJson takes a kotlinx JsonObject.
            info.readJson(JsonElementKt.getJsonObject(JsonUtils.parse(JsonHelper.toJsonString(jsonLocation))));
            collected.put(id, info);
        }

        // then store all to location info collection
        for (Map.Entry<String, LocationInfo> entry: collected.entrySet()) {
            String id = entry.getKey();
            LocationInfo info = entry.getValue();
            ServerLocationInfo serverInfo = info.getServerInfo();

            // a district needs its city info stored first
            if (serverInfo.isDistrict()) {
                String cityId = serverInfo.getCityId();
                cityId = LocationUtil.normalizeId(cityId);
                // A city already in the collection is left as it is.
                if (LocationInfoCollection.geti().get(cityId) == null) {
                    LocationInfo cityInfo = collected.get(cityId);
                    // Without its city in either the collection or the parsed map, the district is
                    // reported and skipped, so it is never stored.
                    if (cityInfo == null) {
                        ErrorReporter.setValue("id", id);
                        ErrorReporter.setValue("cityId", cityId);
                        ErrorReporter.report(new IllegalStateException("cityInfo missing"));
                        continue;
                    }
                    // Stored early for the district; when the city's own entry comes up later it
                    // still gets its thread controller, but the put below is skipped because the
                    // id is already present.
                    LocationInfoCollection.geti().put(cityInfo);
                }
            }

            // Set on every info the loop reaches, whether or not it ends up stored.
            info.setThreadController(App.geti().threadController);

            // don't overwrite info that was saved before
            if (LocationInfoCollection.geti().get(id) == null) {
                LocationInfoCollection.geti().put(info);
            }
        }
    }

    private void loadRecentAndFavorites() throws JSONException {
        Options options = Options.getRead();
        LocationManager locationManager = host.getLocationManager();
        // Both nodes may be absent; findValue returns null, and the cast gives null too.
        JSONObject recents = (JSONObject) JsonHelper.findValue(options.getJson(), "recentLocations");
        JSONObject favorites = (JSONObject) JsonHelper.findValue(options.getJson(), "favoriteLocations");

        // Only favorites stored: they are used to seed the recent list as well, in the mode from
        // Config.recentLocationsMode.
        boolean useFavoritesAsRecent = favorites != null && recents == null;

        // Otherwise each missing list gets the default: the same six locations as the built-in
        // migration list, in "gn:" form.
        if (!useFavoritesAsRecent) {
            if (recents == null) {
                // Keys are unquoted; org.json's parser accepts that.
                recents = new JSONObject("\t\t    {\t\t" +
                    "      location: [ " +
                    "\t\t\t\t{id:\"gn:3067696\"},\n" +
                    "\t\t\t\t{id:\"gn:5128581\"},\n" +
                    "\t\t\t\t{id:\"gn:2775220\"},\n" +
                    "\t\t\t  \t{ id:\"gn:1850147\"},\n" +
                    "\t\t\t  \t{ id:\"gn:5368361\"},\n" +
                    "\t\t      \t{ id:\"gn:2643743\"}\n" +
                    "\t\t\t\t]\n" +
                    "\t\t    }"
                );
            }
            if (favorites == null) {
                favorites = new JSONObject("\t\t    {\t\t" +
                    "      location: [ " +
                    "\t\t\t\t{id:\"gn:3067696\"},\n" +
                    "\t\t\t\t{id:\"gn:5128581\"},\n" +
                    "\t\t\t\t{id:\"gn:2775220\"},\n" +
                    "\t\t\t  \t{ id:\"gn:1850147\"},\n" +
                    "\t\t\t  \t{ id:\"gn:5368361\"},\n" +
                    "\t\t      \t{ id:\"gn:2643743\"}\n" +
                    "\t\t\t\t]\n" +
                    "\t\t    }"
                );
            }
        }

        if (useFavoritesAsRecent) {
            locationManager.readRecentLocationsJson(favorites, Config.recentLocationsMode);
        }
        else locationManager.readRecentLocationsJson(recents);

        // favorites is never null here: it was either found, which useFavoritesAsRecent requires,
        // or filled with the default.
        locationManager.readFavoriteLocationsJson(favorites);
        // Commits the recent and favorite lists read above in one step.
        locationManager.apply();
    }

    private void loadUnitSystem() throws JSONException {
        JSONObject root = Options.getRead().getJson();
        JSONObject unitsNode = JsonHelper.findNode(root, "unitSystem");
        // Missing "unitSystem" node or "selected" value both lead to the manager's default id.
        String selectedId = null;
        if (unitsNode != null) selectedId = JsonHelper.getString(unitsNode, "selected");
        if (selectedId == null) selectedId = UnitManager.getInstance().getDefaultId();
        UnitSystem selected = UnitManager.getInstance().get(selectedId);
        // An unknown stored id falls back to "us"; for example a stored "abc" makes get return
        // null, so "us" is selected.
        if (selected == null) {
            Log2.error("Unexpected unit system, id=" + selectedId);
            selectedId = "us";
            selected = UnitManager.getInstance().get(selectedId);
        }

        // Only the custom system keeps its own units in the options; they are read and applied
        // before it is selected.
        if (ObjectUtil.equal(selectedId, "custom")) {
            JSONObject custom = JsonHelper.findNode(unitsNode, "customUnitSystem");
            if (custom != null) {
                selected.readJson(custom);
                selected.apply();
            }
            else Log2.error("customUnitSystem node missing");
        }

        // Selection comes last, so a custom system is already filled in when it becomes current.
        UnitManager.getInstance().select(selectedId);
    }

    private void loadWeather() {
        Options options = Options.getRead();
        WeatherManager weatherManager = WeatherManager.geti();
        JSONObject weatherNode = (JSONObject)JsonHelper.findValue(options.getJson(), "weather");
        // With no "weather" node the weather manager keeps whatever state it already has.
        if (weatherNode == null) return;
        weatherManager.readJson(weatherNode);
    }

    private void loadWidgets() throws JSONException {
        Options options = Options.getRead();
        WidgetController manager = host.getWidgetController();
        JSONObject json = (JSONObject) JsonHelper.findValue(options.getJson(), "widgets");
        // With no "widgets" node the widget controller is left unchanged.
        if (json == null) return;
        manager.readJson(json);
    }

    /**
     * Makes the fixed id home by way of the geolocation info: sets its id and coordinates, turns
     * geolocation off, clears any fixed home id, selects "#home", drops IP-based info and applies.
     */
    private void setDefaultHomeLocation() {
        LocationManager locationManager = host.getLocationManager();
        String homeId = "2640729";

        homeId = LocationUtil.normalizeId(homeId);

        GeoLocationInfo homeInfo = locationManager.getGeoLocationInfo();
        homeInfo.setLocationId(homeId);
        // Requires the collection to hold an info for this id; its stored position gives the home
        // coordinates.
        EarthPosition pos = LocationInfoCollection.geti().get(homeId).getServerInfo().getEarthPosition();
        homeInfo.setCoordinates(pos.getLatitude(), pos.getLongitude());
        homeInfo.apply();
        locationManager.setGeoLocationEnabled(false);
        locationManager.setFixedHomeId(null);
        locationManager.selectLocation("#home");
        locationManager.discardIpLocationInfo();
        locationManager.apply();
    }

    private void saveRecentAndFavorites() {
        Options options = Options.getWrite();
        // Unlike saveWidgets, a missing options tree here is an error that stops the listener.
        if (options.getJson() == null) {
            throw new IllegalStateException("Options.getJson() is null");
        }
        LocationManager locationManager = host.getLocationManager();
        // Each node is removed and a new empty one put in its place, so no keys from the previous
        // write survive, before the manager writes into it.
        JsonHelper.remove(options.getJson(), "favoriteLocations");
        JSONObject favoriteJson = new JSONObject();
        JsonHelper.putNode(options.getJson(), "favoriteLocations", favoriteJson);
        locationManager.writeFavoriteLocationsJson(favoriteJson);

        JsonHelper.remove(options.getJson(), "recentLocations");
        JSONObject recentJson = new JSONObject();
        JsonHelper.putNode(options.getJson(), "recentLocations", recentJson);
        locationManager.writeRecentLocationsJson(recentJson);
    }

    private void saveUnitSystem() throws JSONException {
        // ensureNode keeps an existing node, so a "customUnitSystem" written earlier stays when
        // another system is selected.
        JSONObject unitsNode = JsonHelper.ensureNode(Options.getWrite().getJson(), "unitSystem");
        UnitSystem unitSystem = UnitManager.getInstance().getUnitSystem();
        String unitSystemId = unitSystem.getId();
        JsonHelper.setString(unitsNode, "selected", unitSystemId);
        // Custom units are written only while the custom system is selected.
        if (ObjectUtil.equal(unitSystemId, "custom")) {
            JSONObject custom = JsonHelper.getNode(unitsNode, "customUnitSystem", true);
            unitSystem.writeJson(custom);
        }
    }

    private void saveWidgets() throws JSONException {
        Options options = Options.getWrite();
        // A missing options tree is reported and the widget save is skipped, not thrown.
        if (options.getJson() == null) {
            ErrorReporter.report(new IllegalStateException("options.getJson() is null, skipped"));
            return;
        }
        WidgetController manager = host.getWidgetController();
        // The old "widgets" node is dropped, so removed widgets do not linger in the saved JSON.
        JsonHelper.remove(options.getJson(), "widgets");
        JSONObject json = new JSONObject();
        options.getJson().put("widgets", json);
        manager.writeJson(json);
    }

    public void load() {
        readFromOptions();
    }

    /**
     * Listeners are added here only, so changes made before this call are not written back by
     * them.
     */
    public void subscribe() {
        host.getLocationManager().onChange.add(locationChangeListener);

        LocationInfoCollection.geti().onChange.add(locationCollectionListener);
        WeatherManager.geti().onProviderChange.add(weatherChangeListener);
        Options.getRead().onBeforeSave.add(beforeSaveListener);
        LandscapeInfoCollection.getInstance().initialize();
    }

    public void saveToOptions() {
        // Both saves share one try: a JSON error in the unit save is logged and the widget save is
        // skipped for that round.
        try {
            saveUnitSystem();
            saveWidgets();
        }
        catch (JSONException e) {
            Log2.error(ThrowableUtil.describe(e));
        }
    }

    /**
     * map goes from old landscape id to new one; for example {"a": "b"} turns every location, the
     * geolocation and the wallpaper using "a" into "b".
     */
    public void remapLandscapes(Map<String, String> map) {
        Log2.info("Options", "updateLandscapeReferences");
        ObjectUtil.assertMainThread();
        // Records whether any location or the geolocation changed, so the location manager is only
        // reapplied when needed.
        boolean apply = false;
        LocationInfoCollection collection = LocationInfoCollection.geti();
        for (String id : collection.cloneCollectedIds()) {
            LocationInfo info = collection.get(id);
            String landscapeId0 = info.getLandscapeId();
            if (map.containsKey(landscapeId0)) {
                String landscapeId = map.get(landscapeId0);
                info.setLandscapeId(landscapeId);
                Log2.infof("Options", "updateLandscapeReferences: updating landscapeId=%s, locationId=%s", landscapeId0, id);
                info.apply();
                apply = true;
            }
        }

        LocationManager locationManager = Host.geti().getModel().getLocationManager();
        GeoLocationInfo geoInfo = locationManager.getGeoLocationInfo();
        // There may be no geolocation info; then only collected locations and the wallpaper are
        // remapped.
        if (geoInfo != null) {
            String landscapeId0 = geoInfo.getLandscape();
            if (map.containsKey(landscapeId0)) {
                String landscapeId = map.get(landscapeId0);
                geoInfo.setLandscape(landscapeId);
                Log2.infof("Options", "updateLandscapeReferences: updating landscapeId=%s in geolocation", landscapeId0);
                geoInfo.apply();
                apply = true;
            }
        }

        if (apply) {
            locationManager.invalidate();
            locationManager.apply();
        }

        // The wallpaper setting is checked whatever the flag says; TextUtils.isEmpty also treats
        // null as empty.
        String wallpaperLandscapeId = WallpaperSettings.getSelectedLandscapeId();
        if (!TextUtils.isEmpty(wallpaperLandscapeId) && map.containsKey(wallpaperLandscapeId)) {
            WallpaperSettings.setSelectedLandscapeId(map.get(wallpaperLandscapeId));
        }
    }
}
