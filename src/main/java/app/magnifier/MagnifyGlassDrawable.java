/*
 * Draws a circular magnified view of a source bitmap around a focus point, pinned to the top-left
 * or top-right corner of the target canvas. renderMagnifier fills a square buffer with a white
 * disc, then draws the source rotated and scaled about the buffer centre through an SRC_IN paint,
 * so only pixels inside the disc survive. It strokes the border last. draw places that buffer
 * under the transform matrix, optionally with a crosshair. The setters hold the state each draw
 * reads; after release, draw does nothing.
 */
package app.magnifier;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import engine.core.Config;

import engine.core.Log2;

public class MagnifyGlassDrawable extends Drawable {
    /**
     * A fifth of the screen size, e.g. 1080 gives a 216-pixel buffer.
     */
    private final int size = Config.getScreenSize() / 5;

    /**
     * size / 2 is integer division before widening, so an odd size such as 217 gives 108.0.
     */
    private final float radius = size / 2;

    private final Paint circlePaint;

    private final Paint borderPaint;

    private final Paint maskPaint;

    private final Canvas bufferCanvas;

    private Bitmap buffer;

    private Bitmap sourceBitmap;

    private float focusX;

    private float focusY;

    private float offsetX;

    private float offsetY;

    private float scale;

    private int rotation;

    private boolean alignRight;

    private int margin;

    private Matrix transform;

    private boolean showCrosshair;

    private final Paint basePaint = new Paint();

    public MagnifyGlassDrawable() {
        basePaint.setAntiAlias(true);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(1);
        circlePaint.setColor(0xFFFFFFFF);
        circlePaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(false);
        borderPaint.setColor(0xFF000000);
        borderPaint.setStyle(Paint.Style.STROKE);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        // SRC_IN keeps source pixels only where the destination is already opaque, clipping the
        // image to the white disc.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        buffer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
    }

    /**
     * The parameter is the source to magnify; the field this.buffer is the output, and a null
     * field means release was called.
     */
    private Bitmap renderMagnifier(Bitmap buffer) {
        if (this.buffer == null) {
            return null;
        }
        // Cleared on every call so pixels from the previous frame do not linger outside the disc.
        this.buffer.eraseColor(0);
        Canvas canvas = bufferCanvas;
        canvas.drawCircle(radius, radius, radius, circlePaint);
        Matrix matrix = new Matrix();
        // Rotation and scale both pivot on the buffer centre, so the focus point stays in the
        // middle of the circle.
        matrix.setRotate(rotation, radius, radius);
        matrix.postScale(scale, scale, radius, radius);

        float translateX = focusX - offsetX;
        float translateY = focusY - offsetY;
        bufferCanvas.save();
        bufferCanvas.concat(matrix);
        // Places source point (translateX, translateY) at the centre; example: focus (500, 300),
        // offset (0, 0), radius 108 draws the source at (-392, -192).
        canvas.drawBitmap(buffer, -(translateX - radius), -(translateY - radius), maskPaint);
        bufferCanvas.restore();
        // Drawn after restore, so the border is neither rotated nor scaled.
        canvas.drawCircle(radius, radius, radius, borderPaint);
        return this.buffer;
    }

    public void release() {
        if (buffer != null) {
            buffer.recycle();
            buffer = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap buffer = renderMagnifier(sourceBitmap);
        if (buffer == null) {
            return;
        }

        float x;
        if (!alignRight) {
            x = margin;
        } else {
            // Right alignment measures from the canvas width before the transform is applied, e.g.
            // width 1080, margin 10, buffer 216 gives x = 854.
            x = canvas.getWidth() - margin - buffer.getWidth();
        }
        drawAt(canvas, x, margin, buffer);
    }

    private void drawAt(Canvas canvas, float x, float y, Bitmap bitmap) {
        canvas.save();
        // x, y and the margin are therefore in the transformed coordinate space.
        canvas.concat(transform);
        canvas.drawBitmap(bitmap, x, y, null);
        if (showCrosshair) {
            float cx = x + bitmap.getWidth() / 2.0f;
            float cy = y + bitmap.getHeight() / 2.0f;
            // Each crosshair arm extends a tenth of the buffer size from the centre and uses the
            // border paint, so setBorderWidth also sets its thickness.
            float l = size / 10.0f;
            canvas.drawLine(cx, cy - l, cx, cy + l, borderPaint);
            canvas.drawLine(cx - l, cy, cx + l, cy, borderPaint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setFocus(float x, float y) {
        this.focusX = x;
        this.focusY = y;
    }

    public void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setBorderWidth(int pixel) {
        borderPaint.setStrokeWidth(pixel);
    }

    public void setTransform(Matrix transform) {
        this.transform = transform;
    }

    public void setShowCrosshair(boolean showCrosshair) {
        this.showCrosshair = showCrosshair;
    }

    /**
     * The offset is subtracted from the focus, shifting which source point appears at the centre.
     */
    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setScale(float scale) {
        Log2.logf("MagnifyGlassDrawable", "setScale: scale=%f", scale);
        this.scale = scale;
    }
}
