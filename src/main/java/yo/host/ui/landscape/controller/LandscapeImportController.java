/*
 * Runs two kinds of landscape import on the main thread and reports through LiveData.
 * importLandscapeFile copies one landscape with LandscapeImportTask and first asks for storage
 * access when it is needed. importFromUri scans a document tree with ScanTask. The progress,
 * message and intent LiveData come from their setters and must be set before an import starts,
 * while the result URI and reload category are created here. A static flag refuses a second tree
 * scan from any instance while one is running.
 */
package yo.host.ui.landscape.controller;

import engine.core.Config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import engine.core.App;
import engine.core.Log2;
import common.core.collection.ListFilter;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.loader.RunnableTask;
import rs.lib.util.ObjectUtil;

import yo.host.Host;
import yo.host.ui.landscape.LandscapeFolder;
import yo.host.ui.landscape.organizer2.state.ActivityRequest;
import yo.host.ui.landscape.organizer2.state.ErrorMessage;
import yo.host.ui.landscape.organizer2.state.ProgressState;

public class LandscapeImportController {
    /**
     * Shared by every instance; true from importFromUri until the scan finishes or cancelImport
     * runs.
     */
    private static boolean importing;
    /**
     * Held while storage access is requested, and used when request code 12 comes back OK.
     */
    private Uri pendingUri;
    private ScanTask importTask;
    private MutableLiveData<ActivityRequest> intentRequest;
    private MutableLiveData<ProgressState> progressState;
    private MutableLiveData<ErrorMessage> messageState;
    private MutableLiveData<Uri> resultUri = new MutableLiveData<>();
    private MutableLiveData<String> reloadCategory = new MutableLiveData<>();



    /**
     * Runs a fresh scanner's scan in doRun and stores the list as the task result; cancelScan
     * stops both the scanner and the task.
     */
    private static class ScanTask extends RunnableTask<List<LandscapeDirScanner.ScannedFile>> {
        private final Uri uri;
        private LandscapeDirScanner scanner;

        public ScanTask(Uri uri) {
            this.uri = uri;
            scanner = new LandscapeDirScanner();
        }

        public void cancelScan() {
            this.scanner.cancel();
            cancel();
        }

        @Override
        protected void doRun() {
            setResult(this.scanner.scan(this.uri));
        }
    }

    public LandscapeImportController() {
        App.geti().getContext();
    }

    public static boolean isImporting() {
        return importing;
    }

    /**
     * Progress is set to FINISHED even on error, but the result URI and the reload category are
     * published only on success.
     */
    private void startImport(Uri uri) {
        ObjectUtil.assertThread();
        LandscapeImportTask task = new LandscapeImportTask(uri);
        task.onFinishSignal.add(new EventListener<Event>() {
            @Override
            public void onEvent(Event e) {
                // The listener removes itself, so it handles only the first finish event.
                task.onFinishSignal.remove(this);
                progressState.setValue(ProgressState.FINISHED);
                if (task.getError() != null) {
                    return;
                }
                reloadCategory.setValue("recent");
                resultUri.setValue(task.getResultUri());
            }
        });
        task.start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ObjectUtil.assertThread();
        // Results other than OK are ignored; code 12 resumes the single-file import and code 13
        // scans the tree chosen in the returned intent.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 12) {
            startImport(pendingUri);
        } else if (requestCode == 13) {
            importFromUri(data.getData());
        }
    }

    public void importLandscapeFile(Uri uri) {
        ObjectUtil.assertThread();
        LandscapeFolder folder = Host.geti().getModel().getLandscapeFolder();
        // Storage access is asked for only when the storage access framework is in use and access
        // is not yet granted.
        if (!Config.useStorageAccessFramework || folder.hasStorageAccess()) {
            progressState.setValue(ProgressState.IN_PROGRESS);
            startImport(uri);
            return;
        }

        // No storage access yet: ask for it, the import continues in onActivityResult
        pendingUri = uri;
        ActivityRequest request = new ActivityRequest();
        Bundle extras = new Bundle();
        // The initial location extra is added only on API 26 and later, where the document picker
        // reads it.
        if (Build.VERSION.SDK_INT >= 26) {
            extras.putParcelable("android.provider.extra.INITIAL_URI", Uri.parse("content://com.android.externalstorage.documents/root/primary"));
        }
        request.extras = extras;
        request.requestCode = 12;
        intentRequest.setValue(request);
    }

    public void importFromUri(Uri uri) {
        Log2.info("ImportLandscapeController", "importLandscapesFromUri: %s", uri);
        ObjectUtil.assertThread();
        // Both asserts require that no tree scan is running.
        ObjectUtil.assertNull(importTask, "Ouch!");
        ObjectUtil.assertFalse(importing, "Ouch!");
        importing = true;
        progressState.setValue(new ProgressState(true, LocaleManager.translate("Please wait..."), true));
        ScanTask scanTask = new ScanTask(uri);
        scanTask.onFinishSignal.addOnce(event -> {
            importing = false;
            // The result is read from the field, which is set before the task starts, so the
            // listener always finds it.
            List resultList = importTask.getResult();
            importTask = null;
            this.progressState.setValue(new ProgressState(false));
            // Both filters can match; then "author" and then "recent" are set in turn, so an
            // observer may see only "recent". The message reports a restore when either matched.
            boolean isAuthorFound = ListFilter.find(resultList, new MyLandscapeFilter(LandscapeImportController.this)) != null;
            boolean isRecentFound = ListFilter.find(resultList, new ImportedLandscapeFilter(LandscapeImportController.this)) != null;
            if (isAuthorFound) {
                reloadCategory.setValue("author");
            }
            if (isRecentFound) {
                reloadCategory.setValue("recent");
            }
            if (!isAuthorFound && !isRecentFound) {
                messageState.setValue(new ErrorMessage(LocaleManager.translate("No landscapes found"), 1));
            } else {
                messageState.setValue(new ErrorMessage(LocaleManager.translate("Your landscapes restored"), 1));
            }
        });
        importTask = scanTask;
        scanTask.start();
    }

    public void setMessageState(MutableLiveData<ErrorMessage> errorMessage) {
        messageState = errorMessage;
    }

    public void cancelImport() {
        Log2.log("ImportLandscapeController", "onImportCancel");
        progressState.setValue(new ProgressState(false));
        // Listeners are removed before cancelling so the finish handler never runs; importTask
        // must be non-null here.
        importTask.onFinishSignal.removeAll();
        importTask.cancelScan();
        importTask = null;
        importing = false;
    }

    public void setProgressState(MutableLiveData<ProgressState> progressState) {
        this.progressState = progressState;
    }

    public LiveData<String> getReloadCategory() {
        return reloadCategory;
    }

    public void setIntentRequest(MutableLiveData<ActivityRequest> intentRequest) {
        this.intentRequest = intentRequest;
    }

    public LiveData<Uri> getResultUri() {
        return resultUri;
    }
}
