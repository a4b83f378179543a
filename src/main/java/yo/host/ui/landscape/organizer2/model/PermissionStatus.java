/*
 * A plain holder pairing a request code with whether the permission was granted.
 */
package yo.host.ui.landscape.organizer2.model;

/**
 * The answer to a permission request the organizer made.
 */
public class PermissionStatus {
	public int requestCode;
	public boolean granted;
}
