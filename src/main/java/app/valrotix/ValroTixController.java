/*
 * Drives a photo-framing screen where the user positions a photo inside a CropImageView, and keeps
 * one pivot and size per screen orientation in the photo's landscape manifest. bindViews must run
 * before setPhoto, rotatePhoto or updateActionButton, because those use the views without null
 * checks. The crop view's layout is saved into the manifest under the current orientation by
 * storeOrientationParams, which runs on stop and before an orientation switch.
 * applyLandscapeOrientation pushes the saved layout back. setPhoto keeps copies of the infos for
 * orientations 1 and 2, so isOrientationChanged can later tell whether the user changed them.
 */
package app.valrotix;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import base.core.geom.Size;

import app.valdero.debug.DebugLog;

import rs.lib.mp.Debug;
import rs.lib.mp.locale.LocaleManager;

import rs.lib.mp.pixi.Point;

import yo.app.R;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.lib.gl.stage.landscape.LandscapeProperties;
import yo.valdero.core.PhotoSource;
import yo.valdero.core.editor.CropImageView;

public class ValroTixController {
	private CropImageView cropView;
	private View guideSection;
	/**
	 * Stays null until setPhoto runs, so isOrientationChanged returns false before a photo is
	 * loaded.
	 */
	private OrientationState orientationState;

	/**
	 * Number of rotations made with the rotate buttons
	 */
	private int rotationCount = 0;
	private final BaseFragment host;
	private View rotateLeftButton;
	private View rotateRightButton;
	/**
	 * Holds a Configuration.orientation value and is the key for reading and writing
	 * per-orientation infos in the manifest.
	 */
	private int orientation;
	private Button actionButton;
	/**
	 * Stays -1 until updateActionButton first runs in bindViews.
	 */
	private int menuResId = -1;
	/**
	 * Only read in bindViews, so it must be set before that call to take effect; both rotate
	 * buttons follow it.
	 */
	private boolean leftRotateVisible = true;
	private boolean finalStep;
	/**
	 * Static, so it is shared by every controller; onStop resets it so the hint can appear again
	 * after the screen stops.
	 */
	private static boolean hintShown;
	/**
	 * Read in bindViews and setPhoto, so it must be set before those calls to reach the crop view
	 * and the hint.
	 */
	private boolean cropEnabled = true;

	public ValroTixController(BaseFragment fragment) {
		this.host = fragment;
	}

	/**
	 * Leaves the crop view unchanged when no photo is loaded or nothing is stored yet for the
	 * current orientation.
	 */
	private void applyLandscapeOrientation() {
		DebugLog.log("ValroTixController", "applyLandscapeOrientationInfo");
		LandscapeManifest.LandscapeInfo info = getLandscapeOrientationInfo();
		if (info == null) {
			DebugLog.log("ValroTixController", "applyLandscapeOrientationInfo: NO orientationInfo available yet!");
			return;
		}
		cropView.setLandscapeOrientationInfo(info);
	}

	private Activity getHostActivity() {
		return host.getActivity();
	}

	private LandscapeManifest.LandscapeInfo getLandscapeOrientationInfo() {
		if (getPhotoData() == null) {
			DebugLog.log("ValroTixController", "getLandscapeOrientationInfo: NO photo data available yet!");
			return null;
		}

		// May be null when no info was ever stored for this orientation; callers treat null as no
		// saved layout.
		LandscapeManifest.LandscapeInfo result = getPhotoData().landscapeInfo.getManifest().getInfo(orientation);
		return result;
	}

	private void resetPivotAndScale() {
		DebugLog.log("ValroTixController", "resetPivotAndScale");
		// Clears the stored infos for every orientation, not only the current one, and then
		// detaches the info from the view.
		getPhotoData().landscapeInfo.getManifest().clearInfos();
		cropView.setLandscapeOrientationInfo(null);
	}

	private PhotoSource getPhotoData() {
		return host.getPhotoSource();
	}

	private Resources getHostResources() {
		return host.getResources();
	}

