/*
 * Each request registers its own launcher on the activity's result registry under a fresh key and
 * launches the intent. The callback unregisters that launcher and turns the result code into a
 * success flag for onResult listeners.
 */
package support.result;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import rs.lib.mp.event.Signal;

/**
 * Starts an activity for its result from a fragment and dispatches the result on onResult. With
 * the fragment gone or detached, a failed result is dispatched at once.
 */
public class ActivityResultController {
	public final Signal<ActivityResult> onResult = new Signal<>();
	/**
	 * Counts requests so each key is distinct: the same controller yields keys ending in #0, then
	 * #1, and so on.
	 */
	private int requestCount;

	public static final class ActivityResult {
		public final boolean success;
		public final Intent intent;

		public ActivityResult(boolean success, Intent intent) {
			this.success = success;
			this.intent = intent;
		}
	}

	public void startActivityForResult(Fragment fragment, Intent intent) {
		Activity activity = fragment != null ? fragment.getActivity() : null;
		if (activity == null) {
			onResult.dispatch(new ActivityResult(false, null));
			return;
		}
		// Registering by key without a lifecycle owner works at any lifecycle state, but leaves
		// unregistering to the callback below.
		ActivityResultRegistry registry = fragment.requireActivity().getActivityResultRegistry();
		String key = "ActivityResultController" + System.identityHashCode(this) + "#" + requestCount++;
		// One-element holder, so the callback can reach the launcher that register returns only
		// after the lambda exists.
		ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
		ActivityResultLauncher<Intent> started = registry.register(key, new ActivityResultContracts.StartActivityForResult(), result -> {
			launcher[0].unregister();
			// Only RESULT_OK counts as success; a cancel still passes on whatever data came back.
			onResult.dispatch(new ActivityResult(result.getResultCode() == Activity.RESULT_OK, result.getData()));
		});
		launcher[0] = started;
		started.launch(intent);
	}
}
