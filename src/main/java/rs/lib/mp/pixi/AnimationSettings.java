/*
 * Reads the global animator duration scale on each call, so a change in system settings takes
 * effect at the next check without a restart.
 */
package rs.lib.mp.pixi;

import android.content.Context;
import android.provider.Settings;

import engine.core.App;

/**
 * The device's animation setting: animations are reduced when the system's animator duration
 * scale is 0 (developer options or accessibility "remove animations").
 */
public final class AnimationSettings {
	public static final AnimationSettings INSTANCE = new AnimationSettings();

	private AnimationSettings() {
	}

	public boolean isReduced() {
		App app = App.getInstance();
		if (app == null) {
			return false;
		}
		Context context = app.getContext();
		// A missing setting reads as 1, which is not reduced; only exactly 0 counts, so a 0.5
		// scale still animates.
		return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
	}
}
