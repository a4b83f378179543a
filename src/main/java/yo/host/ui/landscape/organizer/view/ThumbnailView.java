/*
 * An image view that Picasso loads into. load runs a prepared request into this view with a
 * callback. clear cancels Picasso's pending request for the view and removes the picture, so an
 * earlier load cannot land after it.
 */
package yo.host.ui.landscape.organizer.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * A landscape's thumbnail in the organizer, loaded by Picasso.
 */
public class ThumbnailView extends AppCompatImageView {
	public ThumbnailView(Context context) {
		super(context);
	}

	public void load(RequestCreator request, Callback callback) {
		request.into(this, callback);
	}

	/** Drops the picture and any load still under way. */
	public void clear() {
		Picasso.get().cancelRequest(this);
		setImageDrawable(null);
	}
}
