/*
 * Full-viewport overlay that fades its alpha in or out on a timer, hosts one ChildWaitPage at a
 * time and tracks the current AsyncTask. showWithCallback and hideWithCallback store the caller's
 * callback in pendingCallback and choose doneCallbackNormal or doneCallbackHide as
 * onCompleteAction. When a fade ends or is cancelled, completeAction runs that action and then
 * each callback queued by addCallback. updatePage attaches the page while the screen is visible
 * and has a parent; stage changes and setPage call it. finishedSignal fires whenever the combined
 * state of task finished and page ready changes.
 */
package app.ui.wait;

import app.render.gl.ColorQuad;
import rs.lib.mp.event.Signal;
import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.display.text.TextFormat;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.time.Timer;

import yo.lib.model.location.LocationManager;

public class WaitScreen extends LayoutBox {
    /**
     * When set, setAlpha scales each alpha by 0.8, so even a fully shown screen stays see-through.
     */
    public static boolean compactMode;

    private boolean finished;
    private ResultCallback onCompleteAction;
    private ResultCallback pendingCallback;

    private LocationManager locationManager;

    public interface ResultCallback {
        void onResult (boolean completed);
    }

    public TextFormat defaultFormat;

    public TextFormat bodyFormat;

    public TextFormat titleFormat;

    private AsyncTask currentTask;
    private ProgressWaitPage waitPage;
    /**
     * The action is cleared before it runs, so a callback that starts a new show or hide installs
     * its own action without having it wiped here. Queued callbacks then get the same result.
     */
    private void completeAction(boolean completed) {
        ResultCallback e = onCompleteAction;
        onCompleteAction = null;
        if (e != null) {
            e.onResult(completed);
        }
        runAddedCallbacks(completed);
    }

    private EventListener<Event> animationListener = new EventListener<Event>() {
        public void onEvent(Event event) {

            long time = System.currentTimeMillis();
            // If the clock moved backwards, the fade restarts from now instead of getting a
            // negative delta.
            if (time < animationStart) animationStart = time;
            float delta = (time - animationStart) / (animationSeconds * 1000);
            boolean finish = false;
            if (delta > 1) {
                finish = true;
                delta = 1;
            }
            // Linear fade: from 0 to 1 over 0.4 seconds, 100 ms in gives delta 0.25 and alpha
            // 0.25. Past the end, delta is capped at 1 and the fade completes.
            float alpha = fromAlpha + (toAlpha - fromAlpha) * delta;

            setAlpha(alpha);

            if (finish) {
                completeAnimation();
            }
        }
    };

    private EventListener<Event> resizeListener = e->{
        if (WaitScreen.this.isVisible() == false) return;
        setSize(getStage().getViewportWidth(), getStage().getViewportHeight());
        WaitScreen.this.validate();
    };

    private EventListener<Event> childStateListener = e->updateFinished();

    /**
     * Stopping a running fade reports false to the pending action and to the queued callbacks.
     */
    private void cancelAnimation() {
        if (animating) {
            ticker.stop();
            ticker.getTickSignal().remove(animationListener);
            completeAction(false);
        }
        animating = false;
    }
    private void completeAnimation() {
        animating = false;
        ticker.stop();
        ticker.getTickSignal().remove(animationListener);

        completeAction(true);
    }
    private void updatePage() {
        if (isDisposed()) {
            return;
        }

        // The page belongs in the tree only while the screen is visible and has a parent.
        // Comparing with isAttached makes repeated calls do nothing.
        boolean visible = isVisible() && parent != null;
        if (currentPage == null) {
            return;
        }

        if (currentPage.isAttached() == visible) {
            return;
        }

        if (visible) {
            addChild(currentPage);
            // The page is sized before attach so its first layout uses the screen's size.
            currentPage.setSize(getWidth(), getHeight());
            currentPage.attach();
            invalidate();
        } else {
            currentPage.detach();
            removeChild(currentPage);
        }

    }

    private ResultCallback doneCallbackNormal = new ResultCallback() {
        @Override
        public void onResult(boolean completed) {
            ResultCallback c = pendingCallback;
            pendingCallback = null;
            if (c != null) {
                c.onResult(completed);
            }
        }
    };

