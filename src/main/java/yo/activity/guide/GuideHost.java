/*
 * A FIFO queue plus the guide being shown: startGuide queues a guide and shows it when idle, and a
 * guide's finish calls back onGuideFinish to move on.
 */
package yo.activity.guide;

import java.util.ArrayList;

import yo.activity.ActivityHost;

/**
 * Shows the fragment's guides one at a time: a guide started while another is up waits its turn.
 */
public class GuideHost {
	private final ActivityHost fragment;
	private final ArrayList<GuideTutorial> queue = new ArrayList<>();
	private GuideTutorial current;

	public GuideHost(ActivityHost fragment) {
		this.fragment = fragment;
	}

	public ActivityHost getFragment() {
		return fragment;
	}

	public void startGuide(GuideTutorial guide) {
		queue.add(guide);
		if (current == null) {
			showNext();
		}
	}

	void onGuideFinish(GuideTutorial guide) {
		// A finish from a guide that is not current, such as one already dropped by dispose,
		// changes nothing.
		if (current != guide) {
			return;
		}
		current = null;
		showNext();
	}

	private void showNext() {
		if (queue.isEmpty()) {
			return;
		}
		// Oldest first: if A is shown while B and then C are started, C appears only after B
		// finishes.
		current = queue.remove(0);
		current.show();
	}

	/** Drops the waiting guides and cancels the one shown (the fragment is going away). */
	public void dispose() {
		queue.clear();
		GuideTutorial guide = current;
		current = null;
		if (guide != null) {
			guide.cancel();
		}
	}

	/** The guide shown now, null when none is. */
	public GuideTutorial getActiveGuide() {
		return current;
	}
}
