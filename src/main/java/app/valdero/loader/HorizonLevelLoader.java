/*
 * Runs on the loader's background thread each time loading starts and returns the landscape's
 * first view with its horizon level set. Without a mask the level is half the photo height.
 */
package app.valdero.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.loader.content.AsyncTaskLoader;

import java.util.Arrays;

import yo.lib.gl.stage.landscape.LandscapeProperties;
import yo.valdero.core.PhotoSource;

/**
 * Finds the photo's horizon from its sky mask and writes it, in full-photo pixels, into the
 * landscape's first view: the median over the columns of the first ground row under the sky (the mask is opaque in the sky, which the photo loaders cut out).
 */
public class HorizonLevelLoader extends AsyncTaskLoader<Object> {
	private PhotoSource source;

	public HorizonLevelLoader(Context context) {
		super(context);
	}

	public void setSource(PhotoSource source) {
		this.source = source;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	public Object loadInBackground() {
		Bitmap mask = source.mask;
		LandscapeProperties view = source.landscapeInfo.getManifest().getFirstView();
		if (mask == null) {
			view.setHorizonLevel(source.photoHeight / 2);
			return view;
		}
		int[] rows = new int[mask.getWidth()];
		for (int x = 0; x < rows.length; x++) {
			int y = 0;
			while (y < mask.getHeight() && Color.alpha(mask.getPixel(x, y)) >= 128) y++;
			rows[x] = y;
		}
		Arrays.sort(rows);
		int height = source.photoHeight > 0 ? source.photoHeight : mask.getHeight();
		// The median row is scaled from mask rows to photo rows in long, so the product cannot
		// overflow an int; e.g. median 150 in a 512-high mask of a 2048-high photo gives 600.
		view.setHorizonLevel((int) ((long) rows[rows.length / 2] * height / mask.getHeight()));
		return view;
	}
}
