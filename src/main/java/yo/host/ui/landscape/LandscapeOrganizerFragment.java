/*
 * Builds the organizer screen from its layout and drives it from LandscapeOrganizerViewModel. The
 * view model takes the arguments and saved state, and its live data and signals trigger redraws of
 * the category rows, toasts, dialogs, permission requests and started activities. Clicks on
 * thumbnails, buttons and dialogs go back to the view model or to its choice and action-mode
 * controllers. Activity and permission results come back through the fragment's callbacks and are
 * handed to the view model. A Thumbnails loader owned by the fragment fills the pictures and is
 * stopped when the view is destroyed.
 */
package yo.host.ui.landscape;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;


import java.util.List;

import app.ui.base.BaseFragment;
import base.core.geom.Size;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.LocaleManager;
import yo.app.R;
import yo.host.ui.landscape.actionmode.ActionModeStateUiController;
import yo.host.ui.landscape.controller.LandscapeChoiceController;
import yo.host.ui.landscape.dialog.ChoiceDialogBuilder;
import yo.host.ui.landscape.dialog.UnlockLandscapeDialog;
import yo.host.ui.landscape.organizer.LandscapeThumbnailLoader;
import yo.host.ui.landscape.organizer.view.ThumbnailView;
import yo.host.ui.landscape.organizer2.state.DialogState;
import yo.host.ui.landscape.organizer2.state.PermissionRequest;
import yo.host.ui.landscape.organizer2.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.organizer2.model.LockedChoiceState;
import yo.host.ui.landscape.organizer2.state.ActivityRequest;
import yo.host.ui.landscape.organizer2.state.ChoiceState;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;

/**
 * The landscape organizer: the categories of landscapes, each a row of thumbnails, over the main
 * screen. Its view model does the work; the host's organizer controller gets its result.
 */
public class LandscapeOrganizerFragment extends BaseFragment {
	/** How many landscapes a row shows before its "More" button. */
	private static final int ROW_SIZE = 8;

