/*
 * Tests ValroTixController on the crop layout without the editor activity. open() hosts a bare
 * Step fragment in a plain FragmentActivity and gives it a 400x300 bitmap with photoWidth 800,
 * photoHeight 600 and sample size 2. It then binds the controller to an inflated
 * cut_frame_fragment laid out at 200x300 in portrait. The tests check what storeOrientationParams
 * writes into the manifest and what a rotate click clears.
 */
package app.valrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yo.app.R;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.valdero.core.PhotoSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "port")
public class ValroTixControllerTest {
	/**
	 * A minimal BaseFragment tagged crop, giving the controller a fragment that carries
	 * photoSource.
	 */
	public static class Step extends BaseFragment {
		public Step() {
			super("crop");
		}
	}

	private ValroTixController controller;
	private PhotoSource source;
	private ViewGroup container;

	/** The crop step's views on a 400x300 photo landscape (the full photo 800x600), laid out 200x300. */
	private void open() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Step step = new Step();
		activity.getSupportFragmentManager().beginTransaction().add(step, "crop").commitNow();
		source = new PhotoSource();
		source.photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		source.photoWidth = 800;
		source.photoHeight = 600;
		source.realSampleSize = 2;
		source.landscapeInfo = new LandscapeInfo("file:///photo");
		source.landscapeInfo.setManifest(new LandscapeManifest());
		step.photoSource = source;
		container = new FrameLayout(activity);
		LayoutInflater.from(activity).inflate(R.layout.cut_frame_fragment, container, true);
		activity.setContentView(container);
		controller = new ValroTixController(step);
		controller.bindViews(container);
		controller.setPhoto(source, source.photo);
		// Measured and laid out by hand because nothing draws the window here; the crop fit
		// depends on these 200x300 bounds.
		container.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		container.layout(0, 0, 200, 300);
	}

	@Test
	public void cropIsStoredInTheManifestForTheScreenOrientation() throws Exception {
		open();
		assertFalse(controller.isOrientationChanged());
		controller.storeOrientationParams();
		LandscapeManifest.LandscapeInfo info = source.landscapeInfo.getManifest().getInfo(1);
		assertNotNull(info);
		// The photo covers the 200x300 view at its height: the middle 400x600 of the full photo shows.
		assertEquals(400, info.getPivot().getX(), 1);
		assertEquals(300, info.getPivot().getY(), 1);
		assertEquals(400, info.getSize().width, 1);
		assertEquals(600, info.getSize().height, 1);
		// Storing the crop is itself what sets the changed flag.
		assertTrue(controller.isOrientationChanged());
		JSONObject json = new JSONObject(source.landscapeInfo.getManifest().toJsonString());
		assertTrue(json.toString(), json.has("portrait"));
	}

	@Test
	public void turningThePhotoDropsItsHorizonAndCrops() {
		open();
		// A horizon and a stored crop exist before the turn, so the test can see both cleared.
		source.landscapeInfo.getManifest().getFirstView().setHorizonLevel(250);
		controller.storeOrientationParams();
		container.findViewById(R.id.rotate_right).performClick();
		assertEquals(90, source.landscapeInfo.getManifest().getFirstView().getRotation());
		assertFalse(source.landscapeInfo.getManifest().getFirstView().hasHorizonLevel());
		// getInfo(1) is the entry storeOrientationParams wrote; after the turn it is gone.
		assertNull(source.landscapeInfo.getManifest().getInfo(1));
	}
}