    /**
     * Hides the screen only after the caller's callback has run, whether the fade completed or was
     * cancelled.
     */
    private ResultCallback doneCallbackHide = new ResultCallback() {
        @Override
        public void onResult(boolean completed) {
            ResultCallback c = pendingCallback;
            pendingCallback = null;
            if (c != null) {
                c.onResult(completed);
            }
            WaitScreen.this.setVisible(false);
        }
    };

    private EventListener<Event> finishListener = e->updateFinished();

    public float animationSeconds = 0.4f;
    private boolean transparent = false;
    private boolean animating = false;
    private long animationStart = 0;
    private float fromAlpha = 0;
    private float toAlpha = 0;
    private ColorQuad background;

    public Signal finishedSignal;
    public Signal attachSignal;
    public Signal alphaSignal;
    private ChildWaitPage currentPage = null;
    private Timer ticker;

    public WaitScreen() {
        name = "WaitScreen";

        background = new ColorQuad();
        background.setColor(0x142637);
        background.name = "background";
        addChild(background);

        finishedSignal = new Signal();
        attachSignal = new Signal();
        alphaSignal = new Signal();

        currentPage = null;

        finishedSignal = new Signal();
        // The ticker drives the fade; each tick recomputes alpha from the wall clock, so the
        // fade's length does not depend on the tick rate.
        ticker = new Timer(1L);
    }

    @Override
    protected void onBeforeValidate() {
        if (currentPage != null) {
            currentPage.setSize(getWidth(), getHeight());
        }

        background.setSize(getWidth(), getHeight());
    }

    @Override
    protected void onDispose() {
        // The page is disposed here only when it is outside the display tree.
        if (currentPage != null && currentPage.parent == null) {
            if (!currentPage.isDisposed()) {
                currentPage.dispose();
            }
            currentPage = null;
        }
        waitPage = null;
        ticker.stop();
        ticker = null;
        super.onDispose();
    }

    @Override
    public void onStageAdded() {
        super.onStageAdded();
        if (isOnStage()) {
            setSize(getStage().getViewportWidth(), getStage().getViewportHeight());
        }
    }

    @Override
    public void onStageRemoved() {
        super.onStageRemoved();
    }

    public ProgressWaitPage getProgressWaitPage () {
        return waitPage;
    }

    public AsyncTask getTask () {
        return currentTask;
    }

    public void showImmediately() {
        setVisible(true);
        setAlpha(1);
    }

    public ProgressWaitPage requireProgressWaitPage () {
        if (waitPage == null) {
            waitPage = new ProgressWaitPage(this, locationManager);
        }
        return waitPage;
    }

    @Override
    public void setAlpha(float value) {
        if (compactMode) {
            value *= 0.8f;
        }
        // alphaSignal fires only when the screen moves between fully opaque and not. In compact
        // mode a requested 1 becomes 0.8, which counts as transparent.
        boolean transparent = 1 != value;
        if (this.transparent != transparent) {
            this.transparent = transparent;
            alphaSignal.dispatch(null);
        }
        super.setAlpha(value);
    }

    private void startAnimation(float alpha) {
        if (animating) {
            cancelAnimation();
        }
        // If the alpha is already at the target, the fade finishes at once with true.
        if (getAlpha() == alpha) {
            completeAction(true);
            return;
        }
        animationStart = System.currentTimeMillis();
        fromAlpha = getAlpha();
        toAlpha = alpha;
        animating = true;
        ticker.getTickSignal().add(animationListener);
        ticker.reset();
        ticker.start();
    }

    @Override
    protected void onOnStageChanged(boolean isOnStage) {
        // Joining the stage subscribes to resizes, takes the viewport size and validates at once
        // so the first frame is laid out; leaving the stage unsubscribes.
        if (getStage() != null) {
            if (isOnStage) {
                getStage().getResizeSignal().add(resizeListener);
                setSize(getStage().getViewportWidth(), getStage().getViewportHeight());
                invalidate();


                validate();
            } else {
                getStage().getResizeSignal().remove(resizeListener);
            }
        }

        // The page is then attached or detached to match, and attachSignal announces the change.
        updatePage();

        attachSignal.dispatch(null);
    }

