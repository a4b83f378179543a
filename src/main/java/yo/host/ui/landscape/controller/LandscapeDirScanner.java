/*
 * Searches a user-chosen document tree for a landscape folder, collects its .yla files, then
 * copies each one into the app's landscape folder and deletes the source. The search goes
 * breadth-first from the tree root and stops after the first matching directory that yields any
 * files. The copy phase renames a file whose name is already taken and skips a file whose copy
 * throws IOException. cancel sets a flag that the loops check between entries; once it is set,
 * that scan and every later scan on the same instance return an empty list.
 */
package yo.host.ui.landscape.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import engine.core.App;
import engine.core.Log2;
import common.core.io.document.DocumentFileUtil;

import platform.io.util.StreamUtil;

import yo.host.Host;
import yo.host.settings.HostModel;
import yo.host.ui.landscape.LandscapeFolder;
import yo.lib.utils.IoUtils;

public final class LandscapeDirScanner {
    private boolean cancelled;
    private final Context context;

    /**
     * Pairs a found document with the name of the folder it is to be copied into.
     */
    public static final class ScannedFile {
        public final DocumentFile file;
        public final String targetDir;

        public ScannedFile(DocumentFile file, String targetDir) {
            this.file = file;
            this.targetDir = targetDir;
        }
    }

    public LandscapeDirScanner() {
        App app = App.geti();
        this.context = app.getContext();
    }

