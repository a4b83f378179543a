/*
 * requestView builds the header once and returns the same view afterwards. dispose detaches the
 * location controller, disposes the menu controller, and removes and disposes the view; after
 * that, requestView throws.
 */
package app.forecast.ui;

import app.main.App;
import engine.core.Config;

/**
 * The screen's header controller: makes the header view on first request, with the location
 * button (HeaderLocationButtonController) and the menu button, and disposes them with the screen.
 */
public class HeaderManager {
	private final App app;
	/** The header buttons' size in dp. */
	public int buttonSize;
	private HeaderLayout view;
	private HeaderLocationButtonController locationButtonController;
	private boolean disposed;

	private MenuButtonController menuButtonController;

	public HeaderManager(App app) {
		this.app = app;
		// As the location button: 26 * 2 dp on a tablet, 18 * 2 on a phone.
		buttonSize = (Config.tablet ? 26 : 18) * 2;
	}

	public App getApp() {
		return app;
	}

	/** The header view, null before requestView(). */
	public HeaderLayout getView() {
		return view;
	}

	public HeaderLocationButtonController getLocationButtonController() {
		return locationButtonController;
	}

	/** The header view, made with its buttons on the first call. */
	public HeaderLayout requestView() {
		if (view != null) return view;
		if (disposed) throw new IllegalStateException("HeaderManager is disposed");
		view = new HeaderLayout();
		// The location controller is built before the menu controller, which receives this manager
		// and so can already reach the view through getView.
		locationButtonController = new HeaderLocationButtonController(app, view);
		view.setLocationButton(locationButtonController.getButton());
		menuButtonController = new MenuButtonController(this);
		menuButtonController.attach();
		return view;
	}

	public void dispose() {
		// disposed is set first, so a later requestView throws instead of rebuilding.
		disposed = true;
		if (menuButtonController != null) {
			menuButtonController.dispose();
			menuButtonController = null;
		}
		if (locationButtonController != null) {
			// activateDetached stops the location controller's refreshes and listeners before the
			// view it updates is disposed.
			locationButtonController.activateDetached();
			locationButtonController = null;
		}
		if (view != null) {
			if (view.parent != null) view.parent.removeChild(view);
			view.dispose();
			view = null;
		}
	}
}
