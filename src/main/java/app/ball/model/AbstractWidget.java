package app.ball.model;

import app.main.MainApp;
import rs.lib.mp.event.Signal;

import rs.lib.gl.control.LayoutBox;

/**
 * Base widget that enforces strict alternation: start must be called before
 * stop, and calling either one twice in a row throws an Error.
 */
public abstract class AbstractWidget extends LayoutBox {
    public Signal stopSignal = new Signal();
    protected MainApp stage;
    protected boolean active;
    private boolean isRunning;

    public AbstractWidget(MainApp stage) {
        this.stage = stage;
        setClipToBounds(true);
    }

    public void runLater(Runnable runnable) {
        post(runnable);
    }

    protected abstract void post(Runnable runnable);

    @Override
    protected void onDispose() {
        this.stage = null;
        super.onDispose();
    }

    protected abstract void onStop();

    /**
     * onStop runs before isRunning is cleared, and stopSignal is dispatched last, so listeners
     * see the stopped state.
     */
    public void stop() {
        if (!isRunning) throw new Error("Not running");

        onStop();
        isRunning = false;
        stopSignal.dispatch(null);
    }

    public boolean updateEffectiveVisible() {
        return active;
    }

    protected abstract void onStart();

    public void start() {
        if (isRunning) throw new Error("Already running");
        onStart();
        isRunning = true;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
