/*
 * Runs one MigrationTask at a time and tells its owner when it ends. When the task finishes, the
 * progress LiveData goes from in progress to finished, the migrated file map is stored, and
 * doneSignal is dispatched. setProgressState must be called before start, and start asserts that
 * no task is running and that it runs on the main thread.
 */
package yo.host.ui.landscape.controller;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

import engine.core.Log2;
import rs.lib.mp.event.Signal;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;
import rs.lib.util.ObjectUtil;

import yo.host.migration.MigrationTask;
import yo.host.ui.landscape.organizer2.state.ProgressState;

public final class LandscapeMigrationController {
    private MutableLiveData<ProgressState> progressState;
    public final Signal<Object> doneSignal = new Signal<>();
    /**
     * Empty until a migration finishes, then replaced by the task's map.
     */
    private Map<String, ? extends MigrationTask.MigratedFile> migratedFiles = new HashMap<>();
    private MigrationTask task;

    public final Map<String, MigrationTask.MigratedFile> getMigratedFiles() {
        return (Map<String, MigrationTask.MigratedFile>) this.migratedFiles;
    }

    public final void start() {
        Log2.debug("LandscapeMigrationController", "migrateToStorage", new Object[0]);
        ObjectUtil.assertNull(this.task, "Ouch!");
        ObjectUtil.assertThread();
        this.progressState.setValue(ProgressState.IN_PROGRESS);
        MigrationTask task = new MigrationTask();
        // Runs once; clearing task afterwards lets start be called again.
        task.onFinishSignal.addOnce(new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                progressState.setValue(ProgressState.FINISHED);
                Map<String, MigrationTask.MigratedFile> map = task.getMigratedFiles();
                setMigratedFiles(map);
                LandscapeMigrationController.this.task = null;
                doneSignal.dispatch(null);
            }
        });
        this.task = task;
        task.start();
    }

    /**
     * Only detaches the finish listeners, so neither the map update nor doneSignal happens; the
     * task itself is not cancelled.
     */
    public final void dispose() {
        AsyncTask task = this.task;
        if (task != null) {
            if (task != null) {
                Signal<Event> signal = task.onFinishSignal;
                if (signal != null) {
                    signal.removeAll();
                }
            }
            this.task = null;
        }
    }

    public final void setProgressState(MutableLiveData<ProgressState> viewState) {
        this.progressState = viewState;
    }

    public final void setMigratedFiles(Map<String, ? extends MigrationTask.MigratedFile> map) {
        this.migratedFiles = map;
    }
}
