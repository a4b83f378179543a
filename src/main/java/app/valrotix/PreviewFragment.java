/*
 * Shows a photo over a GL-rendered landscape stage in one of three modes: plain preview with
 * swipe-to-change-time, horizon-level editing, or pan and crop. initViews builds a CompositeTask
 * holding momentLoadTask and bitmapLoadTask. The GL surface callback selects a Location and calls
 * createStage, which adds the texture task and completes momentLoadTask. showPreview completes
 * bitmapLoadTask. When the whole composite finishes, onGlPreloadFinish and updateSkyHorizon run on
 * the renderer thread to start the stage and push the horizon into it. The destroyed flag, set in
 * onDestroyView, makes every pending asynchronous callback return early once the view is gone.
 */
package app.valrotix;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.LightingColorFilter;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import engine.core.App;
import engine.core.Log2;
import lib.android.runtime.RuntimeContext;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.thread.ThreadController;

import app.stage.LandscapeStage;
import app.valdero.ValdeRoView;
import app.valdero.debug.DebugLog;
import app.image.BitmapUtils;
import app.valdero.loader.HorizonLevelLoader;
import app.valdero.ui.util.ViewUtils;
import rs.lib.mp.Analytics;
import rs.lib.mp.ThreadCallback;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.time.TimeUtil;
import rs.lib.util.ObjectUtil;

import yo.app.R;
import yo.host.Host;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.lib.gl.stage.landscape.LandscapeProperties;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.valdero.core.PhotoSource;
import yo.valdero.ui.view.PreviewPhotoView;

