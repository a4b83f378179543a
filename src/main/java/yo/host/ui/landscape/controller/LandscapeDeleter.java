/*
 * Deletes a landscape's file, trying it first as a local path and then as a content document. Only
 * after the landscape file itself is deleted does it remove the landscape from the repository,
 * delete the thumbnail file and drop that thumbnail from Picasso's cache. It returns true only in
 * that case.
 */
package yo.host.ui.landscape.controller;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.squareup.picasso.Picasso;

import java.io.File;

import kotlin.text.StringsKt;

import engine.core.App;

import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.model.repository.YoRepository;

public final class LandscapeDeleter {
    private final Context context;
    private final Picasso picasso;

    public LandscapeDeleter(Picasso picasso) {
        this.picasso = picasso;
        App app = App.geti();
        this.context = app.getContext();
    }

    public final boolean delete(LandscapeItem landscapeItem) {
        LandscapeInfo landscapeInfo = landscapeItem.info;
        // A missing info throws IllegalStateException before anything is deleted.
        if (landscapeInfo == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        String path = landscapeInfo.getPath();
        // When the path is null or its deletion fails, the content branch is tried if the info is
        // content.
        if (path != null && new File(path).delete()) {
            YoRepository repository = YoRepository.geti();
            repository.getLandscapeRepository().removeLandscape(landscapeItem.landscapeId);
            String str = landscapeItem.thumbnailUrl;
            // A null thumbnail URL throws only after the landscape was already removed from the
            // repository.
            if (str == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            File file = new File(StringsKt.replace(str, "file://", "", false));
            file.delete();
            this.picasso.invalidate(file);
            return true;
        } else if (landscapeInfo.isContent()) {
            Uri uri = landscapeInfo.getUri();
            DocumentFile document = DocumentFile.fromSingleUri(this.context, uri);
            // If no document can be made from the URI, nothing is removed and false is returned.
            if (document == null) {
                return false;
            }
            if (!document.delete()) {
                return false;
            }
            YoRepository repository2 = YoRepository.geti();
            repository2.getLandscapeRepository().removeLandscape(landscapeItem.landscapeId);
            String str2 = landscapeItem.thumbnailUrl;
            if (str2 == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            File file2 = new File(StringsKt.replace(str2, "file://", "", false));
            file2.delete();
            this.picasso.invalidate(file2);
            return true;
        } else {
            return false;
        }
    }
}
