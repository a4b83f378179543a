/*
 * Lists every item of the "category" argument, not just the organizer's first eight, using the
 * organizer's static thumbnail view and one Thumbnails loader for all of them. A click calls
 * selectItem on this fragment's own CategoryItemsViewModel, which dispatches the item to whatever
 * subscribes to onItemSelected.
 */
package yo.host.ui.landscape.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.ui.base.BaseFragment;
import yo.app.R;
import yo.host.ui.landscape.LandscapeOrganizerFragment;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;

/**
 * All the landscapes of one category, over the organizer; a picked one goes to the organizer.
 */
public class LandscapeCategoriesFragment extends BaseFragment {
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.landscape_categories_fragment, container, false);
		CategoryViewItem category = requireArguments().getParcelable("category");
		// Scoped to this fragment by ViewModelProvider(this), so it survives recreation but not
		// the fragment's removal.
		CategoryItemsViewModel viewModel = new ViewModelProvider(this).get(CategoryItemsViewModel.class);
		((TextView) view.findViewById(R.id.category_title)).setText(category.title);
		LinearLayout items = view.findViewById(R.id.category_items);
		LandscapeOrganizerFragment.Thumbnails thumbnails = new LandscapeOrganizerFragment.Thumbnails(requireContext());
		for (int i = 0; i < category.items.size(); i++) {
			LandscapeItem item = category.items.get(i);
			// i is the position in the category, passed to the loader just as in the organizer's
			// rows.
			View itemView = LandscapeOrganizerFragment.createThumbnailView(requireContext(), i, item, thumbnails);
			itemView.setOnClickListener(v -> viewModel.selectItem(item));
			items.addView(itemView);
		}
		return view;
	}
}
