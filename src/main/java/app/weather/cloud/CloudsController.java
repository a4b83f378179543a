/*
 * Shows and hides the cloud overlay of the host's CloudField at random intervals while the stage
 * model is active and the host is visible. A Timer, armed with a random delay of up to 2400
 * seconds, hides the overlay on each tick and rearms itself. The overlay texture is loaded lazily
 * on the first show or hide request. The request that starts the load runs when it finishes;
 * requests made during loading or after an error are dropped. dispose removes the listeners and
 * cancels loading.
 */
package app.weather.cloud;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import app.weather.clouds.classic.CloudField;
import lib.core.FloatRange;
import rs.lib.mp.event.DataEvent;
import app.render.gl.SceneRenderer;
import app.render.gl.SimpleTextureLoadTask;
import rs.lib.mp.Debug;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.time.Timer;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;

public class CloudsController {

    /**
     * loadClouds appends this to the stage type with a slash to form the texture path.
     */
    public static String cloudsAssetPath = "stage/sky/livia_clouds";
    private CloudLayer host;
    private SimpleTextureLoadTask loader;
    private Runnable onLoaded;
    /**
     * Only full-change deltas reread whether the stage model is active.
     */
    private final EventListener weatherListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            StageChanges delta = (StageChanges) ((DataEvent)e).data;
            if (delta.all) {
                setHasClouds(host.getStageModel().isActive());
            }
        }
    };

    /**
     * Runs on each timer tick: hides the overlay, then arms the timer again with a fresh random
     * delay.
     */
    private EventListener stageListener = (EventListener<Event>)((e) -> {
        hideClouds();
        scheduleTimer();
    });
    private Timer timer;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            host.updateOnStage().getCloudOverlay().hide();
        }
    };

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // The overlay is shown only for fair, partlyCloudy or mostlyCloudy weather and only
            // when the field has its overlay enabled.
            boolean canShow = hasCloudyWeather() && (getCloudSky().isOverlayEnabled() == true);
            if (!canShow) {
                return;
            }

            host.updateOnStage().getCloudOverlay().show();
        }
    };

    /**
     * Returns at once after a cancel, as dispose causes. Otherwise it gives the loaded texture to
     * the overlay and runs the pending request.
     */
    private AsyncTask.FinishCallback loaderListener = new AsyncTask.FinishCallback() {
        @Override
        public void onFinish(TaskEvent e) {
            if (loader.isCancelled()) {
                return;
            }
            host.updateOnStage().getCloudOverlay().texture = loader.getTexture();
            if (onLoaded != null) {
                onLoaded.run();
            }
        }
    };
    private boolean hasClouds = false;
    private boolean visible = false;

    /**
     * Reads the host's stage model right away, so the host must already provide one.
     */
    public CloudsController(CloudLayer host) {
        this.host = host;
        timer = new Timer(1000);
        timer.getOnTick().add(stageListener);
        YoStageModel model = host.getStageModel();
        model.changeEvents.add(weatherListener);
        setHasClouds(model.isActive());
    }

    private void scheduleTimer() {
        // A draw of 1.5 seconds becomes a 1500 ms delay.
        float r = RandomUtil.inRange(new FloatRange(0, 2400));
        long delay = (long)(r * 1000);
        timer.setDelay(delay);
        timer.start();
    }

    // The timer runs only while there are clouds and the layer is visible.
    private void updateTimer() {
        boolean timerShouldRun = hasClouds && visible;
        if (timer.isRunning() == timerShouldRun) return;
        if (timerShouldRun) {
            scheduleTimer();
        } else {
            timer.stop();
        }
    }

    private void setHasClouds(boolean v) {
        if (hasClouds == v) return;
        hasClouds = v;
        updateTimer();
    }

    private CloudField getCloudSky() {
        return host.updateOnStage();
    }

    private boolean hasCloudyWeather() {
        String cloudsMode = host.getStageModel().model.weather.sky.clouds.getValue();
        boolean result = ObjectUtil.areEqual(cloudsMode, "partlyCloudy") || ObjectUtil.areEqual(cloudsMode, "fair") || ObjectUtil.areEqual(cloudsMode, "mostlyCloudy");
        return result;
    }

    public void hideClouds() {
        this.runWhenLoaded(this.hideRunnable);
    }

    /**
     * Unsubscribing needs host, so host is cleared last. Cancelling the load makes loaderListener
     * skip its work.
     */
    public void dispose() {
        timer.getOnTick().remove(stageListener);
        YoStageModel model = host.getStageModel();
        model.changeEvents.remove(weatherListener);
        AsyncTask async = this.loader;
        if (async != null) {
            async.cancel();
        }

        host = null;
    }

    public void showClouds() {
        this.runWhenLoaded(this.showRunnable);
    }

    /**
     * Starts at most one load: once loader is set, later calls return at once. The callback is
     * stored before the host checks, so a missing host or stage leaves it set with no load; in
     * debug builds those cases throw instead.
     */
    private void loadClouds(Runnable onLoaded) {
        if (loader != null) {
            return;
        }
        this.onLoaded = onLoaded;
        DisplayObject host = this.host;
        if (host == null) {
            if (Debug.enabled) {
                throw new RuntimeException("myHost is null");
            }
            return;
        }
        if (host.getStageRef() == null) {
            if (Debug.enabled) {
                throw new RuntimeException("myHost.stage is null");
            }
            return;
        }
        String path = this.host.getStageModel().stageType + "/" + cloudsAssetPath;
        SceneRenderer sceneRenderer = (SceneRenderer) this.host.getStageRef().getRenderer();
        this.loader = new SimpleTextureLoadTask(sceneRenderer, path);
        this.loader.texture.setMinFilter(2);
        this.loader.onFinishCallback = this.loaderListener;
        this.loader.start();
    }

    public void setEnabled(boolean v) {
        if (this.visible == v) return;
        this.visible = v;
        updateTimer();
    }

    /**
     * Starts loading with r when nothing is loaded yet, drops r while loading or after an error,
     * and runs r at once when the texture is ready.
     */
    private void runWhenLoaded(Runnable r) {
        AsyncTask loader = this.loader;
        if (loader == null) {
            this.loadClouds(r);
            return;
        }
        if (loader.isRunning()) {
            return;
        }
        if (loader.getError() != null) {
            return;
        }
        r.run();
    }
}
