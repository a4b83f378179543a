/*
 * Runs the photo landscape editor as one activity that hosts a single Step fragment at a time.
 * onCreate loads the photo or landscape file on a worker thread and fetches a sky mask when the
 * view wants one. The result is posted to the main thread, where onPhotoLoaded stores it and opens
 * step 2. onFinish writes the zip through a temporary file, updates the shared landscape
 * collection and returns the landscape id.
 */
package app.valrotix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.image.BitmapUtils;
import app.landscape.LandscapeInfoHelper;
import app.valdero.client.ValdeRoClient;
import engine.core.Log2;
import platform.io.util.StreamUtil;
import rs.lib.mp.locale.LocaleManager;
import yo.app.R;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.lib.gl.stage.landscape.LandscapeProperties;
import yo.lib.utils.ExifUtils;
import yo.valdero.core.LandscapeDirectory;
import yo.valdero.core.PhotoSource;

/**
 * The photo landscape editor the organizer starts: a new landscape from a picked photo (request 9, the photo's uri)
 * or an own landscape again (7, 8, its id). It loads the photo turned by its EXIF orientation, asks the predict server
 * for the sky mask (without it the sky is left out), runs the steps (horizon level, pan and crop, preview) and saves the
 * landscape file (manifest, photo, mask) in the user's landscape folder; its id is the result.
 */
public class EditorActivity extends AppCompatActivity implements PreviewCallback {
	private static final String LOG_TAG = "EditorActivity";
	/** The longer side of the photo the editor works on. */
	private static final int MAX_SIZE = 2048;

	/**
	 * Brings the worker thread's result back to the main thread, where the activity's views may be
	 * touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PhotoSource source;
	private EditorSettings settings;
	private Step step;
	/**
	 * Set by openPhoto or openLandscape on the load thread; save writes to it and onFinish returns
	 * it.
	 */
	private String landscapeId;

	/** An editor step; the mode picks which (1 preview, 2 horizon level, 3 pan and crop). */
	public static class Step extends PreviewFragment {
		public Step() {
			super("EditorStep");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_activity);
		settings = new EditorSettings(getIntent().getBundleExtra("extra_params"));
		Uri uri = getIntent().getData();
		// Reading, decoding and the server call all stay off the main thread; every outcome goes
		// back through handler.
		new Thread(() -> {
			PhotoSource loaded = null;
			String error = null;
			try {
				loaded = isLandscapeFile(uri) ? openLandscape(uri) : openPhoto(uri);
			} catch (IOException | RuntimeException e) {
				Log2.logException(e);
				// A load failure leaves loaded null, which onPhotoLoaded turns into a cancelled
				// result.
				error = LocaleManager.translate("Error");
			}
			boolean serverGone = false;
			// Only a photo still without a mask, whose view wants the sky, asks the server; a
			// landscape file with a stored mask.png skips the call.
			if (loaded != null && loaded.mask == null && loaded.landscapeInfo.getManifest().getFirstView().isWantSky()) {
				loaded.mask = new ValdeRoClient().predict(loaded.photo);
				// Without the mask there is no sky to place: the landscape goes on as the photo alone.
				serverGone = loaded.mask == null;
				if (serverGone) loaded.landscapeInfo.getManifest().getFirstView().setWantSky(false);
			}
			PhotoSource result = loaded;
			String message = error != null ? error : serverGone ? LocaleManager.translate("The sky server is not available, the landscape is made without the sky") : null;
			handler.post(() -> onPhotoLoaded(result, message));
		}, "EditorLoad").start();
	}

	private static boolean isLandscapeFile(Uri uri) {
		// Only a path ending in .yla marks a landscape file; any other uri is read as a photo.
		return uri.getPath() != null && uri.getPath().endsWith(".yla");
	}

