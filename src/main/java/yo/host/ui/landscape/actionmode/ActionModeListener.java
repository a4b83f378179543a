/*
 * Callbacks for the organizer's action mode menu, one for each menu item plus one for when the
 * mode ends.
 */
package yo.host.ui.landscape.actionmode;

/**
 * The organizer's action mode menu: what the user picked.
 */
public interface ActionModeListener {
	void onEditItemClick();

	void onDeleteItemClick();

	void onOpenItemPropsClick();

	void onDestroyActionMode();

	void onShareItemClick();
}
