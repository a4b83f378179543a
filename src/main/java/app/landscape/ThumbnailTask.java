/*
 * Runs ThumbnailGenerator on a background thread and reports the result through two signals on the
 * main thread. Callers set the cache directory and the landscape before execute, and pass three
 * string params: photo URI, width and color. The static paints hold a tint filter and an alpha of
 * 180, configured once in the static initializer.
 */
package app.landscape;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import rs.lib.mp.event.Signal;

import yo.lib.gl.stage.landscape.LandscapeInfo;

/**
 * Asynchronously create a thumbnail.
 */
public class ThumbnailTask extends AsyncTask<String, Void, File> {
    /**
     * Notify a file was generated.
     */
    public Signal<File> fileEvent = new Signal<File>();
    
    /**
     * Notified when thumbnail creation completed.
     */
    public Signal doneEvent = new Signal();
    
    private LandscapeInfo landscape;
    
    private String cacheDir;
    
    static private Paint overlayPaint = new Paint();
    
    static private Paint tintPaint;
    static {
        overlayPaint.setAlpha(180);
        tintPaint = new Paint();
        tintPaint.setColorFilter(new PorterDuffColorFilter(0xFF84C2FF, PorterDuff.Mode.SRC_IN));
    }
        
    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        // fileEvent fires only when a file was produced, while doneEvent fires in every case.
        if (result != null) {
            fileEvent.dispatch(result);
        }
        doneEvent.dispatch();
        // Listeners are cleared after dispatch, so the signals keep no references once the task
        // has finished.
        doneEvent.removeAll();
        fileEvent.removeAll();
    }

    @Override
    protected File doInBackground(String... params) {
        Uri photo = Uri.parse(params[0]);
        int width = Integer.parseInt(params[1]);
        // Parsed as a decimal integer, so an opaque ARGB color must be passed as its signed value,
        // e.g. 0xFF84C2FF as "-8076545"; malformed strings throw NumberFormatException.
        int color = Integer.parseInt(params[2]);
        File file = new ThumbnailGenerator(cacheDir).generate(photo, landscape, width, color);
        return file;
    }
    
    public void setCacheDir(String value) {
        cacheDir = value;
    }
    
    public void setLandscape(LandscapeInfo value) {
        landscape = value;
    }
}
