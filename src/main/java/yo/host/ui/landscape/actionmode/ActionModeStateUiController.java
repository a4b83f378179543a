/*
 * Mirrors an ActionModeState onto the activity's support action mode. onActionModeStateChanged is
 * the single entry point. An inactive state finishes any mode held. An active state starts a mode
 * when none is held, and otherwise only invalidates the held one so its menu is prepared again.
 * The callback built in startActionMode inflates the menu, records the mode in the actionMode
 * field, sets item visibility from the state's menuState and forwards clicks and destruction to
 * the optional listener.
 */
package yo.host.ui.landscape.actionmode;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;


import engine.core.Log2;

import yo.app.R;
import yo.host.ui.landscape.organizer2.state.ActionModeState;
import kotlin.jvm.internal.Intrinsics;

public final class ActionModeStateUiController {
    private final AppCompatActivity activity;
    /**
     * Null when no mode is held. It is set from onCreateActionMode and cleared by
     * finishActionMode, and onActionModeStateChanged uses it to choose between starting and
     * invalidating.
     */
    private ActionMode actionMode;
    /**
     * Optional receiver of menu events; every callback checks it for null, so clicks with no
     * listener are only logged.
     */
    private ActionModeListener listener;

    public ActionModeStateUiController(AppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    /**
     * Static setter that lets the anonymous callback assign the private actionMode field of its
     * enclosing controller.
     */
    public static final void access$setActionMode$p(ActionModeStateUiController actionModeStateUiController, ActionMode mode) {
        actionModeStateUiController.actionMode = mode;
    }

    /**
     * Works when no mode is held: the finish call is skipped and the field is still reset to null.
     */
    private final void finishActionMode() {
        ActionMode mode = this.actionMode;
        if (mode != null) {
            mode.finish();
        }
        this.actionMode = null;
    }

    public final ActionModeListener getListener() {
        return this.listener;
    }

    /**
     * The callback captures this state object, so later invalidations read menu flags from this
     * same instance and never from a different object passed afterwards.
     */
    private final void startActionMode(final ActionModeState actionModeState) {
        Log2.log("ActionModeStateUiController", "startActionMode");
        this.activity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Intrinsics.checkNotNullParameter(mode, "mode");
                Intrinsics.checkNotNullParameter(menu, "menu");
                // Storing the mode right after inflating makes a later active state invalidate
                // this mode instead of starting a second one.
                mode.getMenuInflater().inflate(R.menu.user_landsacpes_action_menu, menu);
                ActionModeStateUiController.access$setActionMode$p(ActionModeStateUiController.this, mode);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                Intrinsics.checkNotNullParameter(mode, "mode");
                Intrinsics.checkNotNullParameter(menu, "menu");
                MenuItem editItem = menu.findItem(R.id.action_edit);
                MenuItem propsItem = menu.findItem(R.id.action_props);
                MenuItem shareItem = menu.findItem(R.id.action_share);
                MenuItem deleteItem = menu.findItem(R.id.action_delete);
                // Each checkNotNullExpressionValue throws if the inflated menu lacks that id, so
                // the menu resource must define all four items.
                Intrinsics.checkNotNullExpressionValue(deleteItem, "deleteItem");
                deleteItem.setVisible(actionModeState.menuState.deleteVisible);
                Intrinsics.checkNotNullExpressionValue(editItem, "editItem");
                editItem.setVisible(actionModeState.menuState.editVisible);
                Intrinsics.checkNotNullExpressionValue(propsItem, "propsItem");
                propsItem.setVisible(actionModeState.menuState.propsVisible);
                Intrinsics.checkNotNullExpressionValue(shareItem, "shareItem");
                shareItem.setVisible(actionModeState.menuState.shareVisible);
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Intrinsics.checkNotNullParameter(mode, "mode");
                Log2.log("ActionModeStateUiController", "onDestroyActionMode");
                // Destruction is forwarded whether the mode ended through finish or through the
                // user closing it.
                ActionModeListener actionModeListener = ActionModeStateUiController.this.getListener();
                if (actionModeListener != null) {
                    actionModeListener.onDestroyActionMode();
                }
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                Intrinsics.checkNotNullParameter(mode, "mode");
                Intrinsics.checkNotNullParameter(menuItem, "menuItem");
                // Only the delete branch returns true; share, edit and props forward to the
                // listener and then reach the final return false.
                if (menuItem.getItemId() == R.id.action_delete) {
                    Log2.log("ActionModeStateUiController", "onDeleteItemClick");
                    ActionModeListener actionModeListener = ActionModeStateUiController.this.getListener();
                    if (actionModeListener != null) {
                        actionModeListener.onDeleteItemClick();
                    }
                    return true;
                } else if (menuItem.getItemId() == R.id.action_share) {
                    Log2.log("ActionModeStateUiController", "onShareItemClick");
                    ActionModeListener actionModeListener = ActionModeStateUiController.this.getListener();
                    if (actionModeListener != null) {
                        actionModeListener.onShareItemClick();
                    }
                } else if (menuItem.getItemId() == R.id.action_edit) {
                    Log2.log("ActionModeStateUiController", "onEditItemClick");
                    ActionModeListener actionModeListener = ActionModeStateUiController.this.getListener();
                    if (actionModeListener != null) {
                        actionModeListener.onEditItemClick();
                    }
                } else if (menuItem.getItemId() == R.id.action_props) {
                    Log2.log("ActionModeStateUiController", "onOpenItemPropsClick");
                    ActionModeListener actionModeListener = ActionModeStateUiController.this.getListener();
                    if (actionModeListener != null) {
                        actionModeListener.onOpenItemPropsClick();
                    }
                }
                return false;
            }
        });
    }

    public final void setListener(ActionModeListener actionModeListener) {
        this.listener = actionModeListener;
    }

    public final void clearListener() {
        this.listener = null;
    }

    /**
     * Example: with no mode held, an active state starts one; a second active state while the mode
     * is held only invalidates it, which re-runs onPrepareActionMode; an inactive state at any
     * time finishes it.
     */
    public final void onActionModeStateChanged(ActionModeState actionModeState) {
        Intrinsics.checkNotNullParameter(actionModeState, "actionModeState");
        ActionMode mode = this.actionMode;
        Log2.logFormat("ActionModeStateUiController", "onActionModeStateChanged: myActionMode=%s, state changed to %s", mode, actionModeState);
        if (!actionModeState.active) {
            finishActionMode();
        } else if (mode == null && actionModeState.active) {
            startActionMode(actionModeState);
        } else if (mode != null && actionModeState.active) {
            mode.invalidate();
        }
    }
}