	public void bindViews(View parent) {
		cropView = (CropImageView) parent.findViewById(R.id.editor_view);
		cropView.setCropEnabled(cropEnabled);
		final Handler handler = new Handler();

		// Sets the orientation key before any photo arrives, so that setPhoto and
		// storeOrientationParams use the right slot.
		applyOrientation(getHostResources().getConfiguration().orientation);
		ViewGroup previewContainer = (ViewGroup) parent.findViewById(R.id.preview_container);
		cropView.setCropEventListener(new CropImageView.CropEventListener() {

			@Override
			public void onCropStart() {
			}

			@Override
			public void onCropEnd() {
			}
		});

		guideSection = parent.findViewById(R.id.guide_section);

		rotateLeftButton = parent.findViewById(R.id.rotate_left);
		// Index 0 rotates by -90 degrees and index 1 by +90, as mapped in rotatePhoto.
		rotateLeftButton.setOnClickListener(v -> rotatePhoto(0));
		rotateLeftButton.setVisibility(leftRotateVisible ? View.VISIBLE : View.INVISIBLE);

		rotateRightButton = parent.findViewById(R.id.rotate_right);
		rotateRightButton.setOnClickListener(v -> rotatePhoto(1));
		rotateRightButton.setVisibility(leftRotateVisible ? View.VISIBLE : View.INVISIBLE);

		actionButton = (Button) parent.findViewById(R.id.button);
		updateActionButton();
	}

	public void onStop() {
		PhotoSource photoData = getPhotoData();
		// storeOrientationParams dereferences the photo data, so it is skipped when no photo is
		// loaded or the photo was disposed.
		if (photoData != null && !photoData.isDisposed()) {
			storeOrientationParams();
		}
		hintShown = false;
	}

	public void pauseCropView() {
		if (cropView != null) cropView.onPause();
	}

	/**
	 * Does nothing until the crop view has finished its setup, so a half-laid-out view is never
	 * saved.
	 */
	public void storeOrientationParams() {
		DebugLog.log("ValroTixController", "storeOrientationParams: orientation=%d", orientation);
		boolean setupFinished = cropView.isSetupFinished();
		if (!setupFinished) {
			DebugLog.log("ValroTixController", "storeOrientationParams: setupFinished", setupFinished);
			return;
		}
		
		LandscapeInfo info = getPhotoData().landscapeInfo;
		PointF pivot = cropView.getPhotoPivot();
		// The pivot from the view can exceed the photo bounds. For example, a y of 1200.4 on a
		// photo 1200 high is clamped to 1200. The width clamp below works the same way.
		if (pivot.y > getPhotoData().photoHeight) {
			DebugLog.log("ValroTixController",
					"storeOrientationParams: !!! incorrect downsample precision. Pivot y=%f, photo height=%d !!!", pivot.y,
					getPhotoData().photoHeight);
			pivot.y = getPhotoData().photoHeight;
		}
		Size undisclosedSize = cropView.getUndisclosedSize();
		if (undisclosedSize.width > getPhotoData().photoWidth) {
			DebugLog.log("ValroTixController",
					"storeOrientationParams: !!! incorrect downsample precision. Undisclosed width=%f, " +
							"photo width=%d !!!",
					undisclosedSize.width, getPhotoData().photoWidth);
			undisclosedSize.width=getPhotoData().photoWidth;
		}
		if (Debug.enabled) {
			cropView.getPhotoScale();
		}
		LandscapeManifest.LandscapeInfo landscapeInfo = new LandscapeManifest.LandscapeInfo();
		landscapeInfo.setPivot(new Point(pivot.x, pivot.y));
		landscapeInfo.setSize(undisclosedSize);
		
		// Replaces whatever info was stored earlier for this orientation.
		info.getManifest().setInfo(orientation, landscapeInfo);
	}

	private void rotatePhoto(int rotationIndex) {
		rotationCount++;


		int rotateBy = 0;
		if (rotationIndex == 0) {
			rotateBy = -90;
		} else if (rotationIndex == 1) {
			rotateBy = 90;
		}
		LandscapeProperties view = getPhotoData().landscapeInfo.getManifest().getFirstView();
		// Rotation accumulates on the manifest's first view, so two left clicks add -180 in total.
		// The horizon level is cleared each time.
		view.addRotation(rotateBy);
		view.clearHorizonLevel();

		cropView.setPhotoRotation(view.getRotation());
		// Runs after the new rotation is set and before the photo is reloaded, so that the reload
		// does not apply a pivot saved for the old rotation.
		resetPivotAndScale();

		// Reloads from the photo data's own photo, not from the bitmap given to setPhoto.
		cropView.setPhoto(getPhotoData().photo, orientation);
	}

	private void applyOrientation(int orientation) {
		DebugLog.log("ValroTixController", "setCurrentOrientation: orientation=%d", orientation);
		this.orientation = orientation;
		cropView.setCurrentOrientation(orientation);
	}

