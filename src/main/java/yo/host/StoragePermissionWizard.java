/*
 * Walks the user through granting storage access for the landscape folder, and must be started on
 * the main thread. start records the mode and either finishes with OK at once, when permission
 * already exists outside debug builds, or shows a dialog whose Next button launches the permission
 * intent through the ActivityResultController. A failed or empty result shows the dialog again, so
 * the loop ends only when a folder URI is granted or the dialog is cancelled. Outcomes go through
 * finish to resultDispatcher, and showAgain records whether the prompt should come back later.
 */
package yo.host;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import kotlin.NoWhenBranchMatchedException;

import engine.core.Log2;
import rs.lib.mp.event.Signal;
import core.android.system.device.StorageIntents;

import support.result.ActivityResultController;

import rs.lib.mp.Debug;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.util.ObjectUtil;

import yo.app.R;
import yo.host.settings.HostModel;
import yo.host.ui.landscape.LandscapeFolder;

public final class StoragePermissionWizard {
    /**
     * Receives OK or CANCELLED from finish; listeners can read getShowAgain in their handler.
     */
    public final Signal<Result> resultDispatcher = new Signal<>();
    /**
     * Held weakly so the wizard does not keep the fragment alive; showDialog checks whether it is
     * gone.
     */
    private final WeakReference<Fragment> hostRef;
    private final ActivityResultController controller;
    /**
     * Starts true; set false when permission is granted or already present, and tied to the check
     * box while the dialog shows.
     */
    private boolean showAgain = true;
    private AlertDialog dialog;
    private final EventListener<ActivityResultController.ActivityResult> resultListener = new EventListener<ActivityResultController.ActivityResult>() {
        @Override
        public final void onEvent(ActivityResultController.ActivityResult result) {
            // A cancelled or failed picker result reopens the dialog instead of finishing, so the
            // user can retry or cancel there.
            if (result == null || !result.success) {
                forwardShowDialog(StoragePermissionWizard.this);
                return;
            }
            Intent intent = result.intent;
            if (intent == null || intent.getData() == null) {
                forwardShowDialog(StoragePermissionWizard.this);
                return;
            }
            Host host = Host.geti();
            HostModel model = host.getModel();
            LandscapeFolder folder = model.getLandscapeFolder();
            Uri uri = intent.getData();
            if (uri == null) {
                throw new IllegalStateException("Required value was null.");
            }
            // The chosen URI is stored on the landscape folder before OK is dispatched, so
            // listeners see the folder already set.
            folder.setUri(uri);
            StoragePermissionWizard.setShowAgain(StoragePermissionWizard.this, false);
            StoragePermissionWizard.forwardFinish(StoragePermissionWizard.this, StoragePermissionWizard.Result.OK);
        }
    };
    private StoragePermissionWizard.Mode mode;

    /**
     * Delegates to showDialog; the result listener uses it to reopen the dialog.
     */
    public static final void forwardShowDialog(StoragePermissionWizard wizard) {
        wizard.showDialog();
    }

    public static final void forwardFinish(StoragePermissionWizard wizard, StoragePermissionWizard.Result value) {
        wizard.finish(value);
    }

    private final void startPermissionRequest() {
        // Registered before the intent is launched, so the result listener is in place when the
        // controller reports back.
        controller.onResult.addOnce(resultListener);
        Intent intent = StorageIntents.createPermissionIntent();
        Fragment fragment = hostRef.get();
        controller.startActivityForResult(fragment, intent);
    }

