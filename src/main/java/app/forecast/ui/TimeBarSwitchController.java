/*
 * Panel whose control is disabled while the app reports the panel as disabled. While on stage it
 * listens to the app's enable and disable signals, registered and removed on the engine's main
 * thread. Each signal reads isPanelEnabled() and posts setEnabled with that value to the GL thread
 * controller.
 */
package app.forecast.ui;

import app.main.App;
import base.core.Engine;
import rs.lib.mp.event.EventListener;

public class TimeBarSwitchController extends LandscapePanel {

	private App host;
	private boolean enabled = true;


	public TimeBarSwitchController (App host) {
		super(host.getView().screen.yostage);
		this.host = host;
	}

	private EventListener enableListener = (event) -> { refreshEnabled(); };
	private EventListener disableListener = (event) -> { refreshEnabled(); };

	private void refreshEnabled() {
		// The flag is read now and applied later on the GL thread.
		boolean z = this.host.isPanelEnabled();
		this.host.getGlThreadController().post(() -> {
			setEnabled(z);
			return null;
		});
	}

	private void applyEnabled () {
		control.setDisabled(!this.enabled);
	}

	public void setEnabled(boolean z) {
		// Repeated values are ignored, so the control is touched only on a real change.
		if (this.enabled == z) return;
		this.enabled = z;
		applyEnabled();
	}

	@Override
	public void onDispose () {
		super.onDispose();
		// host is cleared on the main thread; the stage-add callback checks for null before using
		// it.
		Engine.getInstance().mainThread.post(() -> {
			this.host = null;
			return null;
		});
	}

	@Override
	protected void onStageAdded () {
		super.onStageAdded();
		Engine.getInstance().mainThread.post(() -> {
			App app = this.host;
			if (app == null) return null;
			app.onPanelEnabled.add(this.enableListener);
			host.onPanelDisabled.add(this.disableListener);
			this.refreshEnabled();
			return null;
		});
	}

	@Override
	protected void onStageRemoved () {
		super.onStageRemoved();
		Engine.getInstance().mainThread.post(() -> {
			host.onPanelEnabled.remove(this.enableListener);
			host.onPanelDisabled.remove(this.disableListener);
			return null;
		});
    }
}
