/*
 * Displays a bitmap scaled to fit and centred by one matrix, and every conversion between photo
 * pixels and view coordinates goes through that matrix. setPhoto and size changes rebuild it;
 * drawing and touch handling use it to place the horizon line and to turn a drag's y back into
 * photo pixels. The line is drawn and dragging works only while both a photo and a horizon
 * listener are set, and the listener hears only the level where the finger lifts.
 */
package yo.valdero.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the photo fitted in the view; with a horizon listener set, a horizon line the user drags.
 * The horizon level is in the photo's pixels.
 */
public class PreviewPhotoView extends ImageView {
	public interface HorizonLevelListener {
		void onHorizonChanged(float horizonLevel);
	}

	public interface ResizeListener {
		void onLayoutChanged();
	}

	private Bitmap photo;
	/**
	 * Given to the ImageView through setImageMatrix, and getPhotoMatrix hands out this same
	 * object, so changes to it move what getPhotoRect and the horizon mapping report.
	 */
	private final Matrix photoMatrix = new Matrix();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float horizonLevel;
	/**
	 * Set by every drag event and cleared only through setHorizonLevelChanged, so it records that
	 * the user moved the line since a caller last reset it.
	 */
	private boolean horizonLevelChanged;
	private int maxHorizonThreshold;
	private Insets insets = Insets.NONE;
	private HorizonLevelListener horizonLevelListener;
	private ResizeListener resizeListener;

	public PreviewPhotoView(Context context) {
		this(context, null);
	}

	public PreviewPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		linePaint.setColor(0xffffffff);
		linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	public void setPhoto(Bitmap bitmap) {
		photo = bitmap;
		setImageBitmap(bitmap);
		fitPhoto();
	}

	public Matrix getPhotoMatrix() {
		return photoMatrix;
	}

	/** Where the photo lies in the view. */
	public RectF getPhotoRect() {
		// With no photo the rect is all zeros before mapping. Example: a 4000x3000 photo in a
		// 1000x1000 view is scaled by 0.25 and maps to left 0, top 125, right 1000, bottom 875.
		RectF rect = new RectF(0, 0, photo == null ? 0 : photo.getWidth(), photo == null ? 0 : photo.getHeight());
		photoMatrix.mapRect(rect);
		return rect;
	}

	public float getHorizonLevel() {
		return horizonLevel;
	}

	public void setHorizonLevel(float level) {
		horizonLevel = level;
		invalidate();
	}

	/** The horizon line's y in the view. */
	public float getThumbVerticalPosition() {
		// Example, same fit: scale 0.25 and top offset 125, so level 1500 gives y 125 + 375 = 500.
		float[] point = {0, horizonLevel};
		photoMatrix.mapPoints(point);
		return point[1];
	}

	public boolean isHorizonLevelChanged() {
		return horizonLevelChanged;
	}

	public void setHorizonLevelChanged(boolean changed) {
		horizonLevelChanged = changed;
	}

	/** The line may not be dragged above this y of the view. */
	public void setMaxHorizonThreshold(int y) {
		maxHorizonThreshold = y;
	}

	/** The system gesture areas: a drag starting in the side ones is left to the system. */
	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	public void setHorizonLevelListener(HorizonLevelListener listener) {
		horizonLevelListener = listener;
		// Redraws so the line appears or disappears with the listener.
		invalidate();
	}

	public void setResizeListener(ResizeListener listener) {
		resizeListener = listener;
	}

	public void release() {
		setImageBitmap(null);
		photo = null;
		horizonLevelListener = null;
		resizeListener = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits before notifying, so the resize listener reads the new photo rect and thumb
		// position.
		fitPhoto();
		if (resizeListener != null) resizeListener.onLayoutChanged();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (horizonLevelListener == null || photo == null) return;
		RectF rect = getPhotoRect();
		float y = getThumbVerticalPosition();
		canvas.drawLine(rect.left, y, rect.right, y, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (horizonLevelListener == null || photo == null) return super.onTouchEvent(event);
		// Returning false for a down in a side gesture inset means this view receives no further
		// events of that gesture.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN
				&& (event.getX() < insets.left || event.getX() > getWidth() - insets.right)) return false;
		RectF rect = getPhotoRect();
		// Keeps y within the photo's rows and not above the threshold; the bottom bound is applied
		// last, so it wins when they cross. Example: rect top 100, bottom 500, threshold 150,
		// touch y 120: max(120, 150) = 150, then min(150, 500) = 150.
		float y = Math.min(Math.max(event.getY(), Math.max(rect.top, maxHorizonThreshold)), rect.bottom);
		Matrix inverse = new Matrix();
		// The inverse of the fit matrix takes the view y back to photo pixels; x plays no part and
		// is set to 0.
		photoMatrix.invert(inverse);
		float[] point = {0, y};
		inverse.mapPoints(point);
		horizonLevel = point[1];
		horizonLevelChanged = true;
		invalidate();
		// Moves only redraw; the listener is told once, when the finger lifts.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) horizonLevelListener.onHorizonChanged(horizonLevel);
		return true;
	}

	private void fitPhoto() {
		// Stays the identity when there is no photo or the view has no size yet; onSizeChanged
		// refits once it has one.
		photoMatrix.reset();
		if (photo != null && getWidth() > 0 && getHeight() > 0) {
			photoMatrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(photoMatrix);
	}
}
