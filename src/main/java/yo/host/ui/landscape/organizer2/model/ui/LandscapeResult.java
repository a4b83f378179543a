/*
 * A mutable result whose getters map its flags to what the host must do: reload from reload, reset
 * from unlocked, recreate from modified, and the action from resultCode. writeTo copies the id,
 * modified, unlocked, returnToMenu and categoryId into intent extras. discovery, reload and
 * resultCode are not written.
 */
package yo.host.ui.landscape.organizer2.model.ui;

import android.content.Intent;

/**
 * What the organizer ends with: the landscape chosen (or none), how it was chosen, and what the
 * host has to do again.
 */
public class LandscapeResult {
	public String landscapeId;
	public String categoryId;
	public int resultCode;
	public boolean returnToMenu;
	public boolean modified;
	public boolean unlocked;
	public boolean discovery;
	public boolean reload;

	/** The host reloads the landscape: asked by the result. */
	public boolean getReloadRequired() {
		return reload;
	}

	/** Landscapes were unlocked: the organizer's locks are stale. */
	public boolean getResetRequired() {
		return unlocked;
	}

	/** A landscape was made or edited: the organizer's lists are stale. */
	public boolean getRecreateRequired() {
		return modified;
	}

	/** The result code: 11 is the unlock request. */
	public int getAction() {
		return resultCode;
	}

	/** The result as the host's intent extras. */
	public void writeTo(Intent intent) {
		intent.putExtra("selectedLandscapeId", landscapeId);
		intent.putExtra("extra_landscape_modified", modified);
		intent.putExtra("extra_landscape_unlocked", unlocked);
		intent.putExtra("extra_select_to_geo_location", returnToMenu);
		intent.putExtra("categoryId", categoryId);
	}
}
