package yo.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.main.MainApp;
import app.ui.base.BaseFragment;

public class MainFragment extends BaseFragment {
	private MainApp app;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = new MainApp(this);
		return app.getSurfaceView();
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
		app.dispose();
		app = null;
	}
}
