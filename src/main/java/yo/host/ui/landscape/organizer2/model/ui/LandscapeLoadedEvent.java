/*
 * A plain holder of the landscape id, title and extra arguments, all null until set.
 */
package yo.host.ui.landscape.organizer2.model.ui;

import android.os.Bundle;

/**
 * A landscape made or edited by the user is ready to be selected.
 */
public class LandscapeLoadedEvent {
	public String landscapeId;
	public String title;
	public Bundle args;
}
