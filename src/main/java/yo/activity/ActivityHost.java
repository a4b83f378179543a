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
import yo.activity.guide.GuideHost;

/**
 * The fragment that hosts the screen's app and its main menu.
 */
public class ActivityHost extends BaseFragment {
	private MainApp app;
	private MainMenu mainMenu;
	private GuideHost guideHost;
	private static final int SHARE_PERMISSION_REQUEST = 7101;
	private ShareSink shareSink;
	private ResultListener permissionListener;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = new app.main.App(this);
		app.getViewController().onComplete = this::startGuides;
		return app.getSurfaceView();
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
		permissionListener = listener;
		requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SHARE_PERMISSION_REQUEST);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != SHARE_PERMISSION_REQUEST || permissionListener == null) {
			return;
		}
		ResultListener listener = permissionListener;
		permissionListener = null;
		listener.onResult(grantResults);
	}

	/**
	 * Once the screen shows its first landscape (on the GL thread): the screen's tutorial flow, then,
	 * on the main thread, the guides whose prompts are due (one at a time, through the guide host).
	 */
	private void startGuides() {
		MainApp app = this.app;
		if (app == null) return;
		app.getViewController().getGuideFlow().start();
		engine.core.App.getInstance().mainThread.post(() -> {
			if (this.app != app || getActivity() == null) return null;
			GuideHost host = getGuideHost();
			if (AlarmClockTutorial.shouldShowAlarmPrompt(getActivity())) host.startGuide(new AlarmClockTutorial(host));
			return null;
		});
	}
}