    public final List<ScannedFile> scan(Uri uri) {
        if (this.cancelled) {
            return CollectionsKt.emptyList();
        }
        this.cancelled = false;
        Host host1 = Host.geti();
        HostModel model = host1.getModel();
        LandscapeFolder folder = model.getLandscapeFolder();
        ArrayList<ScannedFile> importDataList = new ArrayList<>();
        DocumentFile root = DocumentFile.fromTreeUri(this.context, uri);
        if (root == null) {
            return CollectionsKt.emptyList();
        }
        LinkedList queue = new LinkedList<>();
        queue.add(root);
        // Without the app's own landscape directory no search is made.
        DocumentFile yowindowDir = folder.getDir(LandscapeFolder.FolderKind.YOWINDOW);
        if (yowindowDir == null) {
            return CollectionsKt.emptyList();
        }
        // Breadth-first search for the folders that hold landscapes
        boolean xxx = false;
        int count = 0;
        while (!queue.isEmpty() && !xxx) {
            count++;
            DocumentFile curDir = (DocumentFile) queue.pop();
            DocumentFile[] listFiles = curDir.listFiles();
            int length = listFiles.length;
            int loop_i = 0;
            while (loop_i < length) {
                if (this.cancelled) {
                    return CollectionsKt.emptyList();
                }
                DocumentFile file = listFiles[loop_i];
                loop_i++;
                // Plain files at this level are skipped; only directories are inspected.
                if (!file.isFile()) {
                    // The app's own folder met inside the tree: only its "landscape" subfolder is
                    // collected.
                    if (Intrinsics.areEqual(yowindowDir.getUri(), file.getUri())) {
                        xxx = collectFromDir(file, "landscape", importDataList);
                        if (xxx) {
                            break;
                        }
                    } else if (Intrinsics.areEqual(file.getName(), LandscapeFolder.FolderKind.YOWINDOW.dirName) || Intrinsics.areEqual(file.getName(), "YoWindowWeather")) {
                        Log2.info("LandscapeDirImportHelper", "importLandscapesFromUri: found yowindow dir %s", file.getUri());
                        // The non-short-circuit | makes both subfolders get collected even when
                        // the first one already found files.
                        xxx = collectFromDir(file, "landscape", importDataList) | collectFromDir(file, LandscapeFolder.FolderKind.MY.dirName, importDataList);
                        if (xxx) {
                            break;
                        }
                    } else {
                        // Other directories wait for a later level. A matching directory that
                        // yielded nothing is not queued, so its subtree is never searched.
                        queue.addLast(file);
                    }
                }
            }
        }
        Log2.debug("LandscapeDirImportHelper", "importLandscapesFromUri: examined %d dirs", Integer.valueOf(count));
        Log2.info("LandscapeDirImportHelper", "importLandscapesFromUri: found %d files", Integer.valueOf(importDataList.size()));
        ArrayList<ScannedFile> copiedList = new ArrayList<>();
        int size = importDataList.size();
        for (int i = 0; i < size; i++) {
            if (this.cancelled) {
                return CollectionsKt.emptyList();
            }
            ScannedFile importData = importDataList.get(i);

            // The target folder is found from the stored folder name; if it is missing, the copy
            // phase stops and keeps the files copied so far.
            DocumentFile targetDir = folder.getDir(LandscapeFolder.FolderNames.fromDirName(importData.targetDir));
            if (targetDir == null) {
                break;
            }
            String name = importData.file.getName();
            DocumentFile existing = DocumentFileUtil.findFile(targetDir, name);
            if (existing != null) {
                String baseName = name != null ? StringsKt.replace(name, ".yla", "", false) : null;
                // Name clash example: if "hills.yla" exists, the copy becomes "hills_<current
                // millis>.yla".
                name = ((baseName + "_") + System.currentTimeMillis()) + ".yla";
            }
            Log2.debug("LandscapeDirImportHelper", "importLandscapesFromUri: importing %s", importData.file.getUri());
            // A null name throws NullPointerException, which the IOException handler below does
            // not catch.
            if (name == null) {
                throw new NullPointerException();
            }
            DocumentFile outFile = targetDir.createFile("application/yowindow", name);
            try {
                ContentResolver resolver = this.context.getContentResolver();
                if (outFile != null) {
                    OutputStream os = resolver.openOutputStream(outFile.getUri(), "w");
                    InputStream istream = null;
                    try {
                        ContentResolver resolver1 = this.context.getContentResolver();
                        Uri uri1 = importData.file.getUri();
                        istream = resolver1.openInputStream(uri1);
                        if (istream != null) {
                            StreamUtil.copy(istream, os);
                            // The output is closed before the file is counted and its source
                            // deleted, so a source is removed only after its copy finished.
                            IoUtils.closeSilently(os);
                            copiedList.add(importData);
                            // The source delete result is ignored; the file already counts as
                            // copied.
                            importData.file.delete();
                        } else {
                            throw new NullPointerException();
                        }
                    } finally {
                        IoUtils.closeSilently(os);
                        IoUtils.closeSilently(istream);
                    }
                } else {
                    throw new NullPointerException();
                }
            } catch (IOException e) {
                // An IOException is logged and only this file is skipped; the loop goes on.
                Log2.error("importLandscapesFromUri", e);
            }
        }
        Log2.debug("LandscapeDirImportHelper", "importLandscapesFromUri: copied %d files", Integer.valueOf(copiedList.size()));
        return copiedList;
    }

    /**
     * Finds relativePath under baseDir and adds each .yla file in it, always tagged with the MY
     * folder name whatever relativePath is. Returns true only when at least one file was found.
     */
    private final boolean collectFromDir(DocumentFile baseDir, String relativePath, List<ScannedFile> importDataList) {
        DocumentFile dir = DocumentFileUtil.findDir(baseDir, relativePath);
        if (dir == null) {
            return false;
        }
        List<DocumentFile> listFiles = DocumentFileUtil.listFiles(dir, "yla");
        for (DocumentFile f : listFiles) {
            importDataList.add(new ScannedFile(f, LandscapeFolder.FolderKind.MY.dirName));
        }
        if (!listFiles.isEmpty()) {
            return true;
        }
        return false;
    }

    public final void cancel() {
        Log2.log("LandscapeDirImportHelper", "cancel");
        this.cancelled = true;
    }
}