	private void onPhotoLoaded(PhotoSource loaded, String message) {
		// The activity may have closed while the worker ran; the result is then dropped.
		if (isFinishing() || isDestroyed()) return;
		if (message != null) Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		if (loaded == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		source = loaded;
		openStep(2);
	}

	/** A picked photo: turned upright by its EXIF orientation, at most MAX_SIZE on its longer side; a new landscape of the user. */
	private PhotoSource openPhoto(Uri uri) throws IOException {
		byte[] bytes = read(uri);
		PhotoSource ps = decode(bytes, null);
		// The name is the current local time to the second, and the same name picks the file in
		// the user's landscape folder.
		String name = "landscape_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The id is a file uri of that file, which save parses back to know where to write.
		landscapeId = "file://" + new LandscapeDirectory(this).getFile(name, 1).getAbsolutePath();
		ps.landscapeInfo = new LandscapeInfo(landscapeId);
		LandscapeManifest manifest = new LandscapeManifest();
		manifest.setType("picture");
		manifest.setName(name);
		LandscapeProperties view = manifest.getFirstView();
		view.setPhoto(true);
		view.setWidth(ps.photoWidth);
		view.setHeight(ps.photoHeight);
		ps.landscapeInfo.setManifest(manifest);
		return ps;
	}

	/** An own landscape file: its manifest, photo and mask. */
	private PhotoSource openLandscape(Uri uri) throws IOException {
		// The uri itself is the id, so saving writes back over the opened file.
		landscapeId = uri.toString();
		LandscapeInfo info = new LandscapeInfoHelper().loadFromPath(landscapeId);
		// The manifest is read first, so a file that is not a landscape fails before the zip is
		// opened.
		if (info == null) throw new IOException("Not a landscape: " + uri);
		try (ZipFile zip = new ZipFile(new File(uri.getPath()))) {
			ZipEntry maskEntry = zip.getEntry("mask.png");
			// A missing mask.png leaves the mask null, so onCreate asks the server for one when
			// the view wants the sky.
			Bitmap mask = maskEntry == null ? null : BitmapFactory.decodeStream(zip.getInputStream(maskEntry));
			PhotoSource ps = decode(StreamUtil.readBytes(zip.getInputStream(zip.getEntry("photo.jpg"))), mask);
			ps.landscapeInfo = info;
			return ps;
		}
	}

	private byte[] read(Uri uri) throws IOException {
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			if (in == null) throw new IOException("Can't open " + uri);
			return StreamUtil.readBytes(in);
		}
	}

