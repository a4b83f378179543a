/*
 * Starts the flows that create or change a landscape and handles their results. Each outgoing step
 * is an ActivityRequest on uiCommandEvent, with code 3 for browsing, 2 for the camera, 5 for
 * props, 7 or 8 for editing and 9 for opening a photo in the editor. onActivityResult routes those
 * same codes back to a handler. photoFileUri and editedLandscapeId remember what a pending request
 * was about and survive recreation through saveState and restoreState. setLandscape and the
 * live-data setters must be called before these paths run.
 */
package yo.host.ui.landscape.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import common.io.file.FileUtils;
import ui.activity.ResultListener;

import engine.core.App;
import engine.core.Log2;
import rs.lib.mp.event.Signal;
import lib.android.system.permission.PermissionUtil;

import rs.lib.mp.Analytics;
import rs.lib.mp.Debug;
import rs.lib.mp.locale.LocaleManager;

import yo.host.settings.options.EditorParams;
import yo.host.settings.options.LandscapeOptions;
import yo.host.ui.landscape.LandscapeManager;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.host.ui.landscape.organizer2.ResultLiveData;
import yo.host.ui.landscape.organizer2.state.ActivityRequest;
import yo.host.ui.landscape.organizer2.state.ErrorMessage;
import yo.host.ui.landscape.organizer2.state.PermissionRequest;
import yo.host.ui.landscape.organizer2.model.ui.LandscapeLoadedEvent;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.valdero.core.LandscapeDirectory;

public class CreateLandscapeController {
    /**
     * Carries the landscape id once an edit or props result reports changes.
     */
    public Signal<String> openedLandscapeEvent;
    public Signal<ActivityRequest> uiCommandEvent;
    private MutableLiveData<PermissionRequest> permissionRequestLiveData;
    private MutableLiveData<LandscapeLoadedEvent> loadResultLiveData;
    private MutableLiveData<ErrorMessage> errorLiveData;
    /**
     * Copied from the manager in setLandscape; it is not refreshed afterwards.
     */
    private String selectedLandscapeId;
    /**
     * Starts from the manager's discovery flag and becomes false after a gallery or camera photo
     * is sent to the editor, or on dismissDiscovery.
     */
    private boolean galleryAndCameraButtonsDiscovery;
    private final Context context;
    private LandscapeManager landscapeManager;
    private Picasso picasso;
    /**
     * Target Uri of the pending camera capture; handleCameraResult reads it from here and clears
     * it after use.
     */
    private Uri photoFileUri;
    /**
     * Id named by the last edit or props request; handleEditResult uses it to pick the cached file
     * to drop.
     */
    private String editedLandscapeId;
    /**
     * Dispatched after the storage permission is granted and the browse command has been sent.
     */
    public Signal storageGrantedEvent;

    public CreateLandscapeController() {
        storageGrantedEvent = new Signal<>();
        openedLandscapeEvent = new Signal<>();
        uiCommandEvent = new Signal<>();
        context = App.getInstance().getContext();
        loadResultLiveData = new ResultLiveData<>();
        picasso = Picasso.get();
    }

    /**
     * Throws when no landscape is selected; otherwise sends code 8, which returns through
     * handleLandscapeResult.
     */
    private void reopenSelectedLandscape() {
        String currentLandscapeId = selectedLandscapeId;
        if (currentLandscapeId == null) {
            throw new IllegalStateException("selected landscape null");
        }

        sendCommand(currentLandscapeId, 8);
    }

