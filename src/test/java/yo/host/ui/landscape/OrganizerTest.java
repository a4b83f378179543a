/*
 * Runs the whole app under Robolectric with native graphics and drives the landscape organizer as
 * a user would. It opens the organizer from the menu, finds landscape tiles by their view tags,
 * clicks them and waits for the main app to load the chosen landscape. Each test calls start,
 * which launches AppRun at 320 by 470, then usually openOrganizer. The AppRun.server class rule
 * applies once for the whole class, so showcase data, counters and photo landscapes can be
 * fetched. runUntil polls conditions because loading crosses threads and the looper.
 */
package yo.host.ui.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.SceneRenderer;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.app.R;
import yo.host.ui.landscape.organizer2.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrganizerTest {
	/**
	 * These fields are set by start and read by the helpers, so every test must call start before
	 * using any helper.
	 */
	private AppRun run;
	private SceneRenderer renderer;
	private MainActivity activity;
	private MainFragment fragment;

	@ClassRule
	public static final TestRule server = AppRun.server();

	/**
	 * The provider is registered before AppRun.start so that it exists once the app's activity
	 * comes up.
	 */
	private MainApp start() throws InterruptedException {
		// The system installs the manifest's content providers; Robolectric leaves them out.
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "yo.app.com.squareup.picasso");
		run = AppRun.start(320, 470);
		activity = run.activity;
		fragment = run.fragment;
		renderer = run.renderer;
		return run.app;
	}

	/**
	 * The menu click only schedules the fragment, so runUntil waits until it is found and visible;
	 * the assertion fails if the menu item was not handled.
	 */
	private LandscapeOrganizerFragment openOrganizer() throws InterruptedException {
		assertTrue(shadowOf(activity).clickMenuItem(R.id.landscape_organizer_menu));
		run.runUntil(() -> organizer() != null && organizer().isVisible());
		return organizer();
	}

	private LandscapeOrganizerFragment organizer() {
		// Null until the organizer is committed into landscape_organizer_container in the main
		// fragment's child manager.
		return (LandscapeOrganizerFragment) fragment.getChildFragmentManager().findFragmentById(R.id.landscape_organizer_container);
	}

	/**
	 * Scans the current categories LiveData value by id and returns null while that category is
	 * not loaded; it expects the value itself to be non-null once the organizer is open.
	 */
	private static CategoryViewItem category(LandscapeOrganizerViewModel vm, String id) {
		for (CategoryViewItem c : vm.getCategoriesLive().getValue()) {
			if (c.id.equals(id)) return c;
		}
		return null;
	}

	/**
	 * Depth-first walk that appends every view whose tag equals tag to found, in tree order, and
	 * returns that same list. A landscape shown in two rows yields two entries, and callers pick
	 * one by index.
	 */
	public static List<View> withTag(View view, Object tag, List<View> found) {
		if (tag.equals(view.getTag())) found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) withTag(((ViewGroup) view).getChildAt(i), tag, found);
		}
		return found;
	}

	@Test
	public void theOrganizerListsNativeAndShowcaseLandscapesAndTheSelectedOneLoads() throws Exception {
		MainApp app = start();
		LandscapeOrganizerFragment organizer = openOrganizer();
		LandscapeOrganizerViewModel vm = organizer.getViewModel();
		// Waiting for the server's showcase group "1" means the asynchronous category load has
		// finished before any category is counted.
		run.runUntil(() -> category(vm, "1") != null);
		CategoryViewItem nativeCategory = category(vm, "native");
		assertNotNull(nativeCategory);
		assertTrue(nativeCategory.items.size() > 5);
		CategoryViewItem group = category(vm, "1");
		assertNotNull("showcase group", group);
		assertEquals(4, group.items.size());
		assertEquals("Landscape 101", group.items.get(0).title);
		// The GL surface stays hidden while the organizer covers the screen and must be visible
		// again once a landscape is chosen.
		assertEquals(View.INVISIBLE, app.getSurfaceView().getVisibility());

		// Clicking a native tile selects the landscape directly, with no details card in between.
		View valley = withTag(organizer.requireView(), "com.yowindow.valley", new ArrayList<>()).get(0);
		assertTrue(valley.performClick());
		run.runUntil(() -> "com.yowindow.valley".equals(app.getLandscapeId()));
		assertEquals("com.yowindow.valley", app.getLandscapeId());
		// Both the app's landscape id and the stage's loaded landscape info must switch, showing
		// that the click changed the selection and that the stage actually loaded it.
		assertEquals("com.yowindow.valley", app.getStageController().getStage().getLandscape().landscapeInfo.getId());
		assertFalse(organizer.isVisible());
		assertEquals(View.VISIBLE, app.getSurfaceView().getVisibility());
		// the wait screen closes and the inspector takes a tap again
		run.runUntil(() -> !app.getViewController().getHost().getStage().isVisible());
		// The centre of the inspector panel is converted from local to screen coordinates and
		// tapped there; the folder must leave its primary state, which shows that input reaches
		// the GL stage again.
		app.moment.view.MomentSwitcher folder = app.getView().screen.getInspectorFolderController().getFolder();
		rs.lib.gl.view.RsControl panel = (rs.lib.gl.view.RsControl) folder.getPanel();
		rs.lib.mp.pixi.Point p = panel.localToGlobal(new rs.lib.mp.pixi.Point(panel.getWidth() / 2, panel.getHeight() / 2), new rs.lib.mp.pixi.Point());
		run.tap(p.getX(), p.getY());
		run.runUntil(() -> !folder.isPrimaryActive());
		assertFalse(folder.isPrimaryActive());
	}

	@Test
	public void aLandscapePickedOnACategorysMoreScreenLoadsAndTheOrganizerCloses() throws Exception {
		MainApp app = start();
		LandscapeOrganizerFragment organizer = openOrganizer();
		// Live landscapes' row shows 8: Pagoda is reached through the header's "More"
		assertTrue(withTag(organizer.requireView(), "com.yowindow.oriental", new ArrayList<>()).isEmpty());
		// Child 1 of the view tagged "native" is clicked, and it opens
		// landscape_categories_fragment with the whole category.
		assertTrue(((ViewGroup) withTag(organizer.requireView(), "native", new ArrayList<>()).get(0)).getChildAt(1).performClick());
		run.runUntil(() -> organizer.getChildFragmentManager().findFragmentById(R.id.landscape_categories_fragment) != null);
		View more = organizer.getChildFragmentManager().findFragmentById(R.id.landscape_categories_fragment).requireView();
		assertTrue(withTag(more, "com.yowindow.oriental", new ArrayList<>()).get(0).performClick());
		// This landscape loads as a BridgeLandscape, so the wait checks the stage's landscape
		// class rather than an id.
		run.runUntil(() -> app.getStageController().getStage().getLandscape() instanceof app.landscape.bridge.BridgeLandscape);
		assertTrue(app.getStageController().getStage().getLandscape() instanceof app.landscape.bridge.BridgeLandscape);
		assertFalse(organizer.isVisible());
	}

	@Test
	public void theCardShowsTheServersCountersALikeGoesRoundTripAndSelectLoadsThePhotoLandscape() throws Exception {
		MainApp app = start();
		LandscapeOrganizerViewModel vm = openOrganizer().getViewModel();
		run.runUntil(() -> category(vm, "1") != null);
		// A showcase tile opens a details card instead of selecting the landscape right away.
		LandscapeItem item = category(vm, "1").items.get(0);
		assertTrue(withTag(organizer().requireView(), item.id, new ArrayList<>()).get(0).performClick());
		run.runUntil(() -> card() != null && card().getView() != null);
		View card = card().requireView();
		android.widget.TextView likes = card.findViewById(R.id.like_count);
		// Expected like count for showcase id 101: the absolute value of the hash of the string
		// "101", modulo 500, so always between 0 and 499; the card must show exactly this once it
		// has loaded.
		int base = Math.abs("101".hashCode()) % 500;
		run.runUntil(() -> likes.getText().length() > 0);
		assertEquals(Integer.toString(base), likes.getText().toString());
		android.widget.TextView downloads = card.findViewById(R.id.downloads_count);
		android.widget.ToggleButton like = card.findViewById(R.id.like_button);
		// Checking the toggle must raise the displayed count by one, and unchecking it must bring
		// the count back to base.
		like.setChecked(true);
		run.runUntil(() -> likes.getText().toString().equals(Integer.toString(base + 1)));
		assertEquals(Integer.toString(base + 1), likes.getText().toString());
		// Before toggling again, and before pressing Select, the test waits for the like button to
		// become clickable again.
		run.runUntil(() -> like.isClickable());
		like.setChecked(false);
		run.runUntil(() -> likes.getText().toString().equals(Integer.toString(base)));
		assertEquals(Integer.toString(base), likes.getText().toString());

		// Select: the main screen downloads the photo landscape from the server and shows it
		run.runUntil(() -> like.isClickable());
		assertTrue(card.findViewById(R.id.select_button).performClick());
		run.runUntil(() -> item.id.equals(app.getLandscapeId()));
		assertEquals(item.id, app.getLandscapeId());
		// A landscape selected from the server must load as a PhotoLandscape2.
		assertTrue(app.getStageController().getStage().getLandscape() instanceof yo.lib.gl.stage.landscape.photo.PhotoLandscape2);
	}

	/**
	 * Returns the first LandscapeDetailsFragment among the main fragment's children, or null while
	 * no card is open.
	 */
	private yo.host.ui.landscape.card.LandscapeDetailsFragment card() {
		for (androidx.fragment.app.Fragment f : fragment.getChildFragmentManager().getFragments()) {
			if (f instanceof yo.host.ui.landscape.card.LandscapeDetailsFragment) return (yo.host.ui.landscape.card.LandscapeDetailsFragment) f;
		}
		return null;
	}

	@Test
	public void aLockedLandscapeIsRefusedWhileTheLicenceIsFree() throws Exception {
		MainApp app = start();
		LandscapeOrganizerViewModel vm = openOrganizer().getViewModel();
		// Waits for category "3", whose items carry the isLocked flags this test checks.
		run.runUntil(() -> category(vm, "3") != null);
		// the premium group's first landscape is free, the others locked
		CategoryViewItem premium = category(vm, "3");
		assertFalse(premium.items.get(0).isLocked);
		LandscapeItem locked = premium.items.get(1);
		assertTrue(locked.isLocked);
		assertTrue(withTag(organizer().requireView(), locked.id, new ArrayList<>()).get(0).performClick());
		// Idling lets the dialog show. The organizer must stay open, no card may appear, and the
		// landscape id must keep its starting value.
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertTrue(organizer().isVisible());
		assertEquals(null, card());
		assertEquals("com.yowindow.village", app.getLandscapeId());
	}

	@Test
	public void aPickedLandscapeFileIsImportedAndBecomesTheLocationsLandscape() throws Exception {
		MainApp app = start();
		Robolectric.setupContentProvider(yo.host.ui.landscape.controller.LandscapeFilesTest.PickedFiles.class, "picked");
		java.io.File picked = yo.host.ui.landscape.controller.LandscapeFilesTest.landscapeFile(RuntimeEnvironment.getApplication().getCacheDir(), "mine.yla");
		LandscapeOrganizerViewModel vm = openOrganizer().getViewModel();
		// the document picker's answer to the organizer's "Open file" (request 4)
		organizer().onActivityResult(4, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://picked/mine.yla")));
		// The import must copy the file into the directory LandscapeDirectory gives for 4, and the
		// landscape id is the file: URL of that copy.
		java.io.File imported = new java.io.File(new yo.valdero.core.LandscapeDirectory(RuntimeEnvironment.getApplication()).getDirectory(4), "mine.yla");
		String id = "file://" + imported.getAbsolutePath();
		run.runUntil(() -> !organizer().isVisible());
		assertTrue(imported.isFile());
		assertEquals(picked.length(), imported.length());
		String home = app.getModel().getLocation().getResolvedId();
		// The imported copy must also become the landscape of the current location's resolved id
		// in LocationInfoCollection.
		assertEquals(id, yo.lib.model.location.LocationInfoCollection.geti().get(home).getLandscapeId());
	}
}
