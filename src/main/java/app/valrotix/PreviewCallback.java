/*
 * An interface with no state; implementers get the step number as a plain int, unchecked here.
 */
package app.valrotix;

/** The editor's answer to a step: the steps are done, or which step (1 preview, 2 horizon, 3 crop) opens next. */
public interface PreviewCallback {
	void onFinish();

	void openStep(int step);
}
