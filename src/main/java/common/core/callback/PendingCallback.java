/*
 * A one-method interface, so a lambda can take the returned Intent.
 */
package common.core.callback;

import android.content.Intent;

/**
 * Gets the result of a screen opened for it, as the result intent.
 */
public interface PendingCallback {
	void onResult(Intent intent);
}