    private void handleGalleryResult(int resultCode, Intent intent) {
        // The discovery analytics event is logged before the result check, so cancelled picks are
        // counted too.
        if (landscapeManager.discovery) {
            Analytics.logEvent("lo_discovery_photo_selected", (Map) null);
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (intent == null) {
            return;
        }

        Uri data = intent.getData();
        // The picked file is not flagged for removal and is not marked as a camera photo, unlike
        // the camera path.
        openInValdeRo(data, false, false);
        galleryAndCameraButtonsDiscovery = false;
    }

    private void sendBrowseCommand() {
        ActivityRequest request = new ActivityRequest();
        request.requestCode = 3;
        uiCommandEvent.dispatch(request);
    }

    private File createCameraPhotoFile() {
        String fileName = buildCameraFileName();
        // FileUtils.createFile may return null, which openCamera turns into an error message.
        return FileUtils.createFile(this.context, fileName, ".jpg");
    }

    private String buildCameraFileName() {
        // Names carry the current time to the second in the default time zone, prefixed with
        // camera_landscape_.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return "camera_landscape_" + format.format(new Date());
    }

    private void requestStoragePermission() {
        Log2.log(LogTags.TAG, "showPermissionDialog");
        PermissionRequest request = createPermissionRequest();
        // The request carries its own result listener, so the screen observing this live data only
        // has to show the prompt and pass the result back.
        permissionRequestLiveData.setValue(request);
    }

    public void dispose() {
        this.openedLandscapeEvent.removeAll();
        this.uiCommandEvent.removeAll();
    }

    public boolean isDiscoveryMode() {
        return galleryAndCameraButtonsDiscovery;
    }

    public void browseForPhoto() {
        Log2.log(LogTags.TAG, "onBrowseForPhoto");
        // Debug builds skip the permission check and browse directly.
        if (Debug.isDebug || PermissionUtil.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            sendBrowseCommand();
        } else {
            requestStoragePermission();
        }
    }

    public void reopenEditedLandscape() {
        reopenSelectedLandscape();
    }

    public void openCamera() {
        Log2.log(LogTags.TAG, "onOpenCamera");
        if (Build.VERSION.SDK_INT >= 24) {
            File photoFile = createCameraPhotoFile();
            if (photoFile == null) {
                errorLiveData.setValue(new ErrorMessage(LocaleManager.translate("Error"), 0));
                return;
            }
            photoFileUri = FileProvider.getUriForFile(context, "yo.app.fileprovider", photoFile);
        } else {
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(picturesDir, buildCameraFileName() + ".jpg");
            photoFileUri = Uri.fromFile(file);
        }

        // Either branch ending without a Uri reports a generic translated error and sends no
        // request.
        if (photoFileUri == null) {
            errorLiveData.setValue(new ErrorMessage(LocaleManager.translate("Error"), 0));
            return;
        }

        ActivityRequest request = new ActivityRequest();
        request.requestCode = 2;
        request.uri = photoFileUri;
        uiCommandEvent.dispatch(request);
    }

    /**
     * Returns true if the request code was handled here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log2.logFormat(LogTags.TAG, "onActivityResult: request=%d, result=%d, %s", requestCode, resultCode, intent);

        // Codes 5 and 7 share the edit handler, and 8 and 9 share the landscape handler. Any other
        // code returns false so the caller can handle it.
        switch (requestCode) {
            case 3: {
                handleGalleryResult(resultCode, intent);
                return true;
            }

            case 2: {
                handleCameraResult(resultCode, intent);
                return true;
            }

            case 5:
            case 7: {
                handleEditResult(resultCode, intent);
                return true;
            }

            case 8:
            case 9: {
                handleLandscapeResult(requestCode, resultCode, intent);
                return true;
            }
        }

        return false;
    }

    public void saveState(Bundle bundle) {
        Log2.log(LogTags.TAG, "onSaveInstanceState");
        // Keys are written only for non-null values, so restoreState's containsKey checks leave
        // those fields untouched when they were absent.
        if (photoFileUri != null) {
            bundle.putParcelable("extra_photo_file_uri", photoFileUri);
        }

        if (editedLandscapeId != null) {
            bundle.putString("extra_edited_landscape_id", editedLandscapeId);
        }

        bundle.putBoolean("extra_gallery_and_camera_buttons_discovery", galleryAndCameraButtonsDiscovery);
    }

    public LiveData<LandscapeLoadedEvent> getUiEvents() {
        return this.loadResultLiveData;
    }

    public void restoreState(Bundle bundle) {
        Log2.log(LogTags.TAG, "onRestoreInstanceState");
        if (bundle.containsKey("extra_photo_file_uri")) {
            photoFileUri = bundle.getParcelable("extra_photo_file_uri");
        }

        if (bundle.containsKey("extra_edited_landscape_id")) {
            editedLandscapeId = bundle.getString("extra_edited_landscape_id", null);
        }

        // A missing key restores discovery as false.
        galleryAndCameraButtonsDiscovery = bundle.getBoolean("extra_gallery_and_camera_buttons_discovery", false);
    }


    private void handleEditResult(int resultCode, Intent intent) {
        // A result counts only with RESULT_OK, a data Uri and extra_has_changes set to true;
        // otherwise nothing is dispatched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (intent == null || intent.getData() == null) {
            return;
        }

        boolean hasChanges = intent.getBooleanExtra("extra_has_changes", false);
        if (!hasChanges) {
            return;
        }

        String editedLandscapeId = intent.getData().toString();

        // The file removed is the remembered id in both cases. Example: remembered "a" with
        // returned "a" removes "a", and remembered "a" with returned "b" still removes "a".
        if (this.editedLandscapeId != null) {
            // removeCachedPhoto if was editing
            String cachedLandscapeId = editedLandscapeId;
            if (!editedLandscapeId.equals(this.editedLandscapeId)) {
                cachedLandscapeId = this.editedLandscapeId;
            }

            removeCachedPhoto(cachedLandscapeId);
        }

        openedLandscapeEvent.dispatch(editedLandscapeId);
    }

    public void editLandscape(LandscapeItem landscapeItem) {
        String currentLandscapeId = selectedLandscapeId;
        // Editing the selected landscape reopens it with code 8; any other landscape is sent with
        // code 7, and both paths remember the id.
        if (currentLandscapeId != null && landscapeItem.landscapeId.equals(currentLandscapeId)) {
            // we are editing current landscape
            reopenSelectedLandscape();
        } else {
            sendCommand(landscapeItem.landscapeId, 7);
        }
    }

    private void sendCommand(String currentLandscapeId, int command) {
        // Remembering the id lets handleEditResult later drop that landscape's cached file.
        editedLandscapeId = currentLandscapeId;
        ActivityRequest request = new ActivityRequest();
        request.requestCode = command;
        request.uri = Uri.parse(currentLandscapeId);
        uiCommandEvent.dispatch(request);
    }

    private void handleLandscapeResult(int requestCode, int resultCode, Intent data) {
        // Needs RESULT_OK and param_landscape_updated set to true before anything is recorded.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        boolean landscapeUpdated = data.getBooleanExtra("param_landscape_updated", false);
        if(!landscapeUpdated) {
            return;
        }

        LandscapeOptions.markLandscapeCreated();

        Analytics.logProperty("photo_landscape_made", "true");
        // Editor params returned by the editor are applied before the landscape is looked up.
        applyEditorParams(data);

        String editedLandscapeId = data.getData().toString();
        LandscapeInfo landscapeInfo = LandscapeInfoCollection.getInstance().getInfo(editedLandscapeId);

        boolean isCurrentWasEdited;

        // Example: info found means no flag and the edited id is used. Info missing, a selected id
        // set and differing from the returned one sets the flag, and the selected landscape's file
        // is removed. Any other missing-info case reaches the error path.
        if (landscapeInfo == null) {
            isCurrentWasEdited = this.selectedLandscapeId != null && editedLandscapeId != null && !this.selectedLandscapeId.equals(editedLandscapeId);
        } else {
            isCurrentWasEdited = false;
        }

        if (!isCurrentWasEdited && landscapeInfo == null) {
            StringBuilder message = new StringBuilder();
            message.append("editedLandscapeId=").append(editedLandscapeId);

            // Only code 8 comes from reopening the selected landscape, so only then is its id
            // added to the report.
            if (requestCode == 8) {
                message.append('\n');
                message.append("currentLandscapeId=").append(this.selectedLandscapeId);
            }

            String string = message.toString();
            // Debug builds fail loudly; release builds log the error and drop the result.
            if (Debug.enabled) {
                throw new RuntimeException("landscapeInfo null: " + string);
            }

            Log2.logError("landscapeInfo null", string);
            return;
        }

        removeCachedPhoto(isCurrentWasEdited ? this.selectedLandscapeId : editedLandscapeId);

        // args is left null; only the landscape id is reported to observers.
        LandscapeLoadedEvent event = new LandscapeLoadedEvent();
        event.landscapeId = editedLandscapeId;
        event.args = null;
        this.loadResultLiveData.setValue(event);
    }

    public PermissionRequest createPermissionRequest() {
        PermissionRequest permissionRequest = new PermissionRequest();
        permissionRequest.listener = new ResultListener() {
            @Override
            public void onResult(int[] permissions) {
                // An empty result array, which a cancelled prompt can produce, is ignored, and
                // only the first entry is checked.
                if (permissions.length == 0) {
                    return;
                }

                if (permissions[0] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // On grant the browse command goes out first, then the granted signal.
                sendBrowseCommand();
                storageGrantedEvent.dispatch();
            }
        };
        permissionRequest.permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionRequest.requestCode = 124;
        permissionRequest.message = LocaleManager.translate("A permission required to open files");
        return permissionRequest;
    }

    private void removeCachedPhoto(String editedLandscapeId) {
        // The file is resolved through LandscapeDirectory from the landscape's info. The result of
        // delete is not checked, and Picasso's entry for the file is invalidated so the next load
        // reads it again.
        File landscapeFile = new LandscapeDirectory(this.context).getFile(LandscapeInfoCollection.getInstance().getInfo(editedLandscapeId));
        landscapeFile.delete();
        this.picasso.invalidate(landscapeFile);
    }

    private void applyEditorParams(Intent data) {
        // Params are applied only when the intent has extras that include the extra_params key.
        if (data.getExtras() == null) {
            return;
        }

        if (!data.hasExtra("extra_params")) {
            return;
        }

        Bundle extra = data.getBundleExtra("extra_params");
        new EditorParams().apply(extra);
    }


    private void handleCameraResult(int resultCode, Intent intent) {
        // As with the gallery, discovery analytics are logged before the result code is checked.
        if (landscapeManager.discovery) {
            Analytics.logEvent("lo_discovery_camera_result", (Map) null);
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (photoFileUri == null) {
            return;
        }

        // The camera file is flagged for removal and marked as a camera photo; the Uri is cleared
        // so a repeated result cannot reopen it.
        openInValdeRo(photoFileUri, true, true);
        photoFileUri = null;
        galleryAndCameraButtonsDiscovery = false;
    }

    public void openLandscapeProps(LandscapeItem landscapeItem) {
        // Code 5 returns through handleEditResult, which uses the id remembered here.
        editedLandscapeId = landscapeItem.landscapeId;
        ActivityRequest request = new ActivityRequest();
        request.requestCode = 5;
        request.uri = Uri.parse(landscapeItem.landscapeId);
        uiCommandEvent.dispatch(request);
    }

    public void openInValdeRo(Uri photoUri, boolean removeSource, boolean isCameraPhoto) {
        if (landscapeManager.discovery) {
            Analytics.logEvent("lo_discovery_open_photo_in_se", (Map) null);
        }

        Bundle navigation = new Bundle();
        EditorParams params = new EditorParams();
        // Current editor params travel in the extras only when toBundle returns a bundle; the
        // request uses code 9, so the result arrives in handleLandscapeResult.
        Bundle seParams = params.toBundle();
        if (seParams != null) {
            navigation.putBundle("extra_params", seParams);
        }

        navigation.putBoolean("param_remove_source", removeSource);
        navigation.putBoolean("discovery", removeSource);
        navigation.putBoolean("extra_is_camera_photo", isCameraPhoto);
        ActivityRequest request = new ActivityRequest();
        request.requestCode = 9;
        request.args = navigation;
        request.uri = photoUri;
        uiCommandEvent.dispatch(request);
    }

    public void setErrorLiveData(MutableLiveData<ErrorMessage> errorLiveData) {
        this.errorLiveData = errorLiveData;
    }

    public void setPermissionRequestLiveData(MutableLiveData<PermissionRequest> permissionRequestLiveData) {
        this.permissionRequestLiveData = permissionRequestLiveData;
    }

    public void setLandscape(LandscapeManager landscapeManager) {
        this.landscapeManager = landscapeManager;
        // Both values are snapshots taken at this call.
        this.galleryAndCameraButtonsDiscovery = landscapeManager.discovery;
        this.selectedLandscapeId = landscapeManager.getSelectedLandscapeId();
    }

    private static final class LogTags {
        public static final String TAG = "CreateLandscapeController";
    }

    /**
     * The user closed the discovery tip: the gallery and camera buttons are no longer advertised.
     */
    public void dismissDiscovery() {
        galleryAndCameraButtonsDiscovery = false;
    }
}
