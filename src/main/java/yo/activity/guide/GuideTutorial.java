/*
 * The shown flag makes finish and cancel act once per show; cancel skips the host, which has
 * already dropped the guide.
 */
package yo.activity.guide;

/**
 * A guide run by a GuideHost: onShow() puts it up, finish() ends it and lets the host show the next
 * one; a guide dropped by the host is cancelled (isCancelled) before onHide().
 */
public abstract class GuideTutorial {
	protected final GuideHost host;
	protected boolean isCancelled;
	private boolean shown;

	public GuideTutorial(GuideHost host) {
		this.host = host;
	}

	final void show() {
		shown = true;
		onShow();
	}

	protected abstract void onShow();

	protected void onHide() {
	}

	protected final void finish() {
		if (!shown) {
			return;
		}
		shown = false;
		onHide();
		host.onGuideFinish(this);
	}

	final void cancel() {
		if (!shown) {
			return;
		}
		// Set before onHide, so the subclass can tell a cancel from a normal finish.
		isCancelled = true;
		shown = false;
		onHide();
	}
}
