/*
 * Drives the photo landscape editor end to end under Robolectric against the class-rule server. A
 * JPEG made by photo() is opened in EditorActivity through request(), editor() waits for the first
 * step, and tap() moves from step to step by clicking the step's button. stepMode() tells the
 * steps apart by their views (2 horizon, 3 pan and crop, 1 preview). Tests read the saved
 * landscape back as a zip holding landscape.ywlj, photo.jpg and mask.png. Some tests also start
 * the whole app with AppRun to check that the organizer hands the photo in, then lists and loads
 * the result. All waiting goes through idleUntil or run.runUntil, because the editor's work
 * completes over many looper turns and on other threads.
 */
package app.valrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.main.AppRun;
import app.stage.LandscapeStage;
import app.valdero.ValdeRoView;
import platform.io.util.StreamUtil;
import yo.app.R;
import yo.host.ui.landscape.LandscapeOrganizerFragment;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.server.YoServer;
import yo.valdero.core.PhotoSource;
import yo.valdero.core.editor.CropImageView;
import yo.valdero.ui.view.PreviewPhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoLandscapeEditorTest {
	@ClassRule
	public static final TestRule server = AppRun.server();

	/** A JPEG the user picks: bright sky over the top third, dark ground below; an EXIF orientation when given. */
	private static File photo(String name, int width, int height, int exifOrientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// height / 3 is integer division, so for the 90x60 photos the sky is rows 0 to 19
				// and the expected horizon level is 20.
				bitmap.setPixel(x, y, y < height / 3 ? Color.rgb(200, 220, 255) : Color.rgb(40, 90, 30));
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// 0 writes no tag at all, so the JPEG carries no orientation to apply.
		if (exifOrientation != 0) {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(exifOrientation));
			// saveAttributes rewrites the same file, so the editor sees the tag when it opens this
			// path.
			exif.saveAttributes();
		}
		return file;
	}

	/**
	 * Steps the paused main looper 16 ms at a time, about one frame, and sleeps 2 ms so work on
	 * other threads can post back. It gives up silently after 1500 rounds, so callers assert the
	 * state themselves afterwards.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(2);
		}
	}

	/** The editor on a photo as the organizer starts it (request 9), at its first step. */
	private static EditorActivity editor(Intent intent) throws InterruptedException {
		// setup() runs create, start and resume, but the first Step arrives later, so this waits
		// until the editor_step container holds one or the activity is finishing.
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
		idleUntil(() -> step(editor) != null || editor.isFinishing());
		return editor;
	}

	private static Intent request(File photo) {
		return new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).setData(Uri.fromFile(photo));
	}

	private static void tap(EditorActivity editor, int id) throws InterruptedException {
		EditorActivity.Step step = step(editor);
		View view = step.requireView().findViewById(id);
		// Checking visibility first catches a hidden button, which performClick would still click.
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(view.performClick());
		// The wait compares identity: the tap counts as done once a different Step object sits in
		// the container, or the editor is finishing.
		idleUntil(() -> step(editor) != step || editor.isFinishing());
	}

	private static JSONObject manifest(ZipFile zip) throws Exception {
		return new JSONObject(new String(StreamUtil.readBytes(zip.getInputStream(zip.getEntry("landscape.ywlj"))), "UTF-8"));
	}

	/** The organizer's "My landscapes" lists the landscape. */
	private static boolean listed(LandscapeOrganizerFragment organizer, String id) {
		// Returns false rather than throwing while the organizer is absent, hidden or has no
		// categories yet, so it can serve as a runUntil condition.
		if (organizer == null || !organizer.isVisible() || organizer.getViewModel().getCategoriesLive().getValue() == null) return false;
		for (CategoryViewItem c : organizer.getViewModel().getCategoriesLive().getValue()) {
			// Only the category with id author is searched; the same landscape id in another
			// category does not count.
			if (!c.id.equals("author") || c.items == null) continue;
			for (LandscapeItem item : c.items) {
				if (item.id.equals(id)) return true;
			}
		}
		return false;
	}

	@Test
	public void aPhotoPickedInTheOrganizerBecomesALandscapeThatIsListedAndLoads() throws Exception {
		// Registers Picasso's content provider under the authority the app uses for it, before the
		// app starts.
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "yo.app.com.squareup.picasso");
		AppRun run = AppRun.start(320, 470);
		shadowOf(run.activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(shadowOf(run.activity).clickMenuItem(R.id.landscape_organizer_menu));
		run.runUntil(() -> organizer(run) != null && organizer(run).isVisible());
		LandscapeOrganizerFragment organizer = organizer(run);

		// Photo: the organizer asks for an image (request 3), the picker answers with the photo
		assertTrue(organizer.requireView().findViewById(R.id.organizer_browse).performClick());
		// Robolectric records started activities instead of running them, so the test plays the
		// picker and hands back the photo itself.
		ShadowActivity.IntentForResult pick = shadowOf(run.activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
		File photo = photo("picked.jpg", 90, 60, 0);
		shadowOf(run.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Receiving the picker result must make the organizer start the editor for that same Uri,
		// with extra_is_camera_photo false.
		ShadowActivity.IntentForResult open = shadowOf(run.activity).getNextStartedActivityForResult();
		assertEquals(EditorActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(photo), open.intent.getData());
		assertFalse(open.intent.getBooleanExtra("extra_is_camera_photo", true));

		// The horizon step shows the photo with the predicted sky cut out, the horizon found from the mask
		EditorActivity editor = editor(open.intent);
		PhotoSource source = editor.getSource();
		assertNotNull(source.mask);
		assertEquals(2, stepMode(editor));
		idleUntil(() -> source.landscapeInfo.getManifest().getFirstView().hasHorizonLevel());
		// The 90x60 photo's sky ends at row 20, so the horizon found from the mask is 20 in photo
		// pixels.
		assertEquals(20, source.landscapeInfo.getManifest().getFirstView().getHorizonLevel());
		PreviewPhotoView preview = step(editor).requireView().findViewById(R.id.preview_view);
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
		// The preview shows the photo with the sky made transparent: (45, 5) lies in the sky band
		// and (45, 50) in the ground.
		assertEquals(0, Color.alpha(shown.getPixel(45, 5)));
		assertEquals(255, Color.alpha(shown.getPixel(45, 50)));
		// Its sky preview: once the step's GL surface is up, the sky landscape stands behind the photo down to its horizon
		ValdeRoView gl = (ValdeRoView) ((ViewGroup) step(editor).requireView().findViewById(R.id.main_content)).getChildAt(0);
		// There is no GL thread here, so the test calls the renderer's surface callbacks itself,
		// sized to the preview so that screen and photo coordinates line up.
		gl.renderer.onSurfaceCreated(null, null);
		gl.renderer.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
		View splash = step(editor).requireView().findViewById(R.id.splash);
		// Each round advances the app one frame and draws once; the splash going away marks the
		// sky landscape as ready, and 500 rounds is the limit.
		for (int i = 0; i < 500 && splash.getVisibility() == View.VISIBLE; i++) {
			run.frame();
			gl.renderer.onDrawFrame(null);
		}
		assertEquals(View.GONE, splash.getVisibility());
		// Photo row 20 mapped through the preview's photo matrix gives the horizon's screen y,
		// which the sky landscape must take as its own level, truncated to int.
		float[] horizon = {0, 20};
		preview.getPhotoMatrix().mapPoints(horizon);
		LandscapeStage sky = (LandscapeStage) gl.renderer.rootStage.getChildAt(0);
		assertEquals((int) horizon[1], sky.getLandscape().landscapeInfo.getManifest().getFirstView().getHorizonLevel());

		// Next: pan and crop; Next: the preview; back from the preview saves
		tap(editor, R.id.button);
		assertEquals(3, stepMode(editor));
		tap(editor, R.id.button);
		assertEquals(1, stepMode(editor));
		editor.onBackPressed();
		idleUntil(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		assertTrue(result.getBooleanExtra("param_landscape_updated", false));
		// The result Uri points at the saved zip file, and its string form is also the landscape
		// id the app later loads.
		String id = result.getData().toString();
		File saved = new File(result.getData().getPath());
		try (ZipFile zip = new ZipFile(saved)) {
			assertEquals(20, manifest(zip).getInt("horizonLevel"));
			assertNotNull(zip.getEntry("mask.png"));
			Bitmap savedPhoto = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("photo.jpg")));
			// The saved photo keeps the picked width of 90 px.
			assertEquals(90, savedPhoto.getWidth());
		}
		// Without param_remove_source, the picked file stays where it was.
		assertTrue(photo.exists());

		// The organizer gets the result: the landscape is listed among the user's and the main screen loads it
		shadowOf(run.activity).receiveResult(open.intent, Activity.RESULT_OK, result);
		run.runUntil(() -> id.equals(run.app.getLandscapeId()));
		assertEquals(id, run.app.getLandscapeId());
		assertNotNull(LandscapeInfoCollection.getInstance().getInfo(id));
		// Waits until the organizer has closed before opening it again, so listed() checks a newly
		// opened list.
		run.runUntil(() -> organizer(run) == null || !organizer(run).isVisible());
		assertTrue(shadowOf(run.activity).clickMenuItem(R.id.landscape_organizer_menu));
		run.runUntil(() -> listed(organizer(run), id));
		assertTrue(listed(organizer(run), id));
	}

	@Test
	public void withThePredictServerGoneTheEditorSaysSoAndSavesTheDraggedHorizonWithoutTheSkyAndTheLandscapeLoads() throws Exception {
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "yo.app.com.squareup.picasso");
		AppRun run = AppRun.start(320, 470);
		String url = YoServer.geti().getPredictServerUrl();
		int port;
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		YoServer.geti().setPredictServerUrl("http://127.0.0.1:" + port);
		EditorActivity editor;
		try {
			editor = editor(request(photo("gone.jpg", 90, 60, 0)));
		} finally {
			YoServer.geti().setPredictServerUrl(url);
		}
		// The editor must tell the user with a toast and carry on with no mask, with the view
		// marked as not wanting sky.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("not available"));
		assertNull(editor.getSource().mask);
		assertFalse(editor.getSource().landscapeInfo.getManifest().getFirstView().isWantSky());
		// No mask: the horizon starts half way down; the user drags it to three quarters
		idleUntil(() -> editor.getSource().landscapeInfo.getManifest().getFirstView().hasHorizonLevel());
		// Half of 60 rows is 30.
		assertEquals(30, editor.getSource().landscapeInfo.getManifest().getFirstView().getHorizonLevel());
		PreviewPhotoView preview = step(editor).requireView().findViewById(R.id.preview_view);
		// Photo row 45, three quarters of 60, mapped into the preview's screen coordinates, is
		// where the tap lands.
		float[] at = {0, 45};
		preview.getPhotoMatrix().mapPoints(at);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot, 50 ms apart and in the middle column, place the
		// horizon at that row.
		preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, at[1], 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, preview.getWidth() / 2f, at[1], 0));

		// Without the sky there is nothing to crop: the horizon step's button accepts and the landscape is saved
		tap(editor, R.id.button);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		try (ZipFile zip = new ZipFile(new File(shadowOf(editor).getResultIntent().getData().getPath()))) {
			JSONObject manifest = manifest(zip);
			// A tolerance of one pixel allows for rounding between screen and photo coordinates.
			assertEquals(45, manifest.getInt("horizonLevel"), 1);
			// The default is true, so a missing wantSky fails the check just as a true one would.
			assertFalse(manifest.optBoolean("wantSky", true));
			// a mask that cuts nothing
			assertEquals(0, Color.alpha(BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("mask.png"))).getPixel(45, 30)));
			assertNotNull(zip.getEntry("photo.jpg"));
		}

		// The organizer gets the result (request 9): the main screen loads the landscape
		Intent result = shadowOf(editor).getResultIntent();
		String id = result.getData().toString();
		assertTrue(shadowOf(run.activity).clickMenuItem(R.id.landscape_organizer_menu));
		run.runUntil(() -> organizer(run) != null && organizer(run).isVisible());
		// Calls onActivityResult directly with request code 9, since this editor was started by
		// the test and not by the organizer.
		organizer(run).onActivityResult(9, Activity.RESULT_OK, result);
		run.runUntil(() -> id.equals(run.app.getLandscapeId()));
		assertEquals(id, run.app.getLandscapeId());
		// landscapeLoaded shows that the stage actually loaded the landscape, not only that the id
		// was set.
		assertTrue(run.app.getStageController().getStage().landscapeLoaded);
	}

	@Test
	public void aPhotoIsTurnedByItsExifOrientationOnceAndTheCropShowsItOnce() throws Exception {
		// As the camera took it: the sky on the left; EXIF says turn it 90 degrees clockwise
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		// A 60x90 sensor image with the sky in columns 0 to 19; turned 90 degrees clockwise,
		// column 0 becomes the top, so it stands 90x60 with the sky in the top 20 rows.
		Bitmap sensor = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 90; y++) {
			for (int x = 0; x < 60; x++) sensor.setPixel(x, y, x < 20 ? Color.rgb(200, 220, 255) : Color.rgb(40, 90, 30));
		}
		try (FileOutputStream out = new FileOutputStream(photo)) {
			sensor.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		Bundle args = new Bundle();
		// Asks the editor to delete the camera's file on saving, which the test checks at the end.
		args.putBoolean("param_remove_source", true);
		EditorActivity editor = editor(request(photo).putExtras(args));
		PhotoSource source = editor.getSource();
		// The decoded photo is already upright and the manifest rotation stays 0, so the EXIF turn
		// is applied once to the pixels and not again as rotation.
		assertEquals(90, source.photo.getWidth());
		assertEquals(60, source.photo.getHeight());
		assertEquals(0, source.landscapeInfo.getManifest().getFirstView().getRotation());
		idleUntil(() -> source.landscapeInfo.getManifest().getFirstView().hasHorizonLevel());
		// upright: the sky is the top third
		assertEquals(20, source.landscapeInfo.getManifest().getFirstView().getHorizonLevel());

		tap(editor, R.id.button);
		assertEquals(3, stepMode(editor));
		// A photo the user turned: the crop step gets it turned (rotateWithMask) and shows it as it is, not turned again
		source.landscapeInfo.getManifest().getFirstView().addRotation(90);
		step(editor).onPhotoDataLoaded(source);
		CropImageView crop = step(editor).requireView().findViewById(R.id.editor_view);
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) crop.getDrawable()).getBitmap();
		// The crop view must get the bitmap already turned to 60x90 and draw it at that aspect,
		// about 0.667, without swapping its sides back.
		assertEquals(60, shown.getWidth());
		assertEquals(90, shown.getHeight());
		RectF drawn = new RectF(0, 0, shown.getWidth(), shown.getHeight());
		crop.getImageMatrix().mapRect(drawn);
		assertEquals(60f / 90f, drawn.width() / drawn.height(), 0.01);

		// saved upright, the camera's file removed
		tap(editor, R.id.button);
		editor.onBackPressed();
		idleUntil(editor::isFinishing);
		try (ZipFile zip = new ZipFile(new File(shadowOf(editor).getResultIntent().getData().getPath()))) {
			Bitmap saved = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("photo.jpg")));
			// The stored photo stays as the EXIF made it, 90x60, while the user's turn is kept as
			// rotation 90 in the manifest.
			assertEquals(90, saved.getWidth());
			assertEquals(60, saved.getHeight());
			assertEquals(90, manifest(zip).getInt("rotation"));
		}
		assertFalse(photo.exists());
	}

	@Test
	public void aSwipeOnThePreviewBeforeItsSkyIsMadeIsTakenWithoutACrash() throws Exception {
		// preview() leaves the editor at the preview step with no GL surface created.
		EditorActivity editor = preview("swiped.jpg");
		// Its sky stage comes only once the GL surface is up and the location selected: not yet
		View container = step(editor).requireView().findViewById(R.id.container);
		long t = SystemClock.uptimeMillis();
		// Both the down and the move must be consumed; beyond that, the test only needs nothing to
		// throw while the sky stage is missing.
		assertTrue(container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0)));
		assertTrue(container.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 140, 100, 0)));
		container.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 140, 100, 0));
	}

	@Test
	public void thePreviewsSkyStandsDownToTheStoredHorizonLevel() throws Exception {
		EditorActivity editor = preview("previewed.jpg");
		// Once the step's GL surface is up, its sky landscape stands behind the photo down to the stored level (20 of 60)
		assertEquals(20, editor.getSource().landscapeInfo.getManifest().getFirstView().getHorizonLevel());
		PreviewPhotoView preview = step(editor).requireView().findViewById(R.id.preview_view);
		ValdeRoView gl = (ValdeRoView) ((ViewGroup) step(editor).requireView().findViewById(R.id.main_content)).getChildAt(0);
		gl.renderer.onSurfaceCreated(null, null);
		gl.renderer.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
		View splash = step(editor).requireView().findViewById(R.id.splash);
		for (int i = 0; i < 500 && splash.getVisibility() == View.VISIBLE; i++) {
			// No AppRun runs here, so each round steps the main looper itself before drawing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			gl.renderer.onDrawFrame(null);
			Thread.sleep(2);
		}
		assertEquals(View.GONE, splash.getVisibility());
		float[] horizon = {0, 20};
		preview.getPhotoMatrix().mapPoints(horizon);
		LandscapeStage sky = (LandscapeStage) gl.renderer.rootStage.getChildAt(0);
		assertEquals((int) horizon[1], sky.getLandscape().landscapeInfo.getManifest().getFirstView().getHorizonLevel());
	}

	private static LandscapeOrganizerFragment organizer(AppRun run) {
		return (LandscapeOrganizerFragment) run.fragment.getChildFragmentManager().findFragmentById(R.id.landscape_organizer_container);
	}

	/**
	 * Null until the first step fragment is committed.
	 */
	private static EditorActivity.Step step(EditorActivity editor) {
		return (EditorActivity.Step) editor.getSupportFragmentManager().findFragmentById(R.id.editor_step);
	}

	/** 2 the horizon level (its button shows), 3 pan and crop (the crop view), 1 the preview. */
	/** The editor on a picked photo, its horizon found, moved on through pan and crop to the preview step (mode 1). */
	private static EditorActivity preview(String name) throws Exception {
		// A 90x60 photo with no EXIF tag; the two taps go from horizon to crop to preview.
		EditorActivity editor = editor(request(photo(name, 90, 60, 0)));
		idleUntil(() -> editor.getSource().landscapeInfo.getManifest().getFirstView().hasHorizonLevel());
		tap(editor, R.id.button);
		tap(editor, R.id.button);
		assertEquals(1, stepMode(editor));
		return editor;
	}

	private static int stepMode(EditorActivity editor) {
		View view = step(editor).requireView();
		// Only the crop step has editor_view; of the rest, a visible button means the horizon step
		// and a hidden one the preview.
		if (view.findViewById(R.id.editor_view) != null) return 3;
		return view.findViewById(R.id.button).getVisibility() == View.VISIBLE ? 2 : 1;
	}
}
