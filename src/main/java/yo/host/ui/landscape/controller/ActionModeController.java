/*
 * Keeps the multi-selection of landscape items and drives the action mode state from it.
 * startActionMode and onItemClick change selectedItems and each item's selected flag, set menu
 * visibility on an ActionModeState published through actionModeState, and dispatch a
 * SelectionEvent per changed item so lists can redraw that row. actionModeListener turns menu
 * clicks into edit, props, share or delete steps, and confirmDelete runs a RunnableTask whose
 * results applyDeletion writes back into the category lists. The setters must be called before
 * these paths run, since those fields start null.
 */
package yo.host.ui.landscape.controller;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import engine.core.App;
import engine.core.Log2;
import rs.lib.mp.event.Signal;
import lib.android.event.StateSignal;
import lib.core.util.CollectionUtil;

import rs.lib.mp.loader.RunnableTask;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.task.TaskEvent;
import rs.lib.util.ObjectUtil;

import yo.host.ui.landscape.LandscapeManager;
import yo.host.ui.landscape.actionmode.ActionModeListener;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.host.ui.landscape.organizer.ShareHelper;
import yo.host.ui.landscape.organizer2.ResultLiveData;
import yo.host.ui.landscape.organizer2.state.ActionModeState;
import yo.host.ui.landscape.organizer2.state.ActivityRequest;
import yo.host.ui.landscape.organizer2.state.ChoiceState;
import yo.host.ui.landscape.organizer2.state.DialogState;
import yo.host.ui.landscape.organizer2.state.ProgressState;
import yo.host.ui.landscape.organizer2.model.ui.ItemUpdateEvent;
import yo.host.ui.landscape.organizer2.model.ui.SelectionEvent;
import yo.lib.gl.stage.landscape.LandscapeInfo;

public class ActionModeController {
    /**
     * Read only in applyDeletion, to tell whether a deleted item was the selected landscape.
     */
    private LandscapeManager landscapeManager;
    private StateSignal<ActionModeState> actionModeState;
    private MutableLiveData<ChoiceState> deleteDialogLiveData;
    public Signal<SelectionEvent> selectionEvents;
    /**
     * Items in the order they were selected, so index 0 is the earliest still selected; edit,
     * props and share act on that item.
     */
    private List<LandscapeItem> selectedItems;
    /**
     * Categories keyed by category id; list positions for selection events are found with indexOf
     * in the matching category's items, so each selected item's category must be present.
     */
    private Map<String, CategoryViewItem> itemMap;
    /**
     * Non-null only while a deletion is running; confirmDelete checks that it is null and doFinish
     * resets it.
     */
    private RunnableTask<List<LandscapeItem>> deleteTask;
    private MutableLiveData<ProgressState> progressState;
    private MutableLiveData<ActivityRequest> uiCommandLiveData;
    private CreateLandscapeController landscapeController;
    private MutableLiveData<ItemUpdateEvent> itemUpdateLiveData;
    private LandscapeDeleter deleteChecker;
    private Context context;
    private Picasso picasso;

    /**
     * Routes menu events to the private handlers below; destroying the action mode clears the
     * whole selection.
     */
    public ActionModeListener actionModeListener = new ActionModeListener() {
        @Override
        public void onEditItemClick() {
            editSelectedItem();
        }

        @Override
        public void onDeleteItemClick() {
            requestDeleteConfirmation();
        }

        @Override
        public void onOpenItemPropsClick() {
            openPropsOfSelectedItem();
        }

        @Override
        public void onDestroyActionMode() {
            clearSelection();
        }

        @Override
        public void onShareItemClick() {
            shareSelectedItem();
        }
    };

    private void editSelectedItem() {
        Log2.log(LogTags.TAG, "onEditItemClick");

        // updateMenuState shows edit and props only for a single selected item in the "author"
        // category, so index 0 is that item.
        LandscapeItem landscapeItem = selectedItems.get(0);
        landscapeController.editLandscape(landscapeItem);
        exitActionMode();
    }

