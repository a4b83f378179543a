/*
 * The fragment creates the app in createContentView, puts its surface under the organizer
 * container, and forwards pause and resume to that surface. The helpers (guide host, main menu,
 * share sink, organizer controller, result controller) are made lazily on first request. Both
 * permission routes share one pending listener and request code, which onRequestPermissionsResult
 * matches. Guides start when the app's view controller completes. releaseView and onDestroyView
 * tear down the guides, the app and the organizer.
 */
package yo.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.main.MainApp;
import app.ui.base.BaseFragment;
import ui.activity.ResultListener;
import yo.activity.guide.AlarmClockTutorial;
import yo.activity.guide.BackgroundLocationTutorial;
import yo.activity.guide.LocationFilesTutorial;
import yo.activity.guide.GuideHost;

/**
 * The fragment that hosts the screen's app and its main menu.
 */
public class ActivityHost extends BaseFragment {
	/**
	 * Null before createContentView and after releaseView, hence the null checks in the lifecycle
	 * and organizer methods.
	 */
	private MainApp app;
	private MainMenu mainMenu;
	private GuideHost guideHost;
	private static final int SHARE_PERMISSION_REQUEST = 7101;
	private ShareSink shareSink;
	/**
	 * Only one permission request waits at a time: a new request replaces this listener, and the
	 * earlier one is never called.
	 */
	private ResultListener permissionListener;
	private int permissionRequest;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = new app.main.App(this);
		app.getViewController().onComplete = this::startGuides;
		return createOrganizerRoot(app.getSurfaceView());
	}

	public MainApp getApp() {
		return app;
	}

	public GuideHost getGuideHost() {
		if (guideHost == null) {
			guideHost = new GuideHost(this);
		}
		return guideHost;
	}

	public MainMenu getMainMenu() {
		if (mainMenu == null) {
			mainMenu = new MainMenu(this);
		}
		return mainMenu;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (app != null) {
			app.getSurfaceView().onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (app != null) {
			app.getSurfaceView().onResume();
		}
	}

	@Override
	public void releaseView() {
		// Guides are cancelled and dropped first; getGuideHost builds a fresh host if asked again.
		if (guideHost != null) {
			guideHost.dispose();
			guideHost = null;
		}
		app.dispose();
		app = null;
	}

	/** Shares text from this fragment through the system chooser. */
	public ShareSink getShareSink() {
		if (shareSink == null) {
			shareSink = new ShareSink(this);
		}
		return shareSink;
	}

	/** Asks for the storage permission a share needs; the listener gets the results. */
	public void requestPermissions(ResultListener listener) {
		// The listener and code are stored before asking, since the answer comes back only through
		// onRequestPermissionsResult.
		permissionListener = listener;
		permissionRequest = SHARE_PERMISSION_REQUEST;
		requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SHARE_PERMISSION_REQUEST);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results for other request codes, or with no listener waiting, reach only the superclass.
		if (requestCode != permissionRequest || permissionListener == null) {
			return;
		}
		// Cleared before the call, so a request made from inside the listener keeps its own new
		// listener.
		ResultListener listener = permissionListener;
		permissionListener = null;
		listener.onResult(grantResults);
	}

	private LandscapeOrganizerController landscapeOrganizerController;

	/** The surface under the organizer's container (R.id.landscape_organizer_container). */
	private View createOrganizerRoot(View surface) {
		// FrameLayout draws children in the order they were added, so the container lies over the
		// surface and fills the same area.
		android.widget.FrameLayout root = new android.widget.FrameLayout(requireContext());
		root.addView(surface);
		android.widget.FrameLayout container = new android.widget.FrameLayout(requireContext());
		container.setId(yo.app.R.id.landscape_organizer_container);
		root.addView(container);
		return root;
	}

	public LandscapeOrganizerController getLandscapeOrganizerController() {
		if (landscapeOrganizerController == null) {
			landscapeOrganizerController = new LandscapeOrganizerController(this);
		}
		return landscapeOrganizerController;
	}

	/** Opens the landscape organizer for the selected location. */
	public void openLandscapeOrganizer() {
		getLandscapeOrganizerController().openLandscapeOrganizer(null, null);
	}

	{
		// Instance initializer: it runs on every construction, MainFragment included, before any
		// constructor body.
		setOptionsMenuEnabled(true);
	}

	/** The main menu's "Landscape" item opens the organizer. */
	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The item id is the one onOptionsItemSelected checks; the title goes through
		// LocaleManager.
		menu.add(android.view.Menu.NONE, yo.app.R.id.landscape_organizer_menu, android.view.Menu.NONE, rs.lib.mp.locale.LocaleManager.translate("Landscape"));
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == yo.app.R.id.landscape_organizer_menu) {
			openLandscapeOrganizer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean consumesBack() {
		// Back is consumed only when an organizer controller exists and its onBackPressed returns
		// true.
		return landscapeOrganizerController != null && landscapeOrganizerController.onBackPressed();
	}

	@Override
	public void onDestroyView() {
		// The controller is torn down before the superclass destroys the view, and a later view
		// gets a new one.
		if (landscapeOrganizerController != null) {
			landscapeOrganizerController.onDestroyView();
			landscapeOrganizerController = null;
		}
		super.onDestroyView();
	}

	public MainApp getMainApp() {
		return app;
	}

	/** The guides, as the organizer controller reaches them. */
	public GuideHost getGuideController() {
		return getGuideHost();
	}

	/** The organizer covers the screen: the surface stops showing under it. */
	public void onLandscapeOrganizerOpen() {
		if (app != null) app.getSurfaceView().setVisibility(View.INVISIBLE);
	}

	public void onLandscapeOrganizerClose() {
		if (app != null) app.getSurfaceView().setVisibility(View.VISIBLE);
	}

	/** The screen can take the organizer's result: its app shows a landscape. */
	public boolean isReady() {
		return app != null && !app.isDisposed() && app.getLandscapeId() != null;
	}

	/** The organizer's unlock action (1) opens the store's full version. */
	public void onOrganizerAction(int action) {
		// Any other action code is ignored, as is action 1 while the fragment has no activity.
		if (action == 1 && getActivity() != null) {
			yo.host.store.StoreOpener.open(getActivity(), 1);
		}
	}

	/** After a landscape was selected the main screen is shown again, its organizer closed. */
	public void afterLandscapeSelection() {
		if (app != null) app.getSurfaceView().requestRender();
	}

	/** The app's surface; the fragment's root view (getView's parent) also holds the organizer's container. */
	@Override
	public View getView() {
		// Callers get the surface, not the frame that createContentView returned; the superclass's
		// view is used only while no app exists.
		return app != null ? app.getSurfaceView() : super.getView();
	}

	/**
	 * Once the screen shows its first landscape (on the GL thread): the screen's tutorial flow, then,
	 * on the main thread, the guides whose prompts are due (one at a time, through the guide host).
	 */
	private void startGuides() {
		// The local copy records which app this run belongs to. The posted block checks it again,
		// so after releaseView or a new createContentView the guides are skipped.
		MainApp app = this.app;
		if (app == null) return;
		app.getViewController().getTutorialGuide().start();
		engine.core.App.getInstance().mainThread.post(() -> {
			if (this.app != app || getActivity() == null) return null;
			GuideHost host = getGuideHost();
			// All three prompts may be due at once; GuideHost shows them one after another in this
			// order: alarm, location files, background location.
			if (AlarmClockTutorial.shouldShowAlarmPrompt(getActivity())) host.startGuide(new AlarmClockTutorial(host));
			if (LocationFilesTutorial.shouldShowLocationFilesPrompt(getActivity())) host.startGuide(new LocationFilesTutorial(host));
			if (BackgroundLocationTutorial.shouldShowBackgroundLocationPrompt(getActivity())) host.startGuide(new BackgroundLocationTutorial(host));
			return null;
		});
	}

	private support.result.ActivityResultController resultController;

	/** Starts activities for their results from this fragment (the storage wizard's folder pick). */
	public support.result.ActivityResultController getController() {
		if (resultController == null) resultController = new support.result.ActivityResultController();
		return resultController;
	}

	/** The fragment's activity for dialogs; permissions asked through the fragment. */
	public ui.activity.ActivityProvider getHostActivity() {
		// A new provider is made on each call. All of them share this fragment's pending
		// permission fields, so a request through one replaces a pending share request, and the
		// reverse.
		return new ui.activity.ActivityProvider() {
			@Override
			public android.app.Activity getActivity() {
				return ActivityHost.this.getActivity();
			}

			@Override
			public void requestPermissions(int requestCode, String[] permissions, ResultListener listener) {
				permissionListener = listener;
				permissionRequest = requestCode;
				ActivityHost.this.requestPermissions(permissions, requestCode);
			}
		};
	}
}
