/*
 * Builds the Android share flow for a landscape. createStreamBundle turns a landscape's file path
 * or content URI into an EXTRA_STREAM bundle, and createShareIntent wraps that bundle in an
 * ACTION_SEND intent with a localized subject and plain and HTML text pointing to the app's
 * download page. The result is a system chooser intent ready to start.
 */
package yo.host.ui.landscape.organizer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

import rs.lib.mp.locale.LocaleManager;

import yo.lib.gl.stage.landscape.LandscapeInfo;

public final class ShareHelper {
	public static final Intent createShareIntent(Bundle bundleWithStreams) {
		String title = LocaleManager.translate("YoWindow Weather");
		String subjectSuffix = LocaleManager.translate("Landscape");
		String weatherAppDownLoadLink = "https://download.example/app";
		String description = LocaleManager.translate("YoWindow Weather app required to open the landscape.") + "\n" +
				LocaleManager.translate("Download YoWindow Weather") + " " + weatherAppDownLoadLink + "\n";
		String htmlText = LocaleManager.translate("YoWindow Weather app required to open the landscape.") + "\n" +
				"<br/>" +
				"<a href=\"" + weatherAppDownLoadLink + "\">Download YoWindow Weather</a>\n" +
				"<br/>";

		Intent share = new Intent();
		share.putExtras(bundleWithStreams);
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, title + " | " + subjectSuffix);
		// The custom landscape mime type lets receiving apps match the shared package.
		share.setType("application/yowindow");
		share.putExtra(Intent.EXTRA_TEXT, description);
		share.putExtra(Intent.EXTRA_HTML_TEXT, htmlText);
		// FLAG_ACTIVITY_NEW_TASK allows starting the intent from a context that is not an
		// activity.
		share.setFlags(share.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent intent = Intent.createChooser(share, LocaleManager.translate("Share"));
		return intent;
	}

	public static final Bundle createStreamBundle(Context context, LandscapeInfo landscapeInfo) {
		Bundle extras = new Bundle();
		Uri uri;
		String path = landscapeInfo.getPath();
		if (path != null) {
			File file = new File(path);
			uri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(file) :
					FileProvider.getUriForFile(context, "yo.app.fileprovider", file);
		} else if (landscapeInfo.isContent()) {
			uri = landscapeInfo.getUri();
		} else {
			// Landscapes with neither a path nor a content URI get an empty bundle, so the share
			// carries no stream.
			uri = null;
		}
		if (uri != null) {
			extras.putParcelable("android.intent.extra.STREAM", uri);
		}
		return extras;
	}
}
