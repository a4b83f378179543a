/*
 * Adds a mainMenu field, the same lazily made instance getMainMenu returns, and a time bar hook
 * that opens it.
 */
package yo.activity;

/**
 * The main activity's fragment: the app's host, under the name the screens cast it to.
 */
public class MainFragment extends ActivityHost {
	public final MainMenu mainMenu = getMainMenu();

	/** The time bar's action opens the main menu. */
	public void onTimeBarAction() {
		getMainMenu().open();
	}
}
