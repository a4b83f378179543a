/*
 * Lets the user pan and pinch-zoom a rotated photo through the ImageView's image matrix, keeping
 * the whole view covered. The state is a pivot in rotated, sampled bitmap pixels and a scale from
 * those pixels to view pixels; the getters multiply by realSampleSize to report full-photo pixels.
 * layoutPhoto sets the start state from stored orientation info, or centres the photo, and runs
 * again whenever the photo, the view size or the info changes. Touches are ignored until it has
 * run once, and applyMatrix clamps the pivot and rebuilds the matrix after every change.
 */
package yo.valdero.core.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import base.core.geom.Size;
import rs.lib.mp.pixi.Point;
import yo.lib.gl.stage.landscape.LandscapeManifest;

/**
 * Shows the photo turned by its rotation, filling the view; the user pans and zooms it. The pivot
 * (the photo point at the view's centre) and the visible size are in full-photo pixels.
 */
public class CropImageView extends ImageView {
	public interface CropEventListener {
		void onCropStart();

		void onCropEnd();
	}

	private static final int SKY_COLOR = 0xff7fb4e6;
	private Bitmap photo;
	private int rotation;
	private int realSampleSize = 1;
	private int orientation;
	private boolean cropEnabled = true;
	private boolean paused;
	private CropEventListener listener;
	private LandscapeManifest.LandscapeInfo orientationInfo;
	// Pivot in rotated photo pixels and the scale from those to view pixels.
	private float pivotX, pivotY, scale;
	private boolean setupFinished;
	private float lastX, lastY;
	private final ScaleGestureDetector scaleDetector;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Zooming out stops at minScale, where the photo just covers the view; zooming in
				// has no limit.
				scale = Math.max(minScale(), scale * detector.getScaleFactor());
				applyMatrix();
				return true;
			}
		});
	}

	public void setCropEnabled(boolean enabled) {
		cropEnabled = enabled;
	}

	public void setCropEventListener(CropEventListener listener) {
		this.listener = listener;
	}

	public void onPause() {
		paused = true;
	}

	public boolean isSetupFinished() {
		return setupFinished;
	}

	public void setSkyColorBackground(boolean sky) {
		setBackgroundColor(sky ? SKY_COLOR : 0);
	}

	/**
	 * Values below 1 become 1. Set this before setPhoto or setLandscapeOrientationInfo, because
	 * only layoutPhoto converts the stored pivot and size with it.
	 */
	public void setRealPhotoSampleSize(int size) {
		realSampleSize = Math.max(1, size);
	}

	public void setCurrentOrientation(int orientation) {
		this.orientation = orientation;
	}

	/** The stored pivot and size of the current orientation, applied at the next layout; null for none. */
	public void setLandscapeOrientationInfo(LandscapeManifest.LandscapeInfo info) {
		orientationInfo = info;
		// Laid out at once when a photo is present; otherwise the info waits for setPhoto.
		if (photo != null) layoutPhoto();
	}

	public void setPhotoRotation(int degrees) {
		// Normalized to 0 through 359, so -90 becomes 270; nothing is laid out again here, so the
		// rotation must be set before setPhoto.
		rotation = ((degrees % 360) + 360) % 360;
	}

	public void setPhoto(Bitmap bitmap, int orientation) {
		this.photo = bitmap;
		this.orientation = orientation;
		// A new photo clears the paused state that onPause set.
		paused = false;
		setImageBitmap(bitmap);
		layoutPhoto();
	}

	/** The photo point at the view's centre, in full-photo pixels. */
	public PointF getPhotoPivot() {
		// Example: with realSampleSize 4, a pivot of (500, 300) sampled pixels is reported as
		// (2000, 1200).
		return new PointF(pivotX * realSampleSize, pivotY * realSampleSize);
	}

	/** The part of the photo the view shows, in full-photo pixels. */
	public Size getUndisclosedSize() {
		// The view size divided by scale is the visible part in sampled pixels, and realSampleSize
		// turns that into full-photo pixels: a 1000-pixel-wide view at scale 0.5 with sample size
		// 2 shows 4000 full-photo pixels across.
		return new Size(getWidth() / scale * realSampleSize, getHeight() / scale * realSampleSize);
	}

	public float getPhotoScale() {
		// View pixels per full-photo pixel.
		return scale / realSampleSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (photo != null) layoutPhoto();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false, passing the touch on, while cropping is off, the view is paused or no
		// layout has run yet.
		if (!cropEnabled || paused || !setupFinished) return false;
		// Every event goes to the scale detector first, which may change scale before the pan
		// below uses it.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				if (listener != null) listener.onCropStart();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag to the right moves the pivot left; dividing by scale turns view pixels
				// into photo pixels, so 100 view pixels at scale 2 move the pivot by 50.
				pivotX -= (event.getX() - lastX) / scale;
				pivotY -= (event.getY() - lastY) / scale;
				lastX = event.getX();
				lastY = event.getY();
				applyMatrix();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) listener.onCropEnd();
				break;
		}
		return true;
	}

	private float rotatedWidth() {
		// The photo's sides as shown: 90 and 270 swap width and height.
		return rotation % 180 == 0 ? photo.getWidth() : photo.getHeight();
	}

	private float rotatedHeight() {
		return rotation % 180 == 0 ? photo.getHeight() : photo.getWidth();
	}

	private float minScale() {
		// The larger ratio makes the photo cover both sides: a 1000x500 view over a 2000x2000
		// rotated photo gives max(0.5, 0.25) = 0.5.
		return Math.max(getWidth() / rotatedWidth(), getHeight() / rotatedHeight());
	}

	private void layoutPhoto() {
		if (photo == null || getWidth() == 0 || getHeight() == 0) return;
		if (orientationInfo != null && orientationInfo.getPivot() != null && orientationInfo.getSize() != null) {
			Point pivot = orientationInfo.getPivot();
			// Stored values are in full-photo pixels and are divided down to sampled ones.
			pivotX = pivot.getX() / realSampleSize;
			pivotY = pivot.getY() / realSampleSize;
			// The stored width is fitted to the view, but never below minScale, so the photo still
			// covers the view.
			scale = Math.max(minScale(), getWidth() / (orientationInfo.getSize().width / realSampleSize));
		} else {
			// Without stored info, the photo is centred and just covers the view.
			pivotX = rotatedWidth() / 2;
			pivotY = rotatedHeight() / 2;
			scale = minScale();
		}
		applyMatrix();
		// Touch handling starts only after a layout with a photo and a non-zero view size.
		setupFinished = true;
	}

	/** Keeps the photo covering the view, then maps rotated photo pixels to the view. */
	private void applyMatrix() {
		float halfW = getWidth() / scale / 2, halfH = getHeight() / scale / 2;
		// Clamps the pivot so half a view's worth of photo lies on each side; when the scale is
		// minScale, the covering side has no slack and the pivot is pinned to the photo's centre
		// on that axis.
		pivotX = Math.min(Math.max(pivotX, halfW), rotatedWidth() - halfW);
		pivotY = Math.min(Math.max(pivotY, halfH), rotatedHeight() - halfH);
		Matrix matrix = new Matrix();
		// Rotating about the origin moves the photo into negative coordinates; each translate
		// below shifts it back, so the rotated photo starts at (0, 0), where the pivot is
		// measured.
		matrix.postRotate(rotation);
		if (rotation == 90) matrix.postTranslate(photo.getHeight(), 0);
		else if (rotation == 180) matrix.postTranslate(photo.getWidth(), photo.getHeight());
		else if (rotation == 270) matrix.postTranslate(0, photo.getWidth());
		// Then the pivot is moved to the origin, scaled and placed at the view's centre; the post
		// calls apply in this order.
		matrix.postTranslate(-pivotX, -pivotY);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
	}
}
