/*
 * Holds callers until a composite loading task finishes: whenReady runs the callback at once when
 * the loader is done, otherwise registers it once on the finish signal and starts the loader on
 * the first wait if it has not started.
 */
package yo.host.settings;

import rs.lib.mp.Initializer;
import rs.lib.mp.ThreadCallback;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.CompositeTask;

public final class ReadyGate extends Initializer {
    private CompositeTask loader = new CompositeTask();

    @Override
    public boolean isReady() {
        return this.loader.isFinished();
    }

    public final CompositeTask getLoader() {
        return this.loader;
    }

    @Override
    public void whenReady(final ThreadCallback onReady) {
        if (this.loader.isFinished()) {
            onReady.run();
            return;
        }
        // addOnce means each callback runs at most once, when the loader finishes.
        this.loader.onFinishSignal.addOnce(new ReadyGate.ReadyListener(onReady));
        if (!this.loader.isStarted()) {
            this.loader.start();
        }
    }

    static final class ReadyListener implements EventListener<Event> {
        final ThreadCallback onReady;

        ReadyListener(ThreadCallback onReady) {
            this.onReady = onReady;
        }

        @Override
        public void onEvent(Event event) {
            this.onReady.run();
        }
    }
}