    private void openPropsOfSelectedItem() {
        Log2.log(LogTags.TAG, "onOpenItemPropsClick");

        LandscapeItem landscapeItem = selectedItems.get(0);
        landscapeController.openLandscapeProps(landscapeItem);
        exitActionMode();
    }

    private void shareSelectedItem() {
        Log2.log(LogTags.TAG, "onShareItemClick");

        // The progress started here is ended in onActivityResult, which also closes the action
        // mode.
        progressState.setValue(new ProgressState(true));

        ActivityRequest request = new ActivityRequest();
        // postRequest lets requests with code 6, like this one, pass without leaving action mode.
        request.requestCode = 6;
        LandscapeInfo landscapeInfo = selectedItems.get(0).info;
        request.args = ShareHelper.createStreamBundle(this.context, landscapeInfo);
        this.uiCommandLiveData.setValue(request);
    }

    private void exitActionMode() {
        Log2.log(LogTags.TAG, "exitActionMode");
        // Publishes a new inactive state only; selected flags and selectedItems are left for
        // clearSelection.
        actionModeState.setValue(new ActionModeState(false));
    }

    private void requestDeleteConfirmation() {
        Log2.log(LogTags.TAG, "onDeleteItemClick");
        String deleteMessage;
        // Two or more items get the plural text, otherwise the single item's title fills the
        // placeholder; an empty selection would make get(0) throw.
        if (selectedItems.size() > 1) {
            deleteMessage = LocaleManager.translate("Delete landscapes?");
        } else {
            deleteMessage = LocaleManager.translate("Delete landscape \"{0}\"?", new String[]{selectedItems.get(0).title});
        }

        DialogState dialogState = new DialogState(true);
        dialogState.message = deleteMessage;
        deleteDialogLiveData.setValue(dialogState);
    }

    private void clearSelection() {
        // Each item is deselected and its row reported as updated before the list is emptied,
        // because the positions come from the items themselves.
        CollectionUtil.forEach(selectedItems, new CollectionUtil.ItemRunnable<LandscapeItem>() {
            @Override
            public void run() {
                item.selected = false;
                CategoryViewItem category = itemMap.get(item.categoryId);
                SelectionEvent event = new SelectionEvent();
                event.categoryId = item.categoryId;
                event.position = category.items.indexOf(item);
                event.updated = true;
                selectionEvents.dispatch(event);
            }
        });
        selectedItems.clear();
        // A fresh inactive state is published after the list is empty, so observers see no
        // selection.
        actionModeState.setValue(new ActionModeState(false));
    }

    public ActionModeController() {
        selectionEvents = new Signal<>();
        selectedItems = new ArrayList<>();
        actionModeState = new StateSignal<>();
        context = App.getInstance().getContext();
        // Wrapped as ResultLiveData; uiCommandLiveData is replaced by whatever
        // setUiCommandLiveData passes.
        itemUpdateLiveData = new ResultLiveData<>();
        uiCommandLiveData = new ResultLiveData<>();
        picasso = Picasso.get();
        // The deleter shares the Picasso instance, which it receives at construction.
        deleteChecker = new LandscapeDeleter(picasso);
    }

    public void setProgressLiveData(MutableLiveData<ProgressState> progressState) {
        this.progressState = progressState;
    }

