/*
 * A plain mutable holder whose fields stay false, zero and null until they are set.
 */
package yo.host.ui.landscape.organizer2.model.ui;

/**
 * The organizer's floating button: shown, expanded, its icon, text and colours.
 */
public class FabState {
	public boolean visible;
	public boolean expanded;
	public int icon;
	public String text;
	public int backgroundColor;
	public int rippleColor;
	public boolean hasStoragePermission;
}
