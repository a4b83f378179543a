/*
 * Deletes downloaded server photo landscape directories that nothing currently uses, at most once
 * per purge interval. onPurgeTime checks and advances a stored time, then runs a composite task.
 * That task may first purge appdata files, if the remote config flag allows it, and then removes
 * unused landscape directories. The directories to keep come from the collected locations, the
 * village landscape, the wallpaper selection, the geo location and the random landscape's current
 * and next ids. Every other subdirectory of the landscape folder is listed when the task is built
 * and deleted recursively when it runs.
 */
package yo.host;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Set;

import engine.core.Log2;
import core.runtime.thread.Ball;
import rs.lib.mp.loader.RunnableTask;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.time.TimeUtil;

import yo.host.settings.options.LandscapeOptions;
import yo.lib.gl.stage.landscape.photo.PhotoLandscape2;
import yo.lib.gl.stage.landscape.LandscapeIdUtil;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.appdata.PurgeAppdataFilesTask;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.server.LandscapeServer;
import yo.wallpaper.model.settings.WallpaperSettings;
import rs.lib.mp.loader.FileUtil;

public class LandscapePurger {
    // one day in milliseconds
    private static long purgeInterval = 86400000L;
    private AsyncTask createPurgeTasks() {
        CompositeTask g = new CompositeTask();
        if (Host.geti().getRemoteConfig().getBoolean("purge_appdata")) {
            g.add(new PurgeAppdataFilesTask());
        }
        Set<String> loadedLocationIds = LocationInfoCollection.geti().cloneCollectedIds();
        AsyncTask t = createPurgeUnusedPhotoLandscapesTask(loadedLocationIds);
        // A null result means there is nothing to purge, so the composite may hold only the
        // appdata task or no task at all.
        if (t != null) g.add(t);
        return g;
    }

    /**
     * Starts the purge tasks at most once per purgeInterval.
     * This method can be called many times a day - this does not lead to redundant purging of files
     */
    public void onPurgeTime () {
        Log2.log("onPurgeTime()");
        // The stored value is the next allowed purge time, not the last purge. For example, a
        // purge at 10:00 stores 10:00 the next day, so a call at 18:00 fails now > lastPurgeTime
        // and does nothing. An undefined value, as on first run, always purges.
        long lastPurgeTime = LandscapeOptions.getPurgeTime ();
        long now = TimeUtil.now();
        if (
            TimeUtil.isUndefined (lastPurgeTime)
            || now > lastPurgeTime) {
            // The time is stored before the task starts, so another call made while purging starts
            // nothing. A failed purge also waits a full interval.
            LandscapeOptions.setPurgeTime (now + purgeInterval);
            AsyncTask task = createPurgeTasks();
            Ball.geti().startTask(task);
        }
    }

    private AsyncTask createPurgeUnusedPhotoLandscapesTask (Set<String> locationIds) {
        File parentDir = LandscapeServer.resolveFile("landscape");
        if (!parentDir.exists()) return null;
        Set<String> keepDirNames = new HashSet<String>();
        LocationInfoCollection collection = LocationInfoCollection.geti();
        for (String locationId : locationIds) {
            LocationInfo info = collection.get(locationId);
            ServerLocationInfo serverInfo = info.getServerInfo();
            // A district whose city is missing from the collection is reported and skipped, so its
            // landscape is not kept and its directory can be purged.
            if (serverInfo.isDistrict()) {
                String cityId = serverInfo.getCityId();
                cityId = LocationUtil.normalizeId(cityId);
                LocationInfoCollection c = LocationInfoCollection.geti();
                LocationInfo cityInfo = c.get(cityId);
                if (cityInfo == null) {
                    ErrorReporter.setValue("locationId", locationId);
                    ErrorReporter.setValue("cityId", cityId);
                    ErrorReporter.report(new IllegalStateException("cityInfo missing"));
                    continue;
                }
            }
            String landscapeId = info.findLandscapeId();
            if (!LandscapeIdUtil.isServerPhotoLandscape(landscapeId)) continue;
            // Directory names on disk are compared with the names derived here, not with the raw
            // landscape ids.
            String dirName = PhotoLandscape2.urlToLandscapeId(landscapeId);
            keepDirNames.add(dirName);
        }

        // The village directory is kept only when its id counts as a server photo landscape.
        if (LandscapeIdUtil.isServerPhotoLandscape("com.yowindow.village")) {
            keepDirNames.add(PhotoLandscape2.urlToLandscapeId("com.yowindow.village"));
        }

        String wallpaperId = WallpaperSettings.getSelectedLandscapeId();
        if (LandscapeIdUtil.isServerPhotoLandscape(wallpaperId)) keepDirNames.add(PhotoLandscape2.urlToLandscapeId(wallpaperId));

        GeoLocationInfo geoLocationInfo = Host.geti().getModel().getLocationManager().getGeoLocationInfo();
        if (geoLocationInfo != null) {
            String landscapeId = geoLocationInfo.getLandscape();
            if (LandscapeIdUtil.isServerPhotoLandscape(landscapeId)) keepDirNames.add(PhotoLandscape2.urlToLandscapeId(landscapeId));
        }

        RandomLandscape r = Host.geti().getRandomLandscapeController().getRandomLandscape();
        String landscapeId = r.getCurrentId();
        if (LandscapeIdUtil.isServerPhotoLandscape(landscapeId)) keepDirNames.add(PhotoLandscape2.urlToLandscapeId(landscapeId));
        landscapeId = r.getNextId();
        if (LandscapeIdUtil.isServerPhotoLandscape(landscapeId)) keepDirNames.add(PhotoLandscape2.urlToLandscapeId(landscapeId));

        File[] files = parentDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File parentDir, String name) {
                File f = new File(parentDir, name);
                if (!f.isDirectory()) return false;
                if (keepDirNames.contains(name)) return false;
                String landscapeId = LandscapeServer.resolvePhotoLandscapeUrl(name);
                // make sure info exists for any photo landscape which is subject for purge
                if (LandscapeInfoCollection.getInstance().getInfo(landscapeId) == null) {
                    ErrorReporter.report(new RuntimeException("info missing for a photo landscape on disk while purging"));
                    ErrorReporter.setValue("landscapeId", landscapeId);
                }
                return true;
            }
        });
        // listFiles gives null when the directory cannot be read, and then no purge task is built.
        if (files == null) return null;
        if (files.length > 0) {
            Log2.log("createPurgeUnusedServerPhotoLandscapesTask: total to remove " +files.length);
        }
        // Deletion waits until the task runs and uses the list made above, so directories created
        // later are never touched.
        RunnableTask t = new RunnableTask() {
            @Override
            protected void doRun() {
                for (File f : files) {
                    Log2.log("createPurgeUnusedServerPhotoLandscapesTask: removing " + f.getAbsolutePath());
                    FileUtil.deleteRecursively(f);
                }
            }
        };
        return t;
    }
}
