/*
 * Loads landscapes from one subfolder of the document tree managed by LandscapeFolder, turns each
 * readable file into a LandscapeItem, and registers its info in LandscapeInfoCollection. The
 * source name given at construction, "author" or "recent", chooses the subfolder and the item
 * flags. loadLandscapes returns items newest first by last-modified time. It returns an empty list
 * when the folder is not ready or the subfolder is missing.
 */
package yo.host.ui.landscape.source;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.landscape.LandscapeInfoHelper;

import engine.core.App;

import yo.host.Host;
import yo.host.ui.landscape.LandscapeFolder;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.valdero.core.LandscapeDirectory;
import yo.valdero.core.io.UriStreamOpener;

public class LandscapeSourceLoader {
    private final Context context;
    private boolean editable;
    private String sourceTag;
    private boolean hidden;
    private String sourceName;

    /**
     * Pairs an item with its file's last-modified time so the list can be sorted after all files
     * are read.
     */
    private class TimedLandscape {
        LandscapeItem landscape;
        long timestamp;

        public TimedLandscape(LandscapeItem landscape, long timestamp) {
            this.landscape = landscape;
            this.timestamp = timestamp;
        }
    }

    public LandscapeSourceLoader(Context activityContext, String source) {
        this.context = activityContext;
        this.sourceName = source;
        initSource();
    }

    /**
     * "author" maps to the MY folder and makes items editable and hidden. "recent" maps to
     * IMPORTED, with both flags false. Any other name throws Error from the constructor.
     */
    private void initSource () {
        if (sourceName.equals("author")) {
            editable = true;
            sourceTag = LandscapeFolder.FolderKind.MY.key;
            hidden = true;
        } else if (sourceName.equals("recent")) {
            sourceTag = LandscapeFolder.FolderKind.IMPORTED.key;
        } else {
            throw new Error("NOT supported " + sourceName);
        }
    }

    /**
     * Loads landscapes placed in folder managed by LandscapeFolder.
     *
     * @return landscape item list sorted newest first
     */
    public List<LandscapeItem> loadLandscapes() {
        List<LandscapeItem> infos = new ArrayList<>();
        LandscapeFolder landscapeFolder = Host.getInstance().getModel().getLandscapeFolder();
        if (!landscapeFolder.isReady()) {
            return infos;
        }
        DocumentFile srcFolder = landscapeFolder.getDocument(LandscapeFolder.FolderNames.resolve(sourceTag));
        if(srcFolder == null) {
            return infos;
        }
        DocumentFile[] files = srcFolder.listFiles();
        List<LandscapeInfo> landscapeInfoList = new ArrayList<>();
        LandscapeInfoHelper landscapeInfoHelper = new LandscapeInfoHelper();
        UriStreamOpener urlUtil = new UriStreamOpener(context);
        LandscapeDirectory landscapeStorage = new LandscapeDirectory(context);
        List<TimedLandscape> result = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            DocumentFile file = files[i];
            LandscapeInfo info = landscapeInfoHelper.loadFromUri(urlUtil, file.getUri());
            // Files whose info cannot be loaded are skipped without notice, so the result can be
            // shorter than the file count.
            if(info == null) continue;
            landscapeInfoList.add(info);
            // The item id is the document URI string, while the thumbnail path comes from the
            // loaded info.
            String id = file.getUri().toString();
            LandscapeItem landscape = new LandscapeItem(sourceName, id);
            landscape.info = info;
            landscape.thumbnailUrl = "file://" + landscapeStorage.getFile(info).getAbsolutePath();
            landscape.title = file.getName();
            // Strips a trailing ".yla", so "Forest.yla" becomes "Forest"; other names are kept
            // whole.
            if (landscape.title.endsWith(".yla")) {
                String title = landscape.title;
                landscape.title = title.substring(0, title.length() - 4);
            }
            landscape.hidden = hidden;
            landscape.editable = editable;
            landscape.local = true;
            result.add(new TimedLandscape(landscape, file.lastModified()));
        }
        // Returns 1 when left is older, which sorts by descending timestamp: times 100, 300, 200
        // come out as 300, 200, 100.
        Collections.sort(result, (left, right) -> left.timestamp < right.timestamp ? 1 : (left.timestamp == right.timestamp ? 0 : -1));
        for (int i = 0; i < result.size(); i++) {
            TimedLandscape landscapeItem = result.get(i);
            infos.add(landscapeItem.landscape);
        }
        // Registration comes after the list is built; from a background thread it is posted and
        // may finish after this method returns.
        registerLandscapes(landscapeInfoList);
        return infos;
    }

    /**
     * Adds only infos whose landscape id is not yet in the collection and leaves existing entries
     * untouched, even when they have no manifest.
     */
    public void registerLandscapes(final List<LandscapeInfo> landscapeInfoList) {
        Runnable addInfoRunnable = () -> {
            LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.getInstance();
            int count = landscapeInfoList.size();
            for (int i = 0; i < count; i++) {
                LandscapeInfo info = landscapeInfoList.get(i);
                if (landscapeInfoCollection.getInfo(info.getLandscapeId()) == null) {
                    landscapeInfoCollection.addInfo(info);
                }
            }
        };
        if (App.getInstance().isUiThread()) {
            addInfoRunnable.run();
        } else {
            App.getInstance().getHandler().post(addInfoRunnable);
        }
    }
}
