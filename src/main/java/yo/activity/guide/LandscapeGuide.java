/*
 * Showing builds the unlock dialog for the landscape id. Its dismiss signal ends the guide, and a
 * cancel dismisses the dialog itself.
 */
package yo.activity.guide;

import android.app.AlertDialog;

import engine.core.Log2;
import yo.host.ui.landscape.dialog.UnlockLandscapeDialog;

/**
 * The station landscape's banner while the trial is inactive: the unlock dialog for the landscape;
 * the guide ends when the dialog closes.
 */
public class LandscapeGuide extends GuideTutorial {
	private final String landscapeId;
	private final String name;
	private UnlockLandscapeDialog dialog;
	private AlertDialog alert;

	public LandscapeGuide(GuideHost host, String landscapeId, String name) {
		super(host);
		this.landscapeId = landscapeId;
		this.name = name;
	}

	@Override
	protected void onShow() {
		Log2.info("LandscapeGuide: " + name);
		dialog = new UnlockLandscapeDialog(host.getFragment().getActivity());
		// Subscribed before the dialog is shown; the references are cleared first, so onHide finds
		// no alert to dismiss again.
		dialog.dismissSignal.addOnce(e -> {
			dialog = null;
			alert = null;
			finish();
		});
		alert = dialog.createDialog(landscapeId);
		alert.show();
	}

	@Override
	protected void onHide() {
		// If this dismiss raises dismissSignal, finish sees the guide is no longer shown and
		// returns.
		if (isCancelled && alert != null) {
			alert.dismiss();
		}
	}
}
