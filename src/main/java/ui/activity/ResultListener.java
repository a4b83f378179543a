/*
 * Callback for permission grant results, one int per requested permission.
 */
package ui.activity;

/** Receives the results of a permission request, one a permission; empty when it was interrupted. */
public interface ResultListener {
	void onResult(int[] grantResults);
}
