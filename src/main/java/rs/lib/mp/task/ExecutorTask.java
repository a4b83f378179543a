/*
 * Runs a subclass's doRun on an Executor and reports the outcome through AsyncTask's finish
 * methods. doStart captures a Handler for the starting thread's looper and submits one runnable.
 * That runnable calls doRun, turns a RuntimeException into an RsError, and then builds a finish
 * step. The step is posted back through the handler, or run in place on the executor thread when
 * the starting thread had no looper.
 */
package rs.lib.mp.task;

import java.util.concurrent.Executor;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.RsError;

/**
 * Runs doRun on the executor, then finishes on the thread that started it (when that thread has a
 * looper): done, or with an error when doRun threw. A result set in doRun is kept for the finish
 * listeners.
 */
public abstract class ExecutorTask<T> extends AsyncTask {
	private final Executor executor;
	/**
	 * Volatile because setResult runs on the executor thread, while finish listeners read
	 * getResult on the thread that finishes the task.
	 */
	private volatile T result;

	public ExecutorTask(Executor executor) {
		this.executor = executor;
	}

	protected abstract void doRun();

	@Override
	protected void doStart() {
		// Looked up before the hand-off, because inside the executor Looper.myLooper() would give
		// the executor thread's looper instead.
		Looper looper = Looper.myLooper();
		Handler handler = looper != null ? new Handler(looper) : null;
		executor.execute(() -> {
			RsError error = null;
			try {
				log("doRun()");
				doRun();
			} catch (RuntimeException e) {
				// Only a RuntimeException becomes an error finish; an Error thrown by doRun leaves
				// the runnable before any finish step is built.
				error = new RsError(e, e.getMessage());
			}
			RsError finalError = error;
			Runnable finish = () -> {
				// A task cancelled or finished while doRun was busy ignores the outcome.
				if (!isRunning()) {
					return;
				}
				if (finalError != null) {
					errorFinish(finalError);
				} else {
					done();
				}
			};
			if (handler != null) {
				handler.post(finish);
			} else {
				finish.run();
			}
		});
	}

	public T getResult() {
		return result;
	}

	protected void setResult(T result) {
		this.result = result;
	}
}
