/*
 * An ArrayAdapter that draws each ChoiceItem in the layout it is given. That layout must contain a
 * CheckedTextView with id title and a TextView with id subtitle, or the casts in getView fail.
 */
package yo.host.ui.landscape.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

import lib.android.ui.ChoiceItem;
import yo.app.R;

/**
 * The lines of a choice dialog: each item's title, checked when chosen, and its subtitle under it.
 */
class ChoiceAdapter extends ArrayAdapter<ChoiceItem> {
	private final int layout;

	ChoiceAdapter(Context context, int layout, List<ChoiceItem> items) {
		super(context, layout, items);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is. Every field below, visibility included, is set
		// again, so nothing carries over from the item it showed before.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		ChoiceItem item = getItem(position);
		CheckedTextView title = view.findViewById(R.id.title);
		title.setText(item.title);
		title.setChecked(item.checked);
		TextView subtitle = view.findViewById(R.id.subtitle);
		subtitle.setText(item.subtitle);
		// A null subtitle hides the line entirely, so the title alone takes up the row.
		subtitle.setVisibility(item.subtitle == null ? View.GONE : View.VISIBLE);
		return view;
	}
}
