package app.valrotix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import yo.valdero.core.PhotoSource;

/** A step of the photo editor: named, working on the editor's photo. */
public abstract class BaseFragment extends Fragment {
	protected String logTag;
	PhotoSource photoSource;

	protected BaseFragment(String name) {
		this.logTag = name;
	}

	public PhotoSource getPhotoSource() {
		return photoSource;
	}

	/** Shows the text in the section's first text view (one is added when there is none). */
	public void showHint(ViewGroup section, String text) {
		if (section == null) return;
		TextView hint = null;
		for (int i = 0; i < section.getChildCount() && hint == null; i++) {
			if (section.getChildAt(i) instanceof TextView) hint = (TextView) section.getChildAt(i);
		}
		if (hint == null) {
			hint = new TextView(section.getContext());
			section.addView(hint);
		}
		hint.setText(text);
		section.setVisibility(View.VISIBLE);
	}
}