    public void confirmDelete() {
        Log2.log(LogTags.TAG, "onDeleteConfirmed");

        progressState.setValue(ProgressState.IN_PROGRESS);
        // Only one deletion may run at a time, and the task field is reset only in doFinish.
        ObjectUtil.check(deleteTask == null, "myDeleteTask NOT null!");
        deleteTask = new RunnableTask<List<LandscapeItem>>() {
            private List<LandscapeItem> deletable;
            private List<LandscapeItem> kept;

            @Override
            protected void doFinish(TaskEvent event) {
                // doFinish hands the lists filled by doRun to applyDeletion and then frees the
                // slot for the next deletion.
                applyDeletion(kept, deletable);
                deleteTask = null;
            }

            @Override
            protected void doRun() {
                Log2.logFormat(LogTags.TAG, "doRun: delete %d items", selectedItems.size());

                // Capacity equals the selection size, since every selected item may turn out
                // deletable.
                List<LandscapeItem> deletableItems = new ArrayList<>(selectedItems.size());
                List<LandscapeItem> keptItems = new ArrayList<>();
                partitionItems(deletableItems, keptItems);

                deletable = deletableItems;
                kept = keptItems;
            }
        };

        deleteTask.start();
    }

    /**
     * Replaces any previous selection with this one item. Example: an "author" item yields a state
     * with edit, props and share visible, and a row update at the given position.
     */
    public void startActionMode(int position, LandscapeItem item) {
        ObjectUtil.checkNotNull(itemMap, "Item map NOT set");

        selectedItems.clear();
        item.selected = true;
        selectedItems.add(item);
        ActionModeState currentActionState = new ActionModeState(true);
        // Menu flags are filled before setValue so observers receive the complete state.
        updateMenuState(currentActionState);

        actionModeState.setValue(currentActionState);
        SelectionEvent event = new SelectionEvent();
        event.categoryId = item.categoryId;
        event.position = position;
        event.updated = true;
        selectionEvents.dispatch(event);
    }

    public LiveData<ItemUpdateEvent> getItemUpdates() {
        return itemUpdateLiveData;
    }

    public void dispose() {
        // Detaches the running task's finish-signal listeners and forgets the task, then removes
        // all selection listeners.
        if (this.deleteTask != null) {
            this.deleteTask.onFinishSignal.removeAll();
            this.deleteTask = null;
        }

        this.selectionEvents.removeAll();
    }

    /**
     * Example: one "author" item shows edit, props and share; one item from any other category
     * shows only share; two or more items hide all three. Delete visibility is not set here.
     */
    private void updateMenuState(ActionModeState currentActionState) {
        boolean canEditProps = !selectedItems.isEmpty() && "author".equals(selectedItems.get(0).categoryId);
        if (selectedItems.size() == 1) {
            currentActionState.menuState.editVisible = true;
            currentActionState.menuState.propsVisible = true;
            currentActionState.menuState.shareVisible = true;
        } else {
            currentActionState.menuState.editVisible = false;
            currentActionState.menuState.propsVisible = false;
            currentActionState.menuState.shareVisible = false;
        }

        if (!canEditProps) {
            currentActionState.menuState.editVisible = false;
            currentActionState.menuState.propsVisible = false;
        }
    }

    /**
     * Ends the progress, reports kept items as deselected rows, removes the deletable ones from
     * their categories and from the selection, and finally leaves action mode.
     */
    private void applyDeletion(List<LandscapeItem> kept, List<LandscapeItem> deletable) {
        progressState.setValue(ProgressState.DONE);

        // items that could not be deleted are only deselected
        for (int i = 0; i < kept.size(); i++) {
            LandscapeItem item = kept.get(i);
            item.selected = false;
            String categoryID = item.categoryId;
            CategoryViewItem category = itemMap.get(categoryID);
            SelectionEvent event = new SelectionEvent();
            event.categoryId = item.categoryId;
            event.position = category.items.indexOf(item);
            event.updated = true;
            selectionEvents.dispatch(event);
        }

        for (int i = 0; i < deletable.size(); i++) {
            LandscapeItem item = deletable.get(i);
            String categoryID = item.categoryId;
            CategoryViewItem category = itemMap.get(categoryID);
            item.selected = false;
            SelectionEvent event = new SelectionEvent();
            event.categoryId = item.categoryId;
            // The position is read before category.items.remove, because indexOf after removal
            // would return -1.
            event.position = category.items.indexOf(item);
            event.removed = true;
            category.items.remove(item);
            selectedItems.remove(item);
            selectionEvents.dispatch(event);

            // Deleting the selected landscape makes its category drop the current-landscape mark
            // and request a full redraw.
            boolean isCurrent = item.landscapeId.equals(landscapeManager.getSelectedLandscapeId());

            if (isCurrent) {
                // update the category view which holds the current landscape
                category.hasCurrentLandscape = false;
                ItemUpdateEvent updateEvent = new ItemUpdateEvent(category.id);
                updateEvent.fullUpdate = true;
                itemUpdateLiveData.setValue(updateEvent);
            }
        }

        exitActionMode();
    }