	/**
	 * Dispatched from onViewCreated with this fragment, after createContentView has set up the
	 * view model, so listeners can already call getViewModel.
	 */
	public final Signal<Fragment> onReady = new Signal<>();
	private LandscapeOrganizerViewModel viewModel;
	/**
	 * Holds the category rows; showCategories removes and rebuilds all of its children on every
	 * call.
	 */
	private LinearLayout categoriesView;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.landscape_organizer_fragment, container, false);
		categoriesView = view.findViewById(R.id.organizer_categories);
		// The loader must exist before any row is drawn, since createItemView passes it to every
		// thumbnail. Each finished load redraws all the rows.
		thumbnails = new Thumbnails(requireContext());
		thumbnails.loadedEvent.add(e -> showCategories());
		viewModel = new ViewModelProvider(this).get(LandscapeOrganizerViewModel.class);
		// This call must come before the observers and refreshItems below, so the view model
		// already has the arguments and any saved state. requireArguments throws when the fragment
		// was given no arguments.
		viewModel.onViewCreated(requireArguments(), savedInstanceState);
		// A categories change, an item change and an item event all lead to the same full rebuild
		// in showCategories.
		viewModel.getCategoriesLive().observe(this, categories -> showCategories());
		viewModel.getItemChangedLive().observe(this, event -> showCategories());
		// itemEvents is a plain signal on a view model that outlives the view. Old listeners are
		// removed first, so a recreated view does not leave the earlier view's listener attached
		// next to the new one.
		viewModel.itemEvents.removeAll();
		viewModel.itemEvents.add(event -> showCategories());
		viewModel.getActionLive().observe(this, this::startRequest);
		viewModel.getMessageLive().observe(this, message -> {
			// A null message shows no toast.
			if (message != null) Toast.makeText(requireContext(), message.text, Toast.LENGTH_LONG).show();
		});
		viewModel.getLandscapeDialogLive().observe(this, this::showLandscapeDialog);
		viewModel.getDialogLive().observe(this, this::showDeleteDialog);
		viewModel.getPermissionRequestLive().observe(this, this::requestPermission);
		// The cast throws unless the activity is an AppCompatActivity. Menu picks go to the view
		// model's action mode controller, and its state changes switch the bar on or off.
		actionModeUi = new ActionModeStateUiController((AppCompatActivity) requireActivity());
		actionModeUi.setListener(viewModel.getActionModeController().actionModeListener);
		viewModel.getActionModeState().onChange.add(state -> actionModeUi.onActionModeStateChanged(state));
		((Button) view.findViewById(R.id.organizer_open_file)).setText(LocaleManager.translate("Open file"));
		view.findViewById(R.id.organizer_open_file).setOnClickListener(v -> viewModel.onHelpClick());
		((Button) view.findViewById(R.id.organizer_browse)).setText(LocaleManager.translate("Photo"));
		view.findViewById(R.id.organizer_browse).setOnClickListener(v -> viewModel.onDiscoveryBrowseClick());
		((Button) view.findViewById(R.id.organizer_camera)).setText(LocaleManager.translate("Camera"));
		view.findViewById(R.id.organizer_camera).setOnClickListener(v -> viewModel.onDiscoveryCameraClick());
		// The choice controller's state drives the location choice dialog in showChoice.
		viewModel.getChoiceController().stateSignal.onChange.add(this::showChoice);
		// Runs once everything is wired, so the first items the view model produces reach the
		// observers above.
		viewModel.refreshItems();
		return view;
	}

	/**
	 * The choice dialog currently shown, kept so that a new state can close it first.
	 */
	private AlertDialog choiceDialog;

	/** Where the landscape goes (this location, or everywhere), asked when the organizer opened from a location's menu. */
	private void showChoice(ChoiceState state) {
		if (choiceDialog != null) {
			// The dismiss listener is cleared before dismissing, so closing the old dialog here
			// runs none set on it.
			choiceDialog.setOnDismissListener(null);
			choiceDialog.dismiss();
			choiceDialog = null;
		}
		// A null or hidden state only closes any open dialog.
		if (state == null || !state.visible) return;
		LandscapeChoiceController prefs = viewModel.getChoiceController();
		ChoiceDialogBuilder builder = new ChoiceDialogBuilder();
		builder.title = prefs.title;
		builder.items = state.items;
		builder.selectedIndex = state.selectedIndex;
		// An OK button appears only when the state needs confirmation. Picks, OK and cancel all go
		// to the choice controller.
		builder.showOkButton = state.needsConfirmation;
		builder.choiceSignal.add(index -> prefs.choose(index));
		builder.okSignal.add(e -> prefs.confirmSelection());
		builder.cancelSignal.add(e -> prefs.cancel());
		choiceDialog = builder.createDialog(requireActivity());
		choiceDialog.show();
	}

	private ActionModeStateUiController actionModeUi;
	/**
	 * The one permission request awaiting its answer; a newer request replaces it.
	 */
	private PermissionRequest pendingPermission;

	/** Asks for the permission the view model needs, with its message; the answer goes to the request's listener. */
	private void requestPermission(PermissionRequest request) {
		if (request == null) return;
		pendingPermission = request;
		// The request's message is shown as a toast just before the system permission prompt
		// appears.
		Toast.makeText(requireContext(), request.message, Toast.LENGTH_LONG).show();
		requestPermissions(new String[]{request.permission}, request.requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionRequest request = pendingPermission;
		// Answers are ignored when no request is pending or when the request code differs. The
		// pending request is cleared before its listeners run.
		if (request == null || request.requestCode != requestCode) return;
		pendingPermission = null;
		// The listener and the callback, each when set, get the raw grant results.
		if (request.listener != null) request.listener.onResult(grantResults);
		if (request.callback != null) request.callback.onResult(grantResults);
		// Only the first result is checked, since each request asks for one permission. When it is
		// granted, the view model migrates or reloads the user's landscapes.
		if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
			viewModel.migrateOrReloadUserItems();
		}
	}

	/** Deleting the selected landscapes asks first. */
	private void showDeleteDialog(ChoiceState state) {
		// Only a visible DialogState opens this dialog. Cancel just closes it, and Delete calls
		// confirmDelete on the action mode controller.
		if (!(state instanceof DialogState) || !state.visible) return;
		new AlertDialog.Builder(requireContext())
			.setMessage(((DialogState) state).message)
			.setPositiveButton(LocaleManager.translate("Delete"), (d, which) -> viewModel.getActionModeController().confirmDelete())
			.setNegativeButton(LocaleManager.translate("Cancel"), null)
			.show();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after createContentView has built the view and the view model.
		onReady.dispatch(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// viewModel is null when no view was ever made, hence the guard here and in the other
		// lifecycle callbacks. The view model writes into outState.
		if (viewModel != null) viewModel.restoreLocationState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (viewModel != null) viewModel.onFragmentResumed();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (viewModel == null) return;
		if (hidden) {
			// Hiding and showing the fragment are passed on to the view model as separate calls.
			viewModel.onHideFragment();
		} else {
			viewModel.onShowFragment();
		}
	}

	private Thumbnails thumbnails;

	@Override
	public void onDestroyView() {
		// The loader is stopped and the view model told before super runs, while the views still
		// exist.
		if (thumbnails != null) thumbnails.stop(true);
		if (viewModel != null) viewModel.onDestroyFragment();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of the activities started by startRequest, and code 16 sent straight from the
		// card, all go to the view model with their request code.
		viewModel.onActivityResult(requestCode, resultCode, data);
	}

	/** Back goes to the view model first (it closes the organizer when nothing else is open). */
	public boolean onBackPressed() {
		return viewModel.onBackPressed();
	}

	public LandscapeOrganizerViewModel getViewModel() {
		return viewModel;
	}

	/** One row a category: its title, its first landscapes and a "More" button when it has more. */
	private void showCategories() {
		// Reads the current list from the live data rather than from a passed value, so every
		// trigger, including thumbnail loads, draws the latest list. Before the view or the list
		// exists it does nothing.
		List<CategoryViewItem> categories = viewModel.getCategoriesLive().getValue();
		if (categoriesView == null || categories == null) return;
		categoriesView.removeAllViews();
		for (CategoryViewItem category : categories) {
			// A category without items gets neither a header nor a row.
			if (category.items == null || category.items.isEmpty()) continue;
			LinearLayout header = new LinearLayout(requireContext());
			TextView title = new TextView(requireContext());
			title.setText(category.title);
			header.addView(title);
			// With ROW_SIZE 8, a category of 12 items shows 8 thumbnails and a More button that
			// hands the whole category to the view model. A category of exactly 8 items shows no
			// button.
			if (category.items.size() > ROW_SIZE) {
				Button more = new Button(requireContext());
				more.setText(LocaleManager.translate("More"));
				more.setOnClickListener(v -> viewModel.onMoreClick(category));
				header.addView(more);
			}
			// The header carries the category id as its tag, and each item view carries its item
			// id.
			header.setTag(category.id);
			categoriesView.addView(header);
			LinearLayout row = new LinearLayout(requireContext());
			// The position passed on is the index within the category, 0 to 7, which the click
			// handlers and the loader receive.
			for (int i = 0; i < category.items.size() && i < ROW_SIZE; i++) {
				row.addView(createItemView(i, category.items.get(i)));
			}
			HorizontalScrollView scroll = new HorizontalScrollView(requireContext());
			scroll.addView(row);
			categoriesView.addView(scroll);
		}
	}

	private View createItemView(int position, LandscapeItem item) {
		View view = createThumbnailView(requireContext(), position, item, thumbnails);
		// A click and a long click both go to the view model with the item's position in its
		// category. The long click's boolean result decides whether the press counts as handled.
		view.setOnClickListener(v -> viewModel.onItemClick(position, item));
		view.setOnLongClickListener(v -> viewModel.tryOpenItem(position, item));
		return view;
	}

	/** A landscape's thumbnail (by the organizer's thumbnail loader) over its title. */
	public static View createThumbnailView(android.content.Context context, int position, LandscapeItem item, Thumbnails thumbnails) {
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		// The same dimension sizes this image and the loader's target in Thumbnails, so loaded
		// pictures match the view. This method is static and shared by the card and category
		// screens.
		int size = context.getResources().getDimensionPixelSize(R.dimen.organizer_horizontal_list_item_size);
		ThumbnailView image = new ThumbnailView(context);
		image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		// An item without a thumbnail URL gets an empty image, and the loader is never called for
		// it.
		if (item.thumbnailUrl != null) {
			thumbnails.load(position, item, image);
		}
		view.addView(image);
		TextView title = new TextView(context);
		title.setText(item.title);
		view.addView(title);
		view.setTag(item.id);
		// isSelected and selected are separate item flags, mapped to the view's selected and
		// activated states.
		view.setSelected(item.isSelected);
		view.setActivated(item.selected);
		return view;
	}

	/** The organizer's thumbnails: downloaded, or made from a landscape file, square at the list's item size. */
	public static class Thumbnails extends LandscapeThumbnailLoader {
		public Thumbnails(android.content.Context context) {
			super(context);
			// The square target size is read from the same dimension as the thumbnail views.
			float size = context.getResources().getDimensionPixelSize(R.dimen.organizer_horizontal_list_item_size);
			setSize(new Size(size, size));
		}

		public void load(int position, LandscapeItem item, ThumbnailView view) {
			loadThumbnail(position, item, view);
		}
	}

	/** Starts what the view model asks for; its answer comes back through onActivityResult. */
	private void startRequest(ActivityRequest request) {
		// A null request is ignored.
		if (request == null) return;
		Intent intent;
		// Codes 3 and 4 open a document picker, 3 for images only and 4 for any type. 2 captures a
		// photo into the request's uri, 6 shares, 10 views the uri, and 11 to 13 pick a document
		// tree. Any other code starts nothing here.
		switch (request.requestCode) {
			case 3:
			case 4:
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(request.requestCode == 3 ? "image/*" : "*/*");
				break;
			case 2:
				intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, request.uri);
				break;
			case 6:
				intent = yo.host.ui.landscape.organizer.ShareHelper.createShareIntent(request.args);
				break;
			case 10:
				intent = new Intent(Intent.ACTION_VIEW, request.uri);
				break;
			case 7:
			case 8:
			case 9:
				// The photo landscape editor: a picked photo (9) or an own landscape (7, 8) by its id.
				intent = new Intent(requireContext(), app.valrotix.EditorActivity.class);
				intent.setData(request.uri);
				if (request.args != null) intent.putExtras(request.args);
				break;
			case 11:
			case 12:
			case 13:
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				// The tree picker takes the request's extras, not its args.
				if (request.extras != null) intent.putExtras(request.extras);
				break;
			default:
				// The card (16) is opened by the host's organizer controller.
				return;
		}
		// The request code given here is the one onActivityResult hands back to the view model.
		// When no app handles the intent, an error toast is shown instead.
		try {
			startActivityForResult(intent, request.requestCode);
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(requireContext(), LocaleManager.translate("Error"), Toast.LENGTH_LONG).show();
		}
	}

	/** A locked landscape shows the unlock dialog. */
	private void showLandscapeDialog(ChoiceState state) {
		// Only a visible LockedChoiceState opens the unlock dialog, for that state's landscape id.
		if (!(state instanceof LockedChoiceState) || !state.visible) return;
		UnlockLandscapeDialog dialog = new UnlockLandscapeDialog(requireActivity());
		dialog.createDialog(((LockedChoiceState) state).landscapeId).show();
	}
}
