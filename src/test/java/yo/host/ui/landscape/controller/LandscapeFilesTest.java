package yo.host.ui.landscape.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.main.AppRun;
import yo.app.R;
import yo.host.ui.landscape.LandscapeManager;
import yo.host.ui.landscape.LandscapeOrganizerFragment;
import yo.host.ui.landscape.OrganizerTest;
import yo.host.ui.landscape.card.LandscapeDetailsFragment;
import yo.host.ui.landscape.organizer2.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.organizer2.model.ui.SelectionEvent;
import yo.host.ui.landscape.organizer2.state.ErrorMessage;
import yo.host.ui.landscape.source.AuthorLandscapeRepository;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.valdero.core.LandscapeDirectory;

@RunWith(RobolectricTestRunner.class)
public class LandscapeFilesTest {
	/** The documents the user picks: a name a uri. */
	public static class PickedFiles extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, "mime_type"});
			cursor.addRow(new Object[]{uri.getLastPathSegment(), "text/plain"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "text/plain";
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Opens the cache-directory file named by the URI's last segment read-only; a missing
			// file throws FileNotFoundException.
			return android.os.ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@ClassRule
	public static final TestRule server = AppRun.server();

	@Before
	public void providers() {
		// The system installs the manifest's content providers; Robolectric leaves them out.
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "yo.app.com.squareup.picasso");
		Robolectric.setupContentProvider(PickedFiles.class, "picked");
	}

	// The loader's executor outlives a test: the Host's work on it finishes in this test, not in the next.
	@org.junit.After
	public void drain() throws Exception {
		// Queues a countdown on the shared executor, waits up to ten seconds for it to run, then
		// idles the main looper so callbacks posted by that work run as well.
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		rs.lib.mp.loader.TaskExecutor.Companion.getInstance().getExecutor().execute(done::countDown);
		done.await(10, java.util.concurrent.TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPickedFileThatIsNeitherALandscapeNorAPhotoIsAnError() {
		LandscapeOrganizerViewModel vm = new LandscapeOrganizerViewModel(RuntimeEnvironment.getApplication());
		List<ErrorMessage> messages = new ArrayList<>();
		vm.getMessageLive().observeForever(messages::add);
		// notes.txt is served with a .txt name and text/plain type, so the view model must post
		// exactly one message of type 0 whose text mentions .yla.
		vm.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/notes.txt")));
		assertEquals(1, messages.size());
		assertEquals(0, messages.get(0).type);
		assertTrue(messages.get(0).text.contains(".yla"));
		// a cancelled pick says nothing
		vm.onActivityResult(4, Activity.RESULT_CANCELED, null);
		assertEquals(1, messages.size());
	}

	/**
	 * Writes a zip at dir/name with a single landscape.ywlj entry holding a picture manifest named
	 * Mine, 160 by 120. Try-with-resources closes the stream, so the zip directory is written
	 * before anyone reads the file.
	 */
	public static File landscapeFile(File dir, String name) throws Exception {
		File file = new File(dir, name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("landscape.ywlj"));
			zip.write("{\"name\":\"Mine\",\"type\":\"picture\",\"width\":160,\"height\":120}".getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	@Test
	public void aManifestWhosePortraitHasNoSizeParsesWithoutThePortraitInfo() {
		LandscapeManifest manifest = new LandscapeManifest();
		// The portrait entry has a pivot but no size, so getInfo(1) gives null; the landscape
		// entry's size sits under undisclosedSize and yields getInfo(2) with width 160.
		manifest.parseJson("{\"name\":\"Mine\",\"type\":\"picture\",\"portrait\":{\"pivot\":{\"x\":80,\"y\":60}},\"landscape\":{\"pivot\":{\"x\":80,\"y\":60},\"undisclosedSize\":{\"width\":160,\"height\":120}}}");
		assertEquals("Mine", manifest.getName());
		assertNull(manifest.getInfo(1));
		assertEquals(160f, manifest.getInfo(2).getSize().width, 0f);
	}

	@Test
	public void deletingAnOwnLandscapeRemovesItsFileAndItsEntry() throws Exception {
		// The file is written into directory 1 of LandscapeDirectory, where
		// AuthorLandscapeRepository must find exactly one removable item titled from the manifest
		// name.
		File dir = new File(new LandscapeDirectory(RuntimeEnvironment.getApplication()).getDirectory(1));
		File file = landscapeFile(dir, "mine.yla");
		AuthorLandscapeRepository repository = new AuthorLandscapeRepository(RuntimeEnvironment.getApplication());
		repository.setSelection(new LandscapeManager());
		List<LandscapeItem> items = repository.loadLandscapes();
		assertEquals(1, items.size());
		LandscapeItem item = items.get(0);
		assertEquals("Mine", item.title);
		assertTrue(item.isRemovable);
		// The controller reaches the item through this map keyed by category id, and the test
		// checks that the delete empties that category's items.
		CategoryViewItem author = new CategoryViewItem("author", "My landscapes");
		author.items = new ArrayList<>(items);
		Map<String, CategoryViewItem> map = new HashMap<>();
		map.put("author", author);

		ActionModeController controller = new ActionModeController();
		controller.setItemMap(map);
		controller.setLandscape(new LandscapeManager());
		controller.setProgressLiveData(new MutableLiveData<>());
		List<SelectionEvent> events = new ArrayList<>();
		controller.selectionEvents.add(events::add);
		// Deletion finishes asynchronously after confirmDelete, hence the polling loop below.
		controller.startActionMode(0, item);
		assertTrue(controller.getActionModeState().getValue().active);
		controller.confirmDelete();
		// Polls up to 500 times at 5 ms, about 2.5 seconds, idling the looper each time so
		// main-thread callbacks can apply the removal, and stops as soon as the category is empty.
		for (int i = 0; i < 500 && !author.items.isEmpty(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(file.exists());
		assertTrue(author.items.isEmpty());
		// The last selection event must report removed, and the action mode must have ended.
		assertTrue(events.get(events.size() - 1).removed);
		assertFalse(controller.getActionModeState().getValue().active);
	}

	@Test
	public void sharingAnOwnLandscapeSendsItsFileThroughTheFileProvider() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The FileProvider is created from the manifest's provider info with GET_META_DATA so that
		// its configured paths are loaded; the share URI is resolved through them.
		Robolectric.buildContentProvider(androidx.core.content.FileProvider.class).create(app.getPackageManager().getProviderInfo(
				new android.content.ComponentName(app, androidx.core.content.FileProvider.class), android.content.pm.PackageManager.GET_META_DATA));
		File file = landscapeFile(new File(new LandscapeDirectory(RuntimeEnvironment.getApplication()).getDirectory(1)), "mine.yla");
		AuthorLandscapeRepository repository = new AuthorLandscapeRepository(RuntimeEnvironment.getApplication());
		repository.setSelection(new LandscapeManager());
		LandscapeItem item = repository.loadLandscapes().get(0);
		ActionModeController controller = new ActionModeController();
		controller.setProgressLiveData(new MutableLiveData<>());
		MutableLiveData<yo.host.ui.landscape.organizer2.state.ActivityRequest> requests = new MutableLiveData<>();
		controller.setUiCommandLiveData(requests);
		controller.setItemMap(new HashMap<>());
		controller.startActionMode(0, item);
		// Sharing must post an ActivityRequest with code 6 to the UI-command LiveData; ShareHelper
		// turns its args into a chooser wrapping an ACTION_SEND intent.
		controller.actionModeListener.onShareItemClick();
		assertEquals(6, requests.getValue().requestCode);
		Intent chooser = yo.host.ui.landscape.organizer.ShareHelper.createShareIntent(requests.getValue().args);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI must use the app's FileProvider authority, and reading it back must
		// return the file's full length.
		assertEquals("yo.app.fileprovider", stream.getAuthority());
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
			assertEquals(file.length(), in.readAllBytes().length);
		}
	}

	/**
	 * Returns the first child fragment of the main fragment that is an instance of type, or null.
	 */
	private static <T> T fragment(AppRun run, Class<T> type) {
		for (androidx.fragment.app.Fragment f : run.fragment.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		return null;
	}

	/** Its tile in "My landscapes" (the last: Live landscapes' Default shows the location's landscape too). */
	private static View tile(AppRun run, String id) {
		LandscapeOrganizerFragment organizer = fragment(run, LandscapeOrganizerFragment.class);
		// Returns null while the organizer is missing or hidden, which lets runUntil wait for the
		// organizer both to open and to close.
		if (organizer == null || !organizer.isVisible()) return null;
		List<View> found = OrganizerTest.withTag(organizer.requireView(), id, new ArrayList<>());
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	@Test
	public void theSelectedOwnLandscapesTileLongPressesIntoShareAndDeleteAndTheDialogNamesIt() throws Exception {
		AppRun run = AppRun.start(320, 470);
		shadowOf(run.activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// An own file's landscape id is the file: URL of its absolute path.
		String id = "file://" + landscapeFile(new File(new LandscapeDirectory(run.activity).getDirectory(1)), "mine.yla").getAbsolutePath();
		// picked in "My landscapes": its card's Select
		assertTrue(shadowOf(run.activity).clickMenuItem(R.id.landscape_organizer_menu));
		run.runUntil(() -> tile(run, id) != null);
		assertTrue(tile(run, id).performClick());
		run.runUntil(() -> fragment(run, LandscapeDetailsFragment.class) != null && fragment(run, LandscapeDetailsFragment.class).getView() != null);
		assertTrue(fragment(run, LandscapeDetailsFragment.class).requireView().findViewById(R.id.select_button).performClick());
		// A null tile means the organizer has closed after Select.
		run.runUntil(() -> tile(run, id) == null);
		assertEquals(id, yo.lib.model.location.LocationInfoCollection.geti().get(run.app.getModel().getLocation().getResolvedId()).getLandscapeId());

		// the organizer reopened: the tile long-presses into the action mode, share and delete
		assertTrue(shadowOf(run.activity).clickMenuItem(R.id.landscape_organizer_menu));
		// performLongClick sits inside the condition, so the long press is retried until a tile
		// exists and handles it.
		run.runUntil(() -> tile(run, id) != null && tile(run, id).performLongClick());
		LandscapeOrganizerViewModel vm = fragment(run, LandscapeOrganizerFragment.class).getViewModel();
		yo.host.ui.landscape.organizer2.state.ActionModeState state = vm.getActionModeState().getValue();
		assertTrue(state != null && state.active);
		assertTrue(state.menuState.shareVisible && state.menuState.deleteVisible);
		// Delete is triggered through the action-mode listener; the confirmation dialog must quote
		// the manifest name.
		vm.getActionModeController().actionModeListener.onDeleteItemClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("Delete landscape \"Mine\"?", message.getText().toString());
	}
}
