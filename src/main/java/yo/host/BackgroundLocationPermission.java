/*
 * Walks the user through granting background location access and reports the outcome as an integer
 * code through the listeners signal. requestPermissions takes one of three paths. If the
 * permission is permanently denied, it shows a settings dialog. If the permission is already
 * granted, it reports result 1 at once. Otherwise it shows an explanatory dialog whose Next button
 * asks the ActivityProvider for fine and background location together. Each outcome is stored by
 * setResult, and callers read getResult from their listener. The dialogs read messagePrefix and
 * showRemindCheckBox when they are built, so set those before requestPermissions.
 */
package yo.host;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import rs.lib.mp.event.Signal;
import lib.android.system.permission.PermissionChecker;
import lib.android.system.permission.PermissionHelper;

import rs.lib.mp.locale.LocaleManager;

import ui.activity.ActivityProvider;
import ui.activity.ResultListener;

import yo.app.R;

public class BackgroundLocationPermission {

    /**
     * Dispatched without a payload each time setResult stores a code, so handlers must call
     * getResult to learn the outcome.
     */
    public Signal listeners = new Signal<>();
    /**
     * Starts true and follows the check box only while the remind check box is shown; otherwise it
     * keeps its last value.
     */
    public boolean remindLater = true;
    /** Пояснение, что нужно сделать. */
    private String messagePrefix;
    /** Показывать checkbox "Напомнить позже". */
    private boolean showRemindCheckBox = false;
    /**
     * 0 - результат ещё не готов;
     * 1 - доступ к геолокации в фоновом режиме предоставлен;
     * 2 - доступ к геолокации в фоновом режиме не предоставлен, но других действий предпринимать не планируется;
     * 3 - доступ к геолокации в фоновом режиме не предоставлен: диалог отменён или открыты системные настройки.
     */
    private int result = 0;
    private final ActivityProvider activityProvider;
    /**
     * Forwarded unchanged to ActivityProvider.requestPermissions together with the permission
     * array.
     */
    private final int requestCode;

    public BackgroundLocationPermission(ActivityProvider activityProvider, int requestCode) {
        this.activityProvider = activityProvider;
        this.requestCode = requestCode;
    }

    /**
     * Asks the provider on every call, so each dialog is built on whatever activity the provider
     * holds at that moment.
     */
    private Activity requireActivity() {
        return activityProvider.getActivity();
    }

    /**
     * ACCESS_BACKGROUND_LOCATION exists only from API 29, so the method is marked for that level.
     */
    @TargetApi(29)
    public void requestPermissions() {
        // A permanently denied permission can only be changed in system settings, so only the
        // settings dialog is offered.
        if (PermissionHelper.isPermanentlyDenied(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            showSettingsDialog(requireActivity());
        } else if (PermissionChecker.isGranted(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            setResult(1);
        } else {
            // Fine location is requested together with background location; background location
            // sits at index 1, which the callback checks.
            String[] permissions = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            };
            showPermissionDialog(permissions, new ResultListener() {
                @Override
                public void onResult(int[] grantResults) {
                    // An empty array is reported as 2. Otherwise only element 1 decides the
                    // outcome: for example, {GRANTED, DENIED} leads to the settings dialog, while
                    // {GRANTED, GRANTED} gives 1.
                    if (grantResults.length == 0) {
                        setResult(2);
                    } else if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        setResult(1);
                    } else {
                        showSettingsDialog(requireActivity());
                    }
                }
            });
        }
    }

    public int getResult() {
        return result;
    }

    /**
     * The field is stored before dispatch because listeners read it through getResult.
     */
    private void setResult(int result) {
        this.result = result;
        listeners.dispatch();
    }

    private void showPermissionDialog(String[] permissions, ResultListener resultListener) {
        View layout = View.inflate(requireActivity(), R.layout.alert_check_box, null);
        AlertDialog.Builder dlg = new AlertDialog.Builder(requireActivity());
        String title = LocaleManager.translate("Location permission required");
        // The message is the prefix, a space, then the translated instruction.
        dlg.setMessage(messagePrefix + " " + LocaleManager.translate("To grant location access, choose \"Allow all the time\" at the next step."));
        dlg.setTitle(title);
        dlg.setCancelable(true);
        dlg.setIcon(R.drawable.ic_near_me_grey_24dp);
        dlg.setView(layout);

        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.alert_checkbox);
        // The check box is hidden unless requested. When shown, it starts checked to match
        // remindLater's initial true, and its listener copies each change into remindLater.
        checkBox.setVisibility(showRemindCheckBox ? View.VISIBLE : View.GONE);
        if (showRemindCheckBox) {
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> remindLater = checkBox.isChecked());
            checkBox.setText(LocaleManager.translate("Remind Me Later"));
        }

        // Next sets no result itself; the outcome arrives later through resultListener once the
        // system request completes.
        dlg.setPositiveButton(LocaleManager.translate("Next"), (dialog, which) -> activityProvider.requestPermissions(requestCode, permissions, resultListener));

        // The dialog is cancelable, so dismissing it by back press or an outside tap reports 3.
        dlg.setOnCancelListener(dialog -> setResult(3));

        dlg.create().show();
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private void showSettingsDialog(Activity activity) {
        String title = LocaleManager.translate("Location permission required");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(messagePrefix + " " + LocaleManager.translate("Enable location access in YoWindow system settings."));
        dialogBuilder.setTitle(title);
        dialogBuilder.setIcon(R.drawable.ic_near_me_grey_24dp);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setNegativeButton(LocaleManager.translate("Skip"), (dialog, which) -> setResult(2));
        // The button label is built by substituting the platform's settings name into "{0}".
        dialogBuilder.setPositiveButton(LocaleManager.translate("Open {0}", new String[]{LocaleManager.getSettingsName()}), (dialog, which) -> {
            activity.startActivity(PermissionHelper.createSettingsIntent(activity));
            setResult(3);
        });
        dialogBuilder.setOnCancelListener(dialog -> setResult(3));
        dialogBuilder.create().show();

    }

    public void clear() {

    }

    public void setMessagePrefix(String s) {
        messagePrefix = s;
    }

    public void setShowRemindCheckBox(boolean b) {
        showRemindCheckBox = b;
    }
}
