/*
 * When set, the listener and the callback both get the grant results; the organizer matches each
 * answer to its request by requestCode.
 */
package yo.host.ui.landscape.organizer2.state;

import ui.activity.ResultListener;

/**
 * A permission the organizer asks for, with the message that explains it and who gets the results.
 */
public class PermissionRequest {
	public int requestCode;
	public String permission;
	public String message;
	public ResultListener listener;
	public ResultListener callback;
}