	private static PhotoSource decode(byte[] bytes, Bitmap mask) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIZE) sample *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (bitmap == null) throw new IOException("Not a photo");
		// The EXIF rotation is read from the original bytes, since a decoded bitmap carries no
		// EXIF data.
		int rotation = ExifUtils.getRotation(new ByteArrayInputStream(bytes));
		PhotoSource ps = new PhotoSource();
		ps.photo = BitmapUtils.rotate(bitmap, rotation);
		ps.mask = mask;
		ps.photoWidth = ps.photo.getWidth();
		ps.photoHeight = ps.photo.getHeight();
		ps.realSampleSize = 1;
		ps.scale = 1;
		return ps;
	}

	public PhotoSource getSource() {
		return source;
	}

	public EditorSettings getSettings() {
		return settings;
	}

	/** The navigator's steps: 1 the preview, 2 pan and crop. */
	public void navigateTo(int index) {
		// Navigator index 2 opens mode 3, pan and crop; every other index opens the preview, mode
		// 1.
		openStep(index == 2 ? 3 : 1);
	}

	@Override
	public void openStep(int mode) {
		Step next = new Step();
		next.setMode(mode);
		if (mode == 1) {
			// The preview bitmap is built from the landscape info, photo and mask each time this
			// step opens.
			next.setPreviewBitmap(BitmapUtils.rotateWithMask(source.landscapeInfo, source.photo, source.mask));
			// The step reads the stored horizon level in the preview's pixels: the turned photo at 1/scale.
			LandscapeProperties view = source.landscapeInfo.getManifest().getFirstView();
			Bundle args = new Bundle();
			// e.g. a stored level of 600 with scale 2 is passed as 300; with no stored level the
			// key is left out.
			if (view.hasHorizonLevel()) args.putInt("horizonLevel", (int) (view.getHorizonLevel() / source.scale));
			next.setArguments(args);
		}
		step = next;
		// commitNow attaches the fragment before the next line runs, so onPhotoDataLoaded reaches
		// a step already in place.
		getSupportFragmentManager().beginTransaction().replace(R.id.editor_step, next).commitNow();
		if (mode != 1) next.onPhotoDataLoaded(source);
	}

	@Override
	public void onBackPressed() {
		if (step == null) {
			super.onBackPressed();
			return;
		}
		// A step that does not take the back press itself runs its onBack; the activity's default
		// back is used only when no step is open.
		if (!step.handleBack()) step.onBack();
	}

	/** The steps are done: the landscape is saved and handed back to the organizer. */
	@Override
	public void onFinish() {
		// A call that comes while the activity is already finishing does nothing, so the landscape
		// is saved once.
		if (isFinishing()) return;
		try {
			save();
		} catch (IOException e) {
			Log2.logException(e);
			Toast.makeText(this, LocaleManager.translate("Error"), Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The picked photo is removed only after the save succeeded.
		removeSource();
		Intent data = new Intent();
		data.setData(Uri.parse(landscapeId));
		data.putExtra("param_landscape_updated", true);
		data.putExtra("extra_has_changes", true);
		Bundle params = getIntent().getBundleExtra("extra_params");
		if (params != null) data.putExtra("extra_params", params);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/** The landscape file: its manifest (with the horizon level), the photo and the mask; then its info in the collection. */
	private void save() throws IOException {
		File file = new File(Uri.parse(landscapeId).getPath());
		File tmp = new File(file.getPath() + ".tmp");
		// Written to a .tmp file first and renamed over the real one, so a failed write leaves the
		// existing landscape file as it was.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp))) {
			zip.putNextEntry(new ZipEntry("landscape.ywlj"));
			zip.write(source.landscapeInfo.getManifest().toJsonString().getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("photo.jpg"));
			zip.write(compress(source.photo, Bitmap.CompressFormat.JPEG));
			// Without the sky a clear mask: the loaders apply one to every photo landscape
			zip.putNextEntry(new ZipEntry("mask.png"));
			// A new ARGB_8888 bitmap is fully transparent and the same size as the photo.
			zip.write(compress(source.mask != null ? source.mask : Bitmap.createBitmap(source.photo.getWidth(), source.photo.getHeight(), Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG));
		}
		// renameTo reports failure by returning false; this turns it into an IOException, so
		// onFinish cancels.
		if (!tmp.renameTo(file)) throw new IOException("Can't write " + file);
		// The info is read back from the saved file, so the collection gets exactly what was
		// written.
		LandscapeInfo saved = new LandscapeInfoHelper().loadFromPath(landscapeId);
		LandscapeInfoCollection collection = LandscapeInfoCollection.getInstance();
		LandscapeInfo info = collection.getInfo(landscapeId);
		// A new landscape is added; an edited one keeps its collection entry and takes the new
		// manifest.
		if (info == null) {
			collection.addInfo(saved);
		} else {
			info.setManifest(saved.getManifest());
		}
	}

	private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 90, out);
		return out.toByteArray();
	}

	/** A camera photo is the editor's to remove once the landscape is made. */
	private void removeSource() {
		Uri uri = getIntent().getData();
		// Removal happens only when param_remove_source asks for it and there is a source uri.
		if (!getIntent().getBooleanExtra("param_remove_source", false) || uri == null) return;
		// A file uri is deleted on disk; any other uri, such as a content uri, goes through the
		// content resolver.
		if ("file".equals(uri.getScheme())) {
			new File(uri.getPath()).delete();
		} else {
			getContentResolver().delete(uri, null, null);
		}
	}
}