    private final void showDialog() {
        String message;
        String title = LocaleManager.translate("Storage");
        Fragment fragment = hostRef.get();
        FragmentActivity owner = fragment != null ? fragment.getActivity() : null;
        // If the assertion does not stop execution, a missing fragment or activity returns without
        // showing anything or finishing.
        ObjectUtil.assertNotNull(owner, "Activity null");
        if (owner == null) {
            return;
        }
        Mode currentMode = mode;
        StringBuilder text = buildMessage(currentMode);
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        builder.setMessage(text);
        builder.setTitle(title);
        builder.setIcon(R.drawable.ic_baseline_save_alt_grey_24px);
        View view = View.inflate(owner, R.layout.alert_check_box, null);
        builder.setView(view);
        CheckBox checkBox = view.findViewById(R.id.alert_checkbox);
        currentMode = mode;
        // 0 and 8 are View.VISIBLE and View.GONE, so the check box shows only in migration mode.
        int visibility = currentMode == Mode.MIGRATION ? 0 : 8;
        checkBox.setVisibility(visibility);
        // Once showAgain is false, the box is left unchecked with no listener or label, so it can
        // no longer change the flag.
        if (showAgain) {
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    StoragePermissionWizard wizard = StoragePermissionWizard.this;
                    CheckBox box = checkBox;
                    StoragePermissionWizard.setShowAgain(wizard, box.isChecked());
                }
            });
            message = LocaleManager.translate("Remind Me Later");
            checkBox.setText(message);
        }
        builder.setCancelable(true);
        message = LocaleManager.translate("Next");
        // Next launches the permission request; the button dismisses the dialog itself without
        // going through cancel.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                StoragePermissionWizard.forwardStartRequest(StoragePermissionWizard.this);
            }
        };
        builder.setPositiveButton(message, dialogClickListener);
        // Cancelling the dialog, for example with the back button, routes to cancel and finishes
        // with CANCELLED.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                StoragePermissionWizard.this.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // Kept so cancel can detach the listener and close this dialog.
        this.dialog = dialog;
        dialog.show();
    }

    public static final void forwardStartRequest(StoragePermissionWizard wizard) {
        wizard.startPermissionRequest();
    }

    /**
     * Each mode joins translated sentences with single spaces; migration puts a warning that made
     * landscapes could be lost before the shared request text.
     */
    private final StringBuilder buildMessage(StoragePermissionWizard.Mode mode) {
        String text;
        StringBuilder result;
        switch (mode) {
            case SAVE_LANDSCAPE:
                result = new StringBuilder();
                text = "YoWindow needs an access to the Storage to save the landscape.";
                text = LocaleManager.translate(text);
                result.append(text);
                result.append(" ");
                text = "Please grant a permission to access the Storage at the next step.";
                text = LocaleManager.translate(text);
                result.append(text);
                break;
            case RESTORATION:
                result = new StringBuilder();
                text = "YoWindow needs an access to the Storage to restore the landscapes.";
                text = LocaleManager.translate(text);
                result.append(text);
                result.append(" ");
                text = "Please grant a permission to access the Storage at the next step.";
                text = LocaleManager.translate(text);
                result.append(text);
                break;
            case MIGRATION:
                result = new StringBuilder();
                text = "The landscapes, that you have made, could be lost.";
                text = LocaleManager.translate(text);
                result.append(text);
                result.append(" ");
                text = "YoWindow needs an access to the Storage to preserve the landscapes.";
                text = LocaleManager.translate(text);
                result.append(text);
                result.append(" ");
                text = "Please grant a permission to access the Storage at the next step.";
                text = LocaleManager.translate(text);
                result.append(text);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return result;
    }

    public static final void setShowAgain(StoragePermissionWizard wizard, boolean value) {
        wizard.showAgain = value;
    }


    public final void start(StoragePermissionWizard.Mode mode) {
        ObjectUtil.assertMainThread();
        Log2.d("StoragePermissionWizard", "start", new Object[0]);
        // The mode must be stored before showDialog, which reads it for the message and the check
        // box.
        this.mode = mode;
        Host host = Host.geti();
        HostModel model = host.getModel();
        LandscapeFolder folder = model.getLandscapeFolder();
        // When Debug.enabled is set, the dialog is shown even if permission already exists.
        if (!Debug.enabled && folder.hasPermission()) {
            Log2.i("StoragePermissionWizard", "start: permissions already available");
            showAgain = false;
            finish(Result.OK);
            return;
        }
        this.showDialog();
    }

    /**
     * Assumes showDialog has created the dialog, otherwise the field is null. The cancel listener
     * is detached first, so cancelling the dialog here does not call back into this method.
     */
    public final void cancel() {
        Log2.d("StoragePermissionWizard", "cancel", new Object[0]);
        Dialog shownDialog = dialog;
        shownDialog.setOnCancelListener(null);
        shownDialog.cancel();
        finish(Result.CANCELLED);
    }

    private final void finish(StoragePermissionWizard.Result result) {
        Log2.d("StoragePermissionWizard", "finish: showAgain=%b, result=%s", new Object[]{showAgain, result});
        resultDispatcher.dispatch(result);
    }

    /**
     * Same flag as shouldRemind; read it after finish to decide whether to prompt again.
     */
    public final boolean getShowAgain() {
        return showAgain;
    }

    /**
     * OK follows a granted or existing permission, and CANCELLED follows a cancelled dialog.
     */
    public enum Result {
        OK(1),
        CANCELLED(2);

        Result(int value) {
        }
    }

    /**
     * Chooses the dialog text; MIGRATION alone shows the remind check box.
     */
    public enum Mode {
        SAVE_LANDSCAPE(1),
        MIGRATION(2),
        RESTORATION(3);

        private Mode(int value) {
        }
    }

	/**
	 * Only stores the fragment and controller; nothing runs until start.
	 */
	public StoragePermissionWizard(Fragment host, ActivityResultController controller) {
        this.hostRef = new WeakReference<Fragment>(host);
        this.controller = controller;
    }

	/** The "Remind Me Later" choice: the prompt may come again. */
	public final boolean shouldRemind() {
		return showAgain;
	}
}