    public void setPage (ChildWaitPage child) {
        ChildWaitPage oldPage = currentPage;
        if (oldPage == child) {
            return;
        }

        // The old page loses the state listener and leaves the tree if it was attached. updatePage
        // attaches the new page only when the screen is visible.
        if (oldPage != null) {
            oldPage.changeSignal.remove(childStateListener);
            if (currentPage.isAttached()) {
                currentPage.detach();
                removeChild(currentPage);
            }
        }

        child.changeSignal.add(childStateListener);
        currentPage = child;
        updatePage();
    }

    public void hideWithCallback(ResultCallback callback) {
        if (animating) {
            cancelAnimation();
        }
        // The cancel above has already reported false to the previous callback before this one
        // replaces it.
        pendingCallback = callback;
        onCompleteAction = doneCallbackHide;

        // With reduced animations, alpha jumps to 0 and the hide completes synchronously, which
        // also makes the screen invisible.
        if(getStage().getAnimationSettings().isReduced()) {
            setAlpha(0);
            completeAction(true);
            return;
        }

        startAnimation(0);
    }

    public void showWithCallback(ResultCallback callback) {
        if (animating) {
            cancelAnimation();
        }
        pendingCallback = callback;
        onCompleteAction = doneCallbackNormal;
        // The screen becomes visible before the fade so the rising alpha can be seen.
        setVisible(true);
        startAnimation(1);
    }

    public void setTask(AsyncTask task) {
        AsyncTask h = currentTask;
        if (h == task) {
            return;
        }

        if (h != null) {
            h.onFinishSignal.remove(finishListener);
        }

        // The page is told of the swap with both tasks, and the new task's finish signal then
        // feeds updateFinished.
        AsyncTask oldTask = currentTask;
        currentTask = task;

        if (currentPage != null) {
            currentPage.handleTaskChange(task, oldTask);
        }

        if (task != null) {
            task.onFinishSignal.add(finishListener);
        }

        updateFinished();
    }

    private void updateFinished() {
        // Finished means the task is finished and, when there is a page, that page is ready. For
        // example, a finished task with an unready page gives false. The signal fires only when
        // this value changes.
        boolean i = currentTask.isFinished();
        if (currentPage != null) {
            if (i && currentPage.isReady()) {
                i = true;
            } else {
                i = false;
            }
        }

        if (finished == i) {
            return;
        }

        finished = i;
        finishedSignal.dispatch(null);
    }

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /** The alpha of the background quad, so the scene shows through a modal wait. */
    public float overlayAlpha = 1;

    /** Builds the text formats the pages use and applies the overlay alpha. */
    public void init() {
        // Fonts scale with uiScale: at 2 they are 32, 28 and 72.
        float scale = engine.core.Config.uiScale;
        defaultFormat = new TextFormat("sans-serif", 16 * scale);
        bodyFormat = new TextFormat("sans-serif", 14 * scale);
        titleFormat = new TextFormat("sans-serif-light", 36 * scale);
        background.setAlpha(overlayAlpha);
        // Hidden until a wait opens it.
        setVisible(false);
    }

    /** A modal screen takes the touches, so nothing under it reacts. */
    public void setModal(boolean value) {
        setInteractive(value);
    }

    /** True while the hiding fade runs. */
    public boolean isClosing() {
        return animating && onCompleteAction == doneCallbackHide;
    }

    public void open(ResultCallback callback) {
        showWithCallback(callback);
    }

    public void close(ResultCallback callback) {
        hideWithCallback(callback);
    }

    /** The queue the screen's work runs on: the main thread's. */
    public rs.lib.mp.thread.TaskQueue getThread() {
        return rs.lib.mp.Threads.getManager().getMainQueue();
    }

    /**
     * Callbacks waiting for the running fade; completeAction empties the list.
     */
    private final java.util.ArrayList<ResultCallback> addedCallbacks = new java.util.ArrayList<>();

    /** Calls back when the running fade ends, with its result; at once (true) when none runs. */
    public void addCallback(ResultCallback callback) {
        if (!animating) {
            callback.onResult(true);
            return;
        }
        addedCallbacks.add(callback);
    }

    private void runAddedCallbacks(boolean completed) {
        // The loop runs over a copy of the list, which is cleared first, so a callback may call
        // addCallback without disturbing the loop. Such a new callback runs at once, or waits for
        // the fade it started.
        java.util.ArrayList<ResultCallback> callbacks = new java.util.ArrayList<>(addedCallbacks);
        addedCallbacks.clear();
        for (ResultCallback c : callbacks) {
            c.onResult(completed);
        }
    }
}