    public void onItemClick(int position, LandscapeItem item) {
        // Items with selectable false ignore clicks and produce no event.
        if (!item.selectable) {
            return;
        }

        item.selected = !item.selected;
        if (item.selected) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }

        if (!selectedItems.isEmpty()) {
            // The published state object is mutated in place and republished, which matches the UI
            // controller reading menu flags from the instance it started with; this assumes a
            // state was already published.
            ActionModeState currentActionState = this.actionModeState.getValue();
            updateMenuState(currentActionState);

            actionModeState.setValue(currentActionState);
        }

        // Example: deselecting the last item skips the menu update, dispatches the row update,
        // then publishes an inactive state.
        SelectionEvent event = new SelectionEvent();
        event.categoryId = item.categoryId;
        event.position = position;
        event.updated = true;
        selectionEvents.dispatch(event);

        if (selectedItems.isEmpty()) {
            actionModeState.setValue(new ActionModeState(false));
        }
    }

    /**
     * deleteChecker.delete decides per item: a true result puts the item in deletable, false keeps
     * it.
     */
    private void partitionItems(List<LandscapeItem> deletable, List<LandscapeItem> kept) {
        for (LandscapeItem item : selectedItems) {
            if (deleteChecker.delete(item)) {
                deletable.add(item);
            } else {
                kept.add(item);
            }
        }
    }

    public void setItemMap(Map<String, CategoryViewItem> itemMap) {
        this.itemMap = itemMap;
    }

    public void setCreateController(CreateLandscapeController landscapeController) {
        this.landscapeController = landscapeController;
    }

    public void setUiCommandLiveData(MutableLiveData<ActivityRequest> uiCommandLiveData) {
        this.uiCommandLiveData = uiCommandLiveData;
    }

    /**
     * Runs on any result code: progress and action mode both end even when sharing was cancelled.
     */
    public void onActivityResult(int resultCode, Intent data) {
        progressState.setValue(new ProgressState(false));
        actionModeState.setValue(new ActionModeState(false));
    }

    public void setLandscape(LandscapeManager landscapeManager) {
        this.landscapeManager = landscapeManager;
    }

    public void setChoiceLiveData(MutableLiveData<ChoiceState> deleteDialogLiveData) {
        this.deleteDialogLiveData = deleteDialogLiveData;
    }

    /**
     * While action mode is active, a request with code 5, 6 or 7 keeps it open and any other code
     * exits it. Example: code 3 exits, code 6 from sharing does not.
     */
    public void postRequest(ActivityRequest request) {
        if (actionModeState.getValue() != null && actionModeState.getValue().active) {
            // action mode active
            if (request.requestCode != 5
                    && request.requestCode != 6
                    && request.requestCode != 7) {
                exitActionMode();
            }
        }
    }

    public StateSignal<ActionModeState> getActionModeState() {
        return this.actionModeState;
    }

    private static final class LogTags {
        public static final String TAG = "ActionModeController";
    }

    /**
     * Publishes the action mode state again, so a resumed screen shows it as it is.
     */
    public void refresh() {
        // Does nothing before the first state has been set.
        ActionModeState state = actionModeState.getValue();
        if (state != null) {
            actionModeState.setValue(state);
        }
    }
}
