/*
 * Reads its one flag once, at construction; the field is final, so later changes to the bundle are
 * not seen.
 */
package app.valrotix;

import android.os.Bundle;

/** The editor's settings, from the params the organizer hands it (EditorParams); analytics is on unless they turn it off. */
public class EditorSettings {
	public final boolean analyticsEnabled;

	public EditorSettings(Bundle params) {
		// A null bundle counts as one without the key: both leave analytics on through the default
		// true.
		analyticsEnabled = params == null || params.getBoolean("analyticsEnabled", true);
	}
}
