/*
 * Launches the activity named by the package's launch intent and drives the renderer by hand for a
 * number of frames derived from start.ms. It then prints what was built and writes a PNG of the
 * window. Output goes to standard out; start.ms and start.png are system properties that default
 * to 3000 ms and target/start.png.
 */
package yo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.host.GameSurfaceView;
import app.render.gl.Engine;
import app.render.gl.SceneRenderer;
import app.session.ThreadSession;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.RsError;
import yo.host.settings.TrialStatus;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCacheRecord;
import yo.stub.StubServer;

/**
 * The program's start under Robolectric, run by the README's start command: the Application, the
 * Host and the manifest's launcher activity with its GL surface. The looper and the renderer's
 * frames run for start.ms, then the view tree and the stage's display tree are printed and the
 * window is written to start.png. The stub server runs from before the Application, so the Host's
 * model loads home's weather from it; what the model holds is printed last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * What GLSurfaceView's render thread would do: Robolectric runs no GL thread, so the start
	 * drives the renderer's frames, one every FRAME_MS of looper time.
	 */
	private static final long FRAME_MS = 16;

	/**
	 * Static so the class-level hooks can start it before any test and stop it after the last;
	 * checked for null on stop.
	 */
	private static StubServer server;

	// Runs before the Application and the Host are made.
	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) server.stop();
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class comes from the launch intent's component, so whatever activity the
		// manifest names is started, cast to Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		GameSurfaceView surface = find(root, GameSurfaceView.class);
		// The renderer field is used directly, since no GL thread calls it here.
		SceneRenderer renderer = surface.renderer;
		// Surface created, then changed to the view's laid-out size, before any frame is drawn.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
		// With the default 3000 ms this gives 3000 / 16 = 187 frames, since integer division drops
		// the remainder.
		long frames = Long.getLong("start.ms", 3000) / FRAME_MS;
		for (long i = 0; i < frames; i++) {
			// Each frame first advances the looper clock by FRAME_MS so posted work and timers
			// run, then draws.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			renderer.onDrawFrame(null);
		}

		System.out.println("View tree:");
		dump(root, "  ");
		// The window is drawn in software into a bitmap the size of the decor view; native
		// graphics mode gives it real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("start.png", "target/start.png"));
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window: " + png.getAbsolutePath());
		System.out.println("Stage, " + frames + " frames:");
		System.out.println(DisplayDumper.dump(renderer.rootStage));
		// The font host and the current thread session's stage are printed through their toString.
		System.out.println("Fonts: " + ((Engine) renderer.rootStage).getAssets().getFontHost() + ", UI atlas: " + ThreadSession.current().stage);
		printHostModel();
	}

	/**
	 * The Host's model: home's id and name, and its current weather's temperature or the load
	 * error, after the weather load has finished (up to 10 s more).
	 */
	private static void printHostModel() throws InterruptedException {
		Location location = Host.geti().getModel().getLocation();
		long end = System.currentTimeMillis() + 10000;
		// Stops waiting as soon as current weather is present or the weather task has finished,
		// even with an error, or after 10 s.
		while (!location.weather.current.have() && System.currentTimeMillis() < end) {
			WeatherLoadTask task = location.weather.getWeatherTask();
			if (task != null && task.isFinished()) break;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		LocationInfo info = location.getInfo();
		System.out.println("Host model: location " + location.getId() + " = " + location.getResolvedId()
				+ ", name: " + (info == null ? "(no location info)" : info.getName()));
		TrialStatus trial = Host.geti().getModel().getTrialStatus();
		System.out.println("  licence active: " + trial.isActive() + ", in trial period: " + trial.isInTrialPeriod());
		if (location.weather.current.have()) {
			System.out.println("  current weather: " + location.weather.current.weather.temperature.getValue() + " C");
			return;
		}
		String id = location.getResolvedId();
		// Without a resolved id there is no cache key, so no record is looked up.
		WeatherCacheRecord record = id == null ? null : WeatherManager.geti().cache.getRecord(new WeatherRequest(id, "current"), false);
		RsError error = record != null ? record.error : null;
		WeatherLoadTask task = location.weather.getWeatherTask();
		// The cache record's error comes first; the task's error is used only when the record has
		// none.
		if (error == null && task != null) error = task.getError();
		System.out.println("  current weather: none, error: " + error);
	}

	/**
	 * Depth-first search of the view tree that returns the first view of the type, the root
	 * included, or null when none matches.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void dump(View view, String indent) {
		// Views with an id show its resource entry name; views with NO_ID show nothing.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getName() + id + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
