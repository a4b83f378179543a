/*
 * share wraps a plain-text ACTION_SEND intent, carrying the message as EXTRA_TEXT, in an untitled
 * chooser and starts it from the fragment; without an activity nothing happens.
 */
package yo.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Shares a text message through the system's share chooser, from the fragment's activity.
 */
public class ShareSink {
	private final Fragment fragment;

	public ShareSink(Fragment fragment) {
		this.fragment = fragment;
	}

	public void share(String message) {
		if (fragment.getActivity() == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		fragment.startActivity(Intent.createChooser(intent, null));
	}
}
