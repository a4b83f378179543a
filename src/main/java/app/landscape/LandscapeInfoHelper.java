/*
 * Reads the landscape manifest entry from a zip archive and wraps it in a LandscapeInfo keyed by
 * the archive's URI. loadFromPath opens a local file through ZipFile and looks the entry up
 * directly. loadFromUri instead scans a stream from a UriStreamOpener entry by entry. Both log and
 * return null when the entry is absent, and close their streams in finally blocks.
 */
package app.landscape;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import engine.core.App;
import engine.core.Log2;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.lib.utils.IoUtils;
import yo.valdero.core.io.UriStreamOpener;

public class LandscapeInfoHelper {
    public LandscapeInfo loadFromPath(String path) {
        if (!path.startsWith("file://")) {
            throw new RuntimeException("NOT implemented: " + path);
        }
        File file = new File(path.replace("file://", ""));
        InputStream is = null;
        ZipFile zipFile = null;
        LandscapeInfo li = null;
        try {
            zipFile = new ZipFile(file);
            ZipEntry entry = zipFile.getEntry("landscape.ywlj");
            if (entry == null) {
                Log2.error("LandscapeInfoHelper" + "manifest missing, name=" + file.getName() + ", skipped");
                return null;
            }
            is = zipFile.getInputStream(entry);
            if (is == null) {
                Log2.warn("LandscapeInfoHelper" + "problem reading %s", "landscape.ywlj");
                return null;
            }
            String uri = "file://" + file.getAbsolutePath();
            LandscapeManifest manifest = LandscapeManifest.read(is);
            li = new LandscapeInfo(uri, App.getInstance().threadController);
            li.setManifest(manifest);
            return li;
        } catch (Exception e) {
            Log2.error("LandscapeInfoHelper" + "loadItems: error " + e);
            e.printStackTrace();
            // li is still null here unless the failure came from setManifest after the
            // LandscapeInfo was built.
            return li;
        } finally {
            IoUtils.closeSilently(is);
            IoUtils.closeSilently(zipFile);
        }
    }

    public LandscapeInfo loadFromUri(UriStreamOpener uriOpener, Uri uri) {
        ZipInputStream zipStream = null;
        LandscapeInfo li = null;
        try {
            zipStream = new ZipInputStream(uriOpener.open(uri));
            ZipEntry entry;
            // A ZipInputStream is sequential, so entries are skipped until the name matches; at
            // that point the stream is positioned at that entry's data, which is read directly.
            while ((entry = zipStream.getNextEntry()) != null) {
                if (!entry.getName().equals("landscape.ywlj")) {
                    continue;
                }

                LandscapeManifest manifest = LandscapeManifest.read(zipStream);
                li = new LandscapeInfo(uri.toString(), App.getInstance().threadController);
                li.setManifest(manifest);
                return li;
            }
        } catch (Exception e) {
            Log2.debug("LandscapeInfoHelper", "loadItems: error %s", e);
            e.printStackTrace();
            return li;
        } finally {
            IoUtils.closeSilently(zipStream);
        }
        // Reached only when the stream ended without a matching entry.
        return null;
    }
}