	public boolean isOrientationChanged() {
		// True only after setPhoto has taken a snapshot and the current info for orientation 1 or
		// 2 differs from that snapshot.
		return orientationState != null && !orientationState.matchesManifest(getPhotoData().landscapeInfo);
	}

	public void setSkyColorBackground(boolean isSky) {
		cropView.setSkyColorBackground(isSky);
	}

	public void setFinalStep(boolean b) {
		// Calls with an unchanged value return early, so the button is only relabelled on a real
		// change.
		boolean change = b != finalStep;
		if (!change) return;
		finalStep = b;
		updateActionButton();
	}

	private void updateActionButton() {
		if (finalStep) {
			// The host reads this id through getMenuResId when the menu is rebuilt after
			// invalidateOptionsMenu.
			menuResId = R.menu.sky_eraser_accept;
			actionButton.setText(LocaleManager.getDoneText());
		} else {
			menuResId = R.menu.sky_eraser_forward;
			actionButton.setText(LocaleManager.translate("Next"));
		}
	}

	public void setPhoto(PhotoSource photoSource, Bitmap bitmap) {
		LandscapeManifest manifest = photoSource.landscapeInfo.getManifest();
		LandscapeProperties firstView = manifest.getFirstView();
		LandscapeManifest.LandscapeInfo info1 = manifest.getInfo(1);
		// Copies keep the snapshot separate from the info objects held in the manifest.
		LandscapeManifest.LandscapeInfo firstInfo = info1 != null ? info1.copy() : null;
		LandscapeManifest.LandscapeInfo info2 = manifest.getInfo(2);
		LandscapeManifest.LandscapeInfo secondInfo = info2 != null ? info2.copy() : null;
		orientationState = new OrientationState(firstInfo, secondInfo);

		actionButton.setVisibility(View.VISIBLE);
		getHostActivity().invalidateOptionsMenu();

		// After clearCropView, the snapshot and button state are still updated, but nothing is
		// drawn.
		if (cropView == null) return;

		applyLandscapeOrientation();
		cropView.setRealPhotoSampleSize(photoSource.realSampleSize);
		// The bitmap comes turned by the photo's rotation already (BitmapUtils.rotateWithMask).
		cropView.setPhotoRotation(0);
		cropView.setPhoto(bitmap, orientation);

		if (cropEnabled) {
			showHintOnce();
		}
	}

	private void showHintOnce() {
		// The check and set happen together, so the hint is shown at most once until onStop resets
		// the flag.
		if (!hintShown) {
			host.showHint((ViewGroup) guideSection, LocaleManager.translate("Arrange the landscape on the screen") + "\n" + LocaleManager.translate("Zoom with your fingers"));
			hintShown = true;
		}
	}

	public void clearCropView() {
		cropView = null;
	}

	public void setLeftRotateVisible(boolean visibile) {
		leftRotateVisible = visibile;
	}

	public int getMenuResId() {
		return menuResId;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Order matters: the layout is stored under the old orientation before the key changes,
		// and then the new orientation's info is loaded.
		storeOrientationParams();
		applyOrientation(newConfig.orientation);
		applyLandscapeOrientation();
	}

	public void setCropEnabled(boolean b) {
		cropEnabled = b;
	}

	private class OrientationState {

		private LandscapeManifest.LandscapeInfo firstInfo;

		private LandscapeManifest.LandscapeInfo secondInfo;

		public OrientationState(LandscapeManifest.LandscapeInfo firstInfo, LandscapeManifest.LandscapeInfo secondInfo) {
			this.firstInfo = firstInfo;
			this.secondInfo = secondInfo;
		}

		public boolean matchesManifest(LandscapeInfo photoData) {
			LandscapeManifest manifest = photoData.getManifest();
			LandscapeManifest.LandscapeInfo firstNewInfo = manifest.getInfo(1);
			LandscapeManifest.LandscapeInfo secondNewInfo = manifest.getInfo(2);
			return sameOrientation(firstNewInfo, firstInfo) && sameOrientation(secondNewInfo, secondInfo);
		}

		private boolean sameOrientation(LandscapeManifest.LandscapeInfo info1, LandscapeManifest.LandscapeInfo info2) {
			// Two infos match when both are null or when info1 equals info2. A stored info against
			// a null one therefore counts as a change.
			return info1 == null && info2 == null || info1 != null && info1.equals(info2);
		}

	}

	/** The crop can be kept once the crop view has laid the photo out over the whole view. */
	public boolean isCropValid() {
		return cropView != null && cropView.isSetupFinished();
	}
}
