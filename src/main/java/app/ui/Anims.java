/*
 * Exposes the platform fade-in and fade-out animation resource ids under short names.
 */
package app.ui;

public final class Anims {
	public static final int fade_in = android.R.anim.fade_in;
	public static final int fade_out = android.R.anim.fade_out;
}
