/*
 * Base for the photo editor's steps. It reaches the hosting activity for its photo, settings and
 * callbacks, and falls back to defaults when the host is missing or of another type. It keeps the
 * section of the last shown hint, so a scroll can hide it or leaving the step can forget it. The
 * loading indicator is the host's view found by id. onDestroy runs onRelease before the fragment
 * is torn down.
 */
package app.valrotix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import yo.valdero.core.PhotoSource;

/** A step of the photo editor: named, working on the editor's photo, hosted by the EditorActivity. */
public abstract class BaseFragment extends Fragment {
	protected String logTag;
	PhotoSource photoSource;
	private ViewGroup hintSection;

	protected BaseFragment(String name) {
		this.logTag = name;
	}

	public PhotoSource getPhotoSource() {
		// While no photo is set on the fragment, the editor's photo is used; a photo set in the
		// field takes precedence.
		if (photoSource == null && getActivity() instanceof EditorActivity) {
			return ((EditorActivity) getActivity()).getSource();
		}
		return photoSource;
	}

	/** Shows the text in the section's first text view (one is added when there is none). */
	public void showHint(ViewGroup section, String text) {
		if (section == null) return;
		TextView hint = null;
		// Only direct children are searched, and the first text view found is used.
		for (int i = 0; i < section.getChildCount() && hint == null; i++) {
			if (section.getChildAt(i) instanceof TextView) hint = (TextView) section.getChildAt(i);
		}
		if (hint == null) {
			hint = new TextView(section.getContext());
			section.addView(hint);
		}
		hint.setText(text);
		section.setVisibility(View.VISIBLE);
		// Remembered so that onScrollStart can hide this section later.
		hintSection = section;
	}

	/** The editor, which opens the steps by number (1 preview, 2 pan and crop). */
	protected EditorActivity getNavigator() {
		return (EditorActivity) getActivity();
	}

	protected PreviewCallback getCallback() {
		return getActivity() instanceof PreviewCallback ? (PreviewCallback) getActivity() : null;
	}

	/** Where the photo comes from: the editor. */
	protected EditorActivity getDataSource() {
		return (EditorActivity) getActivity();
	}

	protected EditorSettings getSettings() {
		// Outside the editor, default settings made from a null bundle are returned, a new object
		// on each call.
		return getActivity() instanceof EditorActivity ? ((EditorActivity) getActivity()).getSettings() : new EditorSettings(null);
	}

	/** Leaves the step; done, the step's back tells the editor what comes next. */
	protected void close(boolean done) {
		if (done) {
			onBack();
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/** The editor's title and menu follow the step. */
	protected void initStage() {
		if (getActivity() == null) return;
		getActivity().setTitle(getTitle());
		getActivity().invalidateOptionsMenu();
	}

	/** The editor shows its progress while the step loads. */
	protected void prepareStageLoad() {
		setLoadingVisible(true);
	}

	protected void hideLoading() {
		setLoadingVisible(false);
	}

	private void setLoadingVisible(boolean visible) {
		// With no activity, or no such view, the call does nothing.
		View progress = getActivity() != null ? getActivity().findViewById(yo.app.R.id.editor_progress) : null;
		if (progress != null) progress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected boolean hasPhoto() {
		PhotoSource source = getPhotoSource();
		return source != null && !source.isDisposed();
	}

	/** The photo and what the sky needs of it (the mask, when the sky is wanted) are there. */
	protected boolean isPhotoReady() {
		PhotoSource source = getPhotoSource();
		// hasPhoto runs first, so source is never null when its mask is read; with the sky off,
		// the mask is not needed.
		return hasPhoto() && (source.mask != null || !isSkyEnabled());
	}

	protected boolean canCrop() {
		return hasPhoto();
	}

	protected boolean canExit() {
		return true;
	}

	public boolean canAccept() {
		return isPhotoReady();
	}

	/** True when the step took the back press itself. */
	public boolean handleBack() {
		return false;
	}

	/** The back press the step did not take: the step is left. */
	protected void onBack() {
		// Forgets the hint section, so a later scroll no longer hides it.
		hintSection = null;
	}

	/** Frees what the step holds, when it is destroyed. */
	public void onRelease() {
	}

	public boolean isSkyEnabled() {
		return true;
	}

	protected String getTitle() {
		return logTag;
	}

	/** The user swipes the photo: the hint over it goes. */
	protected void onScrollStart() {
		if (hintSection != null) hintSection.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// onRelease runs before the platform's own destroy.
		onRelease();
		super.onDestroy();
	}
}
