/*
 * Offers a storage permission wizard as a guide step and, on success, starts moving landscape
 * files. The static check needs API 29 or later, an enabled storagePrompt option, no earlier move
 * flag, one day since the last prompt, read storage permission and at least one landscape in the
 * folder. onShow starts the wizard and stores the prompt time. The wizard's one-shot result
 * listener saves the reminder choice and finishes the step, then starts a MigrationTask on OK.
 * onHide cancels a wizard left open by a cancelled step.
 */
package yo.activity.guide;

import android.content.Context;
import android.os.Build;

import java.io.File;

import common.core.android.util.Permissions;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimeUtil;
import rs.lib.util.ObjectUtil;

import yo.host.StoragePermissionWizard;
import yo.host.settings.options.LandscapeOptions;
import yo.host.migration.MigrationTask;
import yo.valdero.core.LandscapeDirectory;

public class LocationFilesTutorial extends GuideTutorial {

    public LocationFilesTutorial(GuideHost w) {
        super(w);
    }

    public static boolean shouldShowLocationFilesPrompt(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        if (!LandscapeOptions.storagePrompt.isEnabled()) {
            return false;
        }
        if (LandscapeOptions.getBoolean("landscape_moved_to_storage", false)) {
            return false;
        }
        long now = TimeUtil.now();
        long time = LandscapeOptions.storagePrompt.getLastTime();
        // A prompt 20 hours ago gives 72,000,000 ms, below 86,400,000, so the check returns false.
        if (!TimeUtil.isUndefined(time) && now - time < 24 * 60 * 60 * 1000) {
            return false;
        }

        if (!Permissions.isGranted(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            return false;
        }

        String path = new LandscapeDirectory(context).getPath(1);
        File folder = new File(path);
        // An empty folder means there is nothing to move, so the prompt option is switched off
        // instead of being checked again each day.
        if (LandscapeDirectory.listLandscapes(folder).isEmpty()) {
            LandscapeOptions.storagePrompt.setEnabled(false);
            return false;
        }

        return true;
    }

    @Override
    protected void onHide() {
        super.onHide();
        if (isCancelled&&(wizard!= null)) {
            wizard.cancel();
            wizard = null;
        }
    }

    @Override
    protected void onShow() {
        // onShow must not run while an earlier wizard is still alive; the result listener and
        // onHide both clear the field.
        ObjectUtil.assertNull(wizard, "Wizard NOT null");
        wizard = new StoragePermissionWizard(host.getFragment(),host.getFragment().getController());
        wizard.resultDispatcher.addOnce(resultListener);
        wizard.start(StoragePermissionWizard.Mode.MIGRATION);
        LandscapeOptions.storagePrompt.setLastTime(TimeUtil.now());
    }

    private void startMigrationWizard() {
        MigrationTask task = new MigrationTask();
        task.start();
    }

    private StoragePermissionWizard wizard;
    private EventListener<StoragePermissionWizard.Result> resultListener = new EventListener<StoragePermissionWizard.Result>() {
        @Override
        public void onEvent(StoragePermissionWizard.Result e) {
            // The remind choice is read before the field is cleared. Migration starts only after
            // finish(), and only for an OK result.
            LandscapeOptions.storagePrompt.setEnabled(wizard.shouldRemind());
            wizard = null;
            if (isCancelled) {
                return;
            }
            finish();
            if (StoragePermissionWizard.Result.OK == e) {
                startMigrationWizard();
            }
        }
    };
}
