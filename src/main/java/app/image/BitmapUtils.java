/*
 * Builds rotated, masked and tinted bitmaps from a landscape photo and its mask. rotateWithMask
 * and createThumbnail both read the rotation of the manifest's first view and swap width and
 * height for quarter turns. Both scale the mask up to the photo's width before drawing it in photo
 * coordinates. applyRotation supplies the rotate-then-translate matrix used by rotateWithMask,
 * while createThumbnail gets its matrix from ThumbnailMatrix. rotate is a separate helper that may
 * recycle its input.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import app.util.ThumbnailMatrix;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.valdero.core.PhotoSource;

/**
 * Static methods related to bitmap.
 */
public class BitmapUtils {
    /**
     * Takes the smaller of the two ratios; example: icon 100x50 against 200x200 gives min(50/200,
     * 100/200) = 0.25.
     */
    public static float fitScale(float iconW, float iconH, float width, float height) {
        return Math.min(iconH / height, iconW / width);
    }

    public static Bitmap rotateWithMask(LandscapeInfo li, Bitmap original, Bitmap mask) {
        int rotate = li.getManifest().getFirstView().getRotation();
        int w = original.getWidth();
        int h = original.getHeight();
        // Integer division makes this true for 90 and 270, so a 1000x600 photo at 90 degrees gives
        // a 600x1000 result; 180 and 0 keep the size.
        if (rotate / 90 % 2 != 0) {
            // 90 or 270 degree rotation.
            int t = h;
            h = w;
            w = t;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Clears to fully transparent, so any area the rotated photo does not cover stays empty.
        result.eraseColor(0);
        Canvas canvas = new Canvas(result);
        
        // apply rotation.
        Matrix matrix = new Matrix();
        // The unrotated size is passed because the translation brings the rotated original back
        // into positive coordinates.
        applyRotation(matrix, rotate, original.getWidth(), original.getHeight());
        canvas.concat(matrix);

        // draw original image.
        canvas.drawBitmap(original, 0, 0, null);
        
        if (mask == null) {
            return result;
        }

        // cut the mask from image.
        Paint cutPaint = new Paint();
        // DST_OUT erases the photo wherever the mask is opaque, and keeps it where the mask is
        // transparent; the mask is drawn under the same rotated canvas matrix, so it stays aligned
        // with the photo.
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        Matrix tmp = new Matrix();
        // The scale uses the original width, as does the test. Example: 1000-wide photo and a
        // 250-wide mask give scale 4.
        if (mask.getWidth() != original.getWidth()) {
            float scale = (float)original.getWidth() / mask.getWidth();
            tmp.setScale(scale, scale);
        }
        canvas.drawBitmap(mask, tmp, cutPaint);

        return result;
    }
    
    /**
     * Creates a thumbnail of the given width with the tinted mask drawn over the photo.
     */
    public static Bitmap createThumbnail(PhotoSource src, int width) {
        int w = src.photo.getWidth();
        int h = src.photo.getHeight();
        if (src.landscapeInfo.getManifest().getFirstView().getRotation() / 90 % 2 != 0) {
            // rotated 90 or 270 degree.
            int t = h;
            h = w;
            w = t;
        }
        // Keeps the aspect ratio of the rotated size; a 1000x600 photo rotated 90 degrees, with
        // width 200, gives 200 / 600 * 1000 = 333.
        int height = (int)((float)width / w * h);
        Rect thumbRect = new Rect(0, 0, width, height);
        Matrix transform = new Matrix();
        ThumbnailMatrix.compute(src.photo.getWidth(), src.photo.getHeight(), thumbRect, transform, src.landscapeInfo.getManifest().getFirstView().getRotation());
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(transform);
        canvas.drawBitmap(src.photo, 0, 0, null);
    
        // The mask is rendered into its own layer with the same transform, so it lines up with the
        // photo already drawn.
        Bitmap alhpaMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(alhpaMask);
        canvas.setMatrix(transform);
        Matrix maskMatrix = new Matrix();
        if (src.photo.getWidth() != src.mask.getWidth()) {
            float scale = (float)src.photo.getWidth() / src.mask.getWidth();
            maskMatrix.setScale(scale, scale);
        }
        canvas.drawBitmap(src.mask, maskMatrix, null);
        
        Paint paint = new Paint();
        // SRC_IN with an opaque color replaces each mask pixel's color by the tint while keeping
        // the mask's alpha.
        paint.setColorFilter(new PorterDuffColorFilter(0xFF84C2FF, PorterDuff.Mode.SRC_IN));
        Canvas tintCanvas = new Canvas(alhpaMask);
        tintCanvas.drawBitmap(alhpaMask, 0, 0, paint);    
        
        // draw alpha
        canvas = new Canvas(bitmap);
        paint = new Paint();
        // Alpha 180 of 255 lays the tinted mask over the photo at about 70 percent opacity; the
        // layer is recycled once it has been composited.
        paint.setAlpha(180);
        canvas.drawBitmap(alhpaMask, 0, 0, paint);
        alhpaMask.recycle();
        
        return bitmap;
    }
    
    /**
     * Rotating about the origin pushes the image into negative coordinates, and the translation
     * moves it back. At 90, (x, y) becomes (-y, x), so x spans [-height, 0] and is shifted by
     * height. At 270, y spans [-width, 0] and is shifted by width. At 180, both axes shift. Any
     * other value is rotated without a shift.
     */
    public static void applyRotation(Matrix matrix, int rotation, float width, float height) {
        matrix.postRotate(rotation);
        if (rotation == 90) {
            matrix.postTranslate(height, 0);
        } else if (rotation == 180) {
            matrix.postTranslate(width, height);
        } else if (rotation == 270) {
            matrix.postTranslate(0, width);
        }
    }

    /**
     * The bitmap turned clockwise by degrees (0 returns it as it is); the source is recycled when a
     * new bitmap is made.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0 and negatives, returns the same object without
        // recycling it.
        if (degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, so the source is recycled only when a
        // distinct bitmap came back.
        if (result != bitmap) bitmap.recycle();
        return result;
    }
}