abstract public class PreviewFragment extends BaseFragment implements PreviewPhotoView.HorizonLevelListener, PreviewPhotoView.ResizeListener {
	/**
	 * Set by handleBack when the horizon was moved on a non-landscape photo; onBack then reopens
	 * step 2 instead of finishing.
	 */
	private boolean horizonRequested;
	private AsyncTask bitmapLoadTask;
	private AsyncTask momentLoadTask;
	private Location location;
	// 1: preview, 2: horizon level, 3: pan and crop
	private int mode = 1;
	private PreviewPhotoView photoView;
	private ValdeRoView glView;
	private Button actionButton;
	private Bitmap previewBitmap;
	private MomentModel momentModel;
	private LocationManager locationManager;
	private LandscapeStage landscapeStage;
	private CompositeTask tasks;
	private boolean stageStarted = false;
	private boolean destroyed;
	/**
	 * Starts at -1, so the first swipe wraps it into range: with a delta of 0.5, -1 becomes -0.5,
	 * and (-0.5 % 24 + 24) % 24 = 23.5.
	 */
	private float localHour = -1;
	/**
	 * Pixels of swipe per hour of local time, computed as width / 24. A 1200 px bitmap gives 50 px
	 * per hour.
	 */
	private float hourWidth;
	private Handler handler = new Handler();
	/**
	 * Runs when the GL surface exists. The Location is selected on the main thread and the stage
	 * is built in the selection callback. Each hop rechecks destroyed because the view may be torn
	 * down between them.
	 */
	private EventListener<Event> surfaceCreatedListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			String logTag = PreviewFragment.this.logTag;
			DebugLog.debug(logTag, "onEvent: onSurfaceCreated");
			if (PreviewFragment.this.destroyed) {
				return;
			}
			PreviewFragment.this.location = new Location(PreviewFragment.this.locationManager, "valdeRoPreview");
			App.getInstance().mainThread.post(new Function0<Unit>() {
				@Override
				public Unit invoke() {
					if (PreviewFragment.this.destroyed) {
						return null;
					}
					PreviewFragment.this.location.select("2640729", new ThreadCallback() {
						@Override
						public void run() {
							if (PreviewFragment.this.destroyed) {
								return;
							}
							PreviewFragment.this.createStage();
						}
					});
					return null;
				}
			});

		}
	};
	/**
	 * Called when every task in the composite, including the stage textures, has finished. The
	 * work is posted to the renderer thread so stage calls run where the GL scene lives.
	 */
	private AsyncTask.FinishCallback finishListener = new AsyncTask.FinishCallback() {
		@Override
		public void onFinish(TaskEvent e) {
			if (PreviewFragment.this.destroyed) {
				return;
			}
			PreviewFragment.this.glView.renderer.getThreadController().post(() -> {
                PreviewFragment.this.onGlPreloadFinish();
                PreviewFragment.this.updateSkyHorizon();
            });
		}
	};
	/**
	 * True while the HorizonLevelLoader runs. In that case onGlPreloadFinish leaves the splash up
	 * and onLoadFinished hides it instead.
	 */
	private boolean loaderRunning;
	/**
	 * Refits the landscape stage whenever the root stage resizes. It is added in startStage, so
	 * onDestroyView removes it only when stageStarted is set.
	 */
	private EventListener<Event> horizonListener = event -> applyStageSize();
	private boolean stageLoaded;
	private ValroTixController cropController;
	private ViewGroup guideSection;
	private View splashView;
	private ViewGroup cropContainer;
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		// Returning true on down is what makes the detector go on to report scroll events for the
		// gesture.
		@Override
		public boolean onDown(MotionEvent motionEvent) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			onScrollStart();
			// distanceX is previous x minus current x, so dragging left gives a positive value and
			// moves time back. With 50 px per hour, a 100 px left drag gives -2 hours.
			float deltaHour = -distanceX / hourWidth;
			localHour = localHour + deltaHour;
			localHour = (localHour % 24 + 24) % 24;
            if (landscapeStage == null)
                return true;
            // The moment and light model are updated on the landscape thread, and the resulting
            // light color is read there. The filter is then applied back on the UI thread, because
            // only that thread may touch the view.
            landscapeStage.getThreadController().post(() -> {
                MomentModel momentModel = landscapeStage.getModel().momentModel;
                landscapeStage.getModel().moment.setLocalRealHour(localHour);
                momentModel.apply();
                landscapeStage.getModel().update();
                int c = landscapeStage.getModel().light.getColor();
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(() -> {
                    // Multiplies each photo channel by the sky light color with no added offset,
                    // so the photo darkens and tints with the time of day.
                    LightingColorFilter filter = new LightingColorFilter(c, 0);
                    photoView.setColorFilter(filter);
                });
            });
			return true;
		}

	};
	private GestureDetector gestureDetector;
	private int menuResId;
	private View container;
	/**
	 * Reused buffer for mapPoints, so no array is allocated per call.
	 */
	private float[] tmpPoint = new float[2];
	/**
	 * Set by onAccept; in crop mode onBack then finishes rather than returning to step 1.
	 */
	private boolean accepted;

	protected PreviewFragment(String name) {
		super(name);
	}

	/**
	 * In mode 1, maps the stored horizonLevel from bitmap coordinates to view coordinates through
	 * the photo matrix. The level defaults to the bitmap height, which is its bottom edge. Mode 2
	 * uses the drag thumb position directly. Any other mode returns -1, which makes applyHorizon
	 * do nothing.
	 */
	private int getHorizonY() {
		if (this.mode == 1) {
			this.tmpPoint[0] = 0;
			this.tmpPoint[1] = getArguments().getInt("horizonLevel", previewBitmap.getHeight());
			this.photoView.getPhotoMatrix().mapPoints(this.tmpPoint);
			return (int) this.tmpPoint[1];
		} else if (this.mode == 2) {
			return (int) this.photoView.getThumbVerticalPosition();
		}
		return -1;
	}

	private void onGlPreloadFinish() {
		String logTag = PreviewFragment.this.logTag;
		DebugLog.debug(logTag, "glOnPreloadFinish");
		startStage();
		int m = this.mode;
		// Continues in preview and crop modes. In horizon mode it continues only once a bitmap
		// exists and the horizon loader is done; otherwise the loader's finish hides the splash
		// later.
		if (!(m == 1 || m == 3 || this.previewBitmap != null && !this.loaderRunning)) return;

		this.handler.post(() -> {
            hideLoading();
            PreviewCallback callback;
            // Outside crop mode, having no bitmap means there is nothing to preview, so the flow
            // finishes through the callback.
            if (previewBitmap == null && mode != 3) {
                callback = getCallback();
                if (callback == null)
                    return;
                callback.onFinish();
                return;
            }
            ViewUtils.hide(splashView);
        });
	}

	private void applyHorizon() {
		int y = getHorizonY();
		if (y < 0) {
			return;
		}
		LandscapeBase landscape = this.landscapeStage.getLandscape();
		// Horizon changes must run on the landscape stage thread, so calls from other threads are
		// posted there.
		if (!this.landscapeStage.getThreadController().isCurrentThread()) {
			this.landscapeStage.getThreadController().post(() -> applyLandscapeHorizon(landscape, y));
		}
		else
		{
            applyLandscapeHorizon(landscape, y);
		}
	}

	private void applyStageSize() {
		Stage stage = this.glView.renderer.rootStage;
		// The root stage has zero width until the surface is sized. The resize listener calls this
		// again when it is.
		if (stage.getWidth() == 0) {
			return;
		}
		this.landscapeStage.setBounds(0, 0, stage.getWidth(), stage.getHeight());
	}


	private void createStage() {
		this.momentModel = new MomentModel(this.location, "Main moment model");

		// In horizon mode, the moment is set to the sum of the sunrise time and the start of the
		// current local day in the location's time zone.
		if (mode == 2) {
			long weatherTime = this.momentModel.day.getSunRiseSetTime().getRiseTime();
			long localTime = weatherTime + TimeUtil.startOfDay(TimeUtil.localNow(this.momentModel.moment.getTimeZone()));
			this.momentModel.moment.setLocalTimeMs(localTime);
			this.momentModel.moment.apply();
		}

		this.landscapeStage = new LandscapeStage(this.momentModel, this.glView.renderer, null);
		CompositeTask textures = this.landscapeStage.getTextures().getRoot();
		// Adding the texture task to the composite delays finishListener until the textures are
		// loaded too.
		tasks.add(textures);
		// Completing momentLoadTask is posted to the main thread, matching where the composite was
		// started.
		App.getInstance().mainThread.post(() -> {
            this.momentLoadTask.done();
            return null;
        });
	}


	private void onAccept() {
		if (this.cropController != null) {
			// The crop params are stored before close so they persist even as the fragment leaves.
			this.cropController.storeOrientationParams();
		}
		accepted = true;
		close(true);
	}

	private void onForward() {
		if (this.mode == 2) {
			this.getNavigator().navigateTo(2);
		} else if (this.mode == 3) {
			// Crop params are stored before navigating away, as in onAccept.
			this.cropController.storeOrientationParams();
			this.getNavigator().navigateTo(1);
		}
	}

	private void storeHorizon() {
		if (this.getPhotoSource() == null) {
			return;
		}
		PhotoSource ps = this.getPhotoSource();
		LandscapeInfo info = ps.landscapeInfo;
		LandscapeProperties landscapeProperties = info.getManifest().getFirstView();
		// Converts the view-space level to photo-source space by multiplying by the scale: a level
		// of 300 at scale 2 stores 600. showPreview divides by the same scale when reading it
		// back.
		landscapeProperties.setHorizonLevel((int) (this.photoView.getHorizonLevel() * ps.scale));
		info.notifyChanged();
		info.validate();
	}


	private void showSwipeHint() {
		this.handler.post(() -> {
            String title = LocaleManager.translate("Swipe the screen to see weather changes over time");
            showHint(guideSection, title);
        });
	}

	/**
	 * Order matters. The atlas and landscape are prepared and the horizon is applied before the
	 * stage is attached and sized. The resize listener is registered last, and stageLoaded then
	 * lets later horizon updates through.
	 */
	private void startStage() {
		this.stageStarted = true;

		Stage stage = this.glView.renderer.rootStage;
		this.landscapeStage.requireSkyAtlas();
		this.landscapeStage.resetLandscape();

		applyHorizon();
		stage.addChild(this.landscapeStage);
		applyStageSize();
		stage.getOnResize().add(this.horizonListener);
		this.stageLoaded = true;
		if (mode == 1) {
			showSwipeHint();
		}
	}

	private void layoutGuide() {
		RectF photoRect = this.photoView.getPhotoRect();
		// Measuring with unspecified specs yields the guide's natural height before it is
		// positioned.
		this.guideSection.measure(0, 0);
		float guideHeight = this.guideSection.getMeasuredHeight();
		if (guideHeight < photoRect.top) {
			int dp8 = this.getResources().getDimensionPixelSize(R.dimen.base_content_margin);
			// Places the guide just above the photo, leaving two margins of gap. With a photo top
			// of 400, a guide of 100 and a margin of 16, it lands at 400 - 100 - 32 = 268.
			ViewCompat.setTranslationY(this.guideSection, photoRect.top - guideHeight - dp8 * 2);
		} else {
			ViewCompat.setTranslationY(this.guideSection, 0);
		}
	}

	private void updateMaxHorizonThreshold() {
		int height = this.guideSection.getMeasuredHeight();
		int dp8 = this.getResources().getDimensionPixelSize(R.dimen.base_content_margin);
		float y0 = ViewCompat.getTranslationY(this.guideSection);
		// The horizon thumb cannot go above the guide's bottom edge plus one margin. With a
		// translation of 268, a margin of 16 and a height of 100, the limit is 384.
		this.photoView.setMaxHorizonThreshold((int) (y0 + dp8 + height));
	}

	private void updateSkyHorizon() {
		// Layout and horizon events can arrive before startStage has attached the stage, so they
		// are ignored until then.
		if (this.stageLoaded) {
			applyHorizon();
		} else {
			String logTag = this.logTag;
			DebugLog.debug(logTag, "updateSkyHorizon: stage NOT loaded yet");
		}
	}

	@Override
	protected boolean canExit() {
		// Horizon and crop modes defer to the base rule; preview mode can exit only once a photo
		// is present.
		if (this.mode == 2 || this.mode == 3)
			return super.canExit();
		else return this.hasPhoto();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.mode == 3) {
			this.cropController.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
		menu.clear();
		// In horizon mode menuResId stays 0 until onPhotoDataLoaded sets it. Until then control
		// falls through to the empty menu. invalidateOptionsMenu later rebuilds it.
		if (this.mode == 2) {
			if (this.menuResId > 0) {
				inflator.inflate(this.menuResId, menu);
				return;
			}
		}
		if (this.mode == 3) {
			if (this.cropController.getMenuResId() > 0) {
				inflator.inflate(this.cropController.getMenuResId(), menu);
			}
		} else {
			inflator.inflate(R.menu.sky_eraser_empty_menu, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.preview_layout, container, false);
		// Reset because the same instance can create a new view after onDestroyView has set the
		// flag.
		destroyed = false;

		initViews(view);


		if (this.mode == 2) {
			if (getSettings().analyticsEnabled) {
			    Analytics.logEvent("dse_horizon_level", (Map)null);
			}
			this.guideSection = (ViewGroup) view.findViewById(R.id.guide_section);
		} else if (this.mode == 1) {
		    if (getSettings().analyticsEnabled) {
			    Analytics.logEvent("dse_preview", (Map)null);
		    }
			this.guideSection = view.findViewById(R.id.preview_guide_section);
		} else if (this.mode == 3) {
            if (getSettings().analyticsEnabled) {
                Analytics.logEvent("dse_crop", (Map)null);
            }
			this.cropContainer = (ViewGroup) view.findViewById(R.id.crop_view_container);
			// Crop mode inflates the crop layout into its container. The action button found by
			// initViews is then replaced with the one inside this layout, because initViews has
			// already run.
			inflater.inflate(R.layout.cut_frame_fragment, this.cropContainer, true);
			this.cropController = new ValroTixController(this);
			this.cropController.setLeftRotateVisible(false);
			this.cropController.bindViews(this.cropContainer);
			guideSection = (ViewGroup) view.findViewById(R.id.preview_guide_section);
			actionButton = cropContainer.findViewById(R.id.button);
			actionButton.setOnClickListener(v -> {
                if (getPhotoSource() == null)
                    return;

                LandscapeProperties landscapeProperties = getPhotoSource().landscapeInfo.getManifest().getFirstView();
                if (getPhotoSource().isLandscapePhoto() && landscapeProperties.isWantSky())
                    onForward();
                else
                    onAccept();
            });
		}else {
			// setMode must be given 1, 2 or 3 before the view is created.
			throw new IllegalArgumentException("Unexpected mode " + this.mode);
		}
		initStage();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Set first so any surface, location or task callback still in flight returns early.
		this.destroyed = true;
		if (this.cropController != null) {
			this.cropController.clearCropView();
		}
		if (this.glView == null) {
			return;
		}
		ViewGroup p = (ViewGroup) this.glView.getParent();
		// The GL view is detached and its renderer thread disposed before the stage, moment model
		// and location it used are disposed.
		p.removeView(this.glView);

		ThreadController renderLock = this.glView.renderer.getThreadController();
		if (renderLock != null) {
			renderLock.dispose();
		}
		if (this.landscapeStage != null) {
			// The resize listener was added only in startStage, so it is removed only if the stage
			// actually started.
			if (stageStarted)
				this.glView.renderer.rootStage.getOnResize().remove(horizonListener);
			this.landscapeStage.dispose();
			this.landscapeStage = null;
		}
		if (this.momentModel != null) {
			this.momentModel.dispose();
			this.momentModel = null;
		}
		if (this.location != null) {
			this.location.dispose();
			this.location = null;
		}
		this.glView.release();
		this.glView = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.forward) {
			this.onForward();
			handled = true;
		} else if (item.getItemId() == R.id.accept) {
			this.onAccept();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (this.photoView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// On Android 10 and above, this asks the container listener set in initViews to
				// pass the gesture insets to the photo view again.
				this.photoView.requestApplyInsets();
			}
		}
	}

	@Override
	public void onStop() {
		// The edited horizon is saved before the fragment stops so the level survives leaving the
		// screen.
		if (this.mode == 2) {
			if (this.getPhotoSource() != null) {
				storeHorizon();
				PhotoSource ps = this.getPhotoSource();
				LandscapeProperties landscapeProperties = ps.landscapeInfo.getManifest().getFirstView();
				String logTag = this.logTag;
				DebugLog.debug(logTag, "onStop: level=%d", landscapeProperties.getHorizonLevel());
			}
		}
		super.onStop();
	}

	@Override
	protected void onBack() {
		// In crop mode, back finishes if the photo is ready or was accepted, and otherwise returns
		// to step 1. The other modes go to step 2 when a horizon edit was requested, and otherwise
		// finish.
		if (this.mode == 3) {
			if (this.isPhotoReady() || this.accepted) {
				PreviewCallback callback = this.getCallback();
				callback.onFinish();
			} else {
				PreviewCallback callback = this.getCallback();
				callback.openStep(1);
			}

		} else {
			if (this.horizonRequested) {
				PreviewCallback callback = this.getCallback();
				callback.openStep(2);
			} else {
				PreviewCallback callback = this.getCallback();
				callback.onFinish();
			}
		}
		super.onBack();
	}

	@Override
	public void onRelease() {
		// Recycles the preview bitmap and drops the reference so it is not reused after release.
		if (this.previewBitmap != null) {
			this.previewBitmap.recycle();
			this.previewBitmap = null;
		}
		if (this.photoView != null) {
			this.photoView.release();
		}
		if (this.cropController != null) {
			this.cropController.pauseCropView();
			this.cropController = null;
		}
	}

	@Override
	public boolean isSkyEnabled() {
		if (this.getPhotoSource() != null) {
			PhotoSource ps = this.getPhotoSource();
			LandscapeProperties landscapeProperties = ps.landscapeInfo.getManifest().getFirstView();
			return landscapeProperties.isWantSky();
		}
		// Without a photo source, the sky is treated as wanted.
		return true;
	}

	private void initViews(View view) {
		this.stageLoaded = false;
		this.splashView = view.findViewById(R.id.splash);

		String logTag = this.logTag;
		DebugLog.debug(logTag, "init: mode=%d", this.mode);
		Context context = this.getContext().getApplicationContext();
		// The engine and runtime singletons are created on demand from the application context if
		// nothing has set them up yet.
		if (App.getInstance() == null) {
			App.init(context);
		}
		if (RuntimeContext.getInstance() == null) {
			RuntimeContext.init(context);
		}

		CompositeTask q = new CompositeTask();


		this.locationManager = Host.getInstance().getModel().getLocationManager();

		this.glView = new ValdeRoView(context);
		this.glView.events.add(surfaceCreatedListener);
		ViewGroup mainContent = (ViewGroup) view.findViewById(R.id.main_content);
		if (this.mode == 3) {
			// Crop mode insets the GL content on the left, top and right. The bottom margin leaves
			// room for the blue button plus two base margins.
			int pad = (int) TypedValue.applyDimension(5, 5, view.getContext().getResources().getDisplayMetrics());
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainContent.getLayoutParams();
			params.leftMargin = pad;
			params.rightMargin = pad;
			params.topMargin = pad;
			int blueButtonHeight = this.getResources().getDimensionPixelSize(R.dimen.blue_button_heght);
			int dp8 = this.getResources().getDimensionPixelSize(R.dimen.base_content_margin);
			params.bottomMargin = blueButtonHeight + dp8 * 2;
			mainContent.setLayoutParams(params);
		}
		if (mainContent != null) {
			mainContent.addView(this.glView);
		}
		this.momentLoadTask = new AsyncTask();
		q.add(this.momentLoadTask);

		this.container = view.findViewById(R.id.container);

		this.photoView = (PreviewPhotoView) view.findViewById(R.id.preview_view);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			this.container.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					Insets systemGestures = insets.getSystemGestureInsets();
					if (PreviewFragment.this.photoView != null) {
						PreviewFragment.this.photoView.setInsets(systemGestures);
					}
					// Only the gesture insets are forwarded; the system window insets are consumed
					// so children do not apply them again.
					return insets.consumeSystemWindowInsets();
				}
			});
		}

		this.bitmapLoadTask = new AsyncTask();
		this.bitmapLoadTask.setName("bitmapLoadTask");
		q.add(this.bitmapLoadTask);
		// Started at once and completed by showPreview, so the composite cannot finish before a
		// preview is in place.
		this.bitmapLoadTask.start();


		if (this.mode == 1) {
			if (this.previewBitmap != null) {
				// A bitmap handed in through setPreviewBitmap before the view existed is shown
				// right away in preview mode.
				showPreview(this.previewBitmap);
			}
		}
		if (this.mode == 1) {
			gestureDetector = new GestureDetector(context, gestureListener);
		}

		if (this.mode == 1) {
			// Only preview mode routes container touches to the gesture detector for time swiping.
			this.container.setOnTouchListener(touchListener);
			ViewGroup.LayoutParams params = view.findViewById(R.id.card_view).getLayoutParams();
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
				// Keeps the card's side and top margins and clears its bottom margin.
				mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 0);
				view.findViewById(R.id.card_view).setLayoutParams(mlp);
			}
		}

		this.tasks = q;
		// The finish callback is attached before start, so a composite that completes immediately
		// still reports.
		q.onFinishCallback = this.finishListener;
		this.tasks.start();

		this.actionButton = view.findViewById(R.id.button);
		// The button starts visible only in horizon mode; in crop mode onCreateView later rebinds
		// it to the crop layout's button.
		this.actionButton.setVisibility(this.mode == 2 ? View.VISIBLE : View.GONE);
		actionButton.setOnClickListener(v -> {
            if (getPhotoSource() == null)
                return;

            LandscapeProperties landscapeProperties = getPhotoSource().landscapeInfo.getManifest().getFirstView();
            // Landscape photos that want a sky go on to the next step; everything else is accepted
            // here.
            if (getPhotoSource().isLandscapePhoto() && landscapeProperties.isWantSky())
                onForward();
            else
                onAccept();
        });
	}

	@Override
	protected String getTitle() {
		if (this.mode == 2) {
			return LocaleManager.translate("Horizon Level");
		}
		if (this.mode == 3) {
			return LocaleManager.translate("Pan and Crop");
		}
		return LocaleManager.translate("Preview");
	}

	@Override
	public boolean handleBack() {
		if (super.handleBack()) {
			return true;
		}
		PhotoSource photoSource = this.getPhotoSource();

		if (this.mode == 3) {
			// A valid crop is stored and closes the screen. Otherwise, for a landscape photo, the
			// manifest is reset to want a sky and its name is cleared before back proceeds.
			if (canCrop()) {
				this.cropController.storeOrientationParams();
				if (this.canAccept()) {
					close(true);
					return true;
				}
			}
			if (photoSource != null && this.getPhotoSource().isLandscapePhoto()) {
				LandscapeInfo info = photoSource.landscapeInfo;
				LandscapeManifest manifest = info.getManifest();
				manifest.getFirstView().setWantSky(true);
				manifest.setName("");
			}
		} else {
			// A moved horizon on a non-landscape photo closes the screen and marks
			// horizonRequested so onBack opens step 2.
			if (photoSource != null && !this.getPhotoSource().isLandscapePhoto() && this.photoView.isHorizonLevelChanged() && canCrop()) {
				this.horizonRequested = true;
				close(true);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean canAccept() {
		if (this.mode == 3) {
			return this.cropController.isCropValid();
		}
		return super.canAccept();
	}

	@Override
	public void onLayoutChanged() {
		updateSkyHorizon();
		this.layoutGuide();
		updateMaxHorizonThreshold();
	}

	@Override
	public void onHorizonChanged(float horizonLevel) {
		// The level is persisted first, so the stage refresh and storage stay in step.
		storeHorizon();
		updateSkyHorizon();
	}

	public void onPhotoDataLoaded(PhotoSource photoSource) {
		String logTag = this.logTag;
		DebugLog.debug(logTag, "onPhotoDataLoaded");
		if (this.mode == 2 && photoSource != null) {
			Bitmap bitmap = BitmapUtils.rotateWithMask(photoSource.landscapeInfo, photoSource.photo, photoSource.mask);
			showPreview(bitmap);

			String title = LocaleManager.translate("Set horizon level");
			showHint(this.guideSection, title);
			this.layoutGuide();
			updateMaxHorizonThreshold();

			LandscapeProperties landscapeProperties = getPhotoSource().landscapeInfo.getManifest().getFirstView();
			// Photos that are not landscape photos, or that do not want a sky, end here with
			// Accept; the rest show Next and the forward menu.
			if (!getPhotoSource().isLandscapePhoto() || !landscapeProperties.isWantSky()) {
				this.actionButton.setText(LocaleManager.acceptText());
				this.menuResId = R.menu.sky_eraser_accept;
			} else {
				this.actionButton.setText(LocaleManager.translate("Next"));
				this.menuResId = R.menu.sky_eraser_forward;
			}
		} else if (this.mode == 1 && this.hasPhoto()) {
			if (this.previewBitmap == null && photoSource.photo != null && photoSource.mask != null) {
				Bitmap bitmap = BitmapUtils.rotateWithMask(photoSource.landscapeInfo, photoSource.photo, photoSource.mask);
				showPreview(bitmap);
			}
		} else if (this.mode == 3 && photoSource != null) {
			// Crop mode shows the preview when no bitmap is set yet and both photo and mask exist.
			// It also shows it when the sky is not wanted and the photo alone exists.
			boolean doShowPreview = this.previewBitmap == null && photoSource.photo != null && photoSource.mask != null;

			boolean wantSky = photoSource.landscapeInfo.getManifest().getFirstView().isWantSky();
			doShowPreview = doShowPreview || (!wantSky && photoSource.photo != null);

			if (doShowPreview) {
				ObjectUtil.assertNotNull(this.glView, "myGlView null");
				if (this.glView == null) {
					Log2.error(String.format("myGlView null. mode=%s, destroyed=%b", mode, this.destroyed));
					return;
				}
				// Without a sky the GL view is made invisible rather than gone, so it keeps its
				// place in the layout.
				this.glView.setVisibility(wantSky ? View.VISIBLE : View.INVISIBLE);
				this.hourWidth = this.cropContainer.getWidth() / 24f;

				// Passing null keeps any existing bitmap but still completes bitmapLoadTask; the
				// crop controller then takes the rotated photo.
				showPreview(null);

				Bitmap bitmap = BitmapUtils.rotateWithMask(photoSource.landscapeInfo, photoSource.photo, photoSource.mask);
				this.cropController.setPhoto(photoSource, bitmap);
				this.cropController.setCropEnabled(true);
				boolean finalStep = !wantSky || !photoSource.isLandscapePhoto();
				this.cropController.setFinalStep(finalStep);
			}
		}

		// Rebuilds the options menu so it reflects the menuResId or crop state set above.
		this.getActivity().invalidateOptionsMenu();
	}

	public void showPreview(Bitmap bitmap) {
		String logTag = this.logTag;
		DebugLog.debug(logTag, "onPreviewReady");


		Bitmap oldBitmap = null;
		// The old bitmap is recycled only after the new one is on the view, and never when the
		// same bitmap is passed again.
		if (this.previewBitmap != null) {
			if (this.previewBitmap != bitmap) {
				oldBitmap = this.previewBitmap;
			}
		}

		if (bitmap != null) {
			this.previewBitmap = bitmap;
			this.photoView.setPhoto(this.previewBitmap);
		}
		// hourWidth follows the current bitmap, which is still the previous one when null is
		// passed.
		if (previewBitmap != null)
			this.hourWidth = previewBitmap.getWidth() / 24f;

		this.bitmapLoadTask.done();

		if (oldBitmap != null) {
			oldBitmap.recycle();
		}


		if (this.mode == 2) {
			this.photoView.setHorizonLevelListener(this);

			PhotoSource photoSource = this.getPhotoSource();
			LandscapeProperties landscapeProperties = photoSource.landscapeInfo.getManifest().getFirstView();

			boolean hasLevel = landscapeProperties.hasHorizonLevel();
			// The stored level is in photo-source space, so it is divided by the scale: 600 at
			// scale 2 gives 300. With no stored level, half the photo height is used and marked as
			// changed.
			float y = (float) landscapeProperties.getHorizonLevel() / photoSource.scale;
			if (!hasLevel) {
				y = photoSource.photo.getHeight() / 2;
				this.photoView.setHorizonLevelChanged(true);
			}
			this.photoView.setHorizonLevel(y);

			this.photoView.setResizeListener(this);
			if (!hasLevel) {
				this.loaderRunning = true;
				// no stored horizon level yet, load it in the background
				this.getLoaderManager().initLoader(10, null, new LoaderManager.LoaderCallbacks<Object>() {
					@Override
					public Loader<Object> onCreateLoader(int id, Bundle args) {
						PreviewFragment.this.prepareStageLoad();
						HorizonLevelLoader loader = new HorizonLevelLoader(PreviewFragment.this.getActivity());
						loader.setSource(PreviewFragment.this.getDataSource().getSource());
						return loader;

					}

					@Override
					public void onLoadFinished(Loader<Object> loader, Object items) {
						String logTag = PreviewFragment.this.logTag;
						DebugLog.info(logTag, "onLoadFinished: ");
						PhotoSource photoSource = PreviewFragment.this.getPhotoSource();
						LandscapeProperties landscapeProperties = photoSource.landscapeInfo.getManifest().getFirstView();
						PreviewFragment.this.photoView.setHorizonLevel((float) landscapeProperties.getHorizonLevel() / photoSource.scale);
						updateSkyHorizon();

						PreviewFragment.this.getLoaderManager().destroyLoader(loader.getId());
						loaderRunning = false;
						if (stageStarted) {
							hideLoading();
							ViewUtils.hide(splashView);
						}
					}

					@Override
					public void onLoaderReset(Loader<Object> loader) {
					}
				});
			}
			// When the stage is already running, the splash can go as soon as the preview exists.
			if (this.stageStarted) {
				this.hideLoading();
				ViewUtils.hide(this.splashView);
			}
		}
	}

	private void applyLandscapeHorizon(LandscapeBase landscape, int y) {
		// The level is set on the first view, then the landscape info is notified and validated
		// before the landscape refreshes.
		LandscapeProperties landscapeProperties = landscape.landscapeInfo.getManifest().getFirstView();
		landscapeProperties.setHorizonLevel(y);
		landscape.landscapeInfo.notifyChanged();
		landscape.landscapeInfo.validate();
		landscape.refresh();
	}
	/**
	 * Must be set before onCreateView for preview mode to show it in initViews. A later
	 * showPreview with a different bitmap recycles this one.
	 */
	public void setPreviewBitmap(Bitmap previewBitmap) {
		this.previewBitmap = previewBitmap;
	}

	/**
	 * Must be called before the view is created; onCreateView and initViews branch on the mode and
	 * reject unknown values.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
}
