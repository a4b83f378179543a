package yo.host.ui;

/**
 * The style names of the panels drawn over a landscape.
 */
public class PanelStyles {
	/** The app's own look, as its screen shows the panel. */
	public static final String standard = "standard";
}
