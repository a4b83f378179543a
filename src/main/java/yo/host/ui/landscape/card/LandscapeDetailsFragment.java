package yo.host.ui.landscape.card;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.ui.base.BaseFragment;
import rs.lib.mp.locale.LocaleManager;
import yo.app.R;
import yo.host.ui.landscape.LandscapeOrganizerFragment;
import yo.host.ui.landscape.viewitem.LandscapeItem;

/**
 * A landscape's card: its thumbnail and title, its likes and downloads from the server, and
 * "Select", which hands it to the organizer as the card's result (16).
 */
public class LandscapeDetailsFragment extends BaseFragment {
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.landscape_details_fragment, container, false);
		LandscapeItem item = requireArguments().getParcelable("item");
		FrameLayout thumbnail = view.findViewById(R.id.thumbnail);
		thumbnail.addView(LandscapeOrganizerFragment.createThumbnailView(requireContext(), 0, item, new LandscapeOrganizerFragment.Thumbnails(requireContext())));
		Button select = view.findViewById(R.id.select_button);
		select.setText(LocaleManager.translate("Select"));
		select.setOnClickListener(v -> select(item));
		yo.lib.model.server.ClientId.apply(requireContext());
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction().add(R.id.server_info_container, ServerInfoFragment.Companion.createInstance(item)).commitNow();
		}
		return view;
	}

	private void select(LandscapeItem item) {
		Intent data = new Intent();
		data.setData(Uri.parse(item.id));
		data.putExtra("item", item);
		data.putExtra("bindingPropItem", requireArguments().getInt("bindingPropItem"));
		getParentFragmentManager().popBackStack();
		for (Fragment f : getParentFragmentManager().getFragments()) {
			if (f instanceof LandscapeOrganizerFragment) {
				((LandscapeOrganizerFragment) f).getViewModel().onActivityResult(16, Activity.RESULT_OK, data);
			}
		}
	}
}
