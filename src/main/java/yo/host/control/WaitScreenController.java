/*
 * Shows a modal wait screen while asynchronous tasks run, gathering them as children of one
 * watcher CompositeTask that the screen displays. Tasks come in through addTask, either directly
 * or whenever the host's load controller starts one, and the first live task sets running and
 * fires startSignal. When the watcher starts, a watchdog timer is armed to report a stuck screen.
 * When the watcher finishes, the timer is stopped and the screen is closed a few main-queue turns
 * later if no children remain, and a successful close then fires finishSignal. start() must run
 * before addTask, and dispose() undoes it.
 */
package yo.host.control;

import app.ui.wait.WaitScreen;

import engine.core.Log2;
import kit.core.gl.SceneRendererHolder;
import rs.lib.mp.event.Signal;

import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.thread.TaskQueue;
import rs.lib.mp.Threads;
import rs.lib.mp.time.Timer;

import yo.host.Host;

public class WaitScreenController {
	private SceneRendererHolder host;
	private WaitScreen stage;
	private CompositeTask watcherTask;
	public Signal startSignal = new Signal();
	public Signal finishSignal = new Signal();
	/**
	 * Appears only in log messages and the watcher task's name; set it before start(), which
	 * copies it into that name.
	 */
	public String name = "empty";
	/**
	 * True from onStart until a successful close reaches onFinish; a second start or finish logs
	 * an error instead of dispatching again.
	 */
	private boolean running = false;
	private Timer watchdog;

	public WaitScreenController(SceneRendererHolder host) {
		this.host = host;
		WaitScreen wa = new WaitScreen();
		wa.overlayAlpha = 0.3F;
		wa.setLocationManager(Host.getInstance().getModel().getLocationManager());
		wa.setModal(true);
		wa.init();
		this.stage = wa;
	}

	private EventListener onStartListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			if(WaitScreenController.this.watchdog == null) {
				// The timer is built once and kept until dispose, so later watcher starts reuse it
				// and only restart it below.
				WaitScreenController.this.watchdog = new Timer(20000, 1);
				WaitScreenController.this.watchdog.getOnTick().add(event -> {
					String err = "WaitScreen stuck, myWatcherTask...\n" + WaitScreenController.this.watcherTask.toString() + "\nlog...\n" + Log2.getLogText();
					// In log-only mode the report is just logged; otherwise it throws when
					// throwOnError is set and is reported when not.
					if(Debug.logOnly) {
						Log2.error(err);
					}
					else {
						if (Debug.throwOnError) {
							throw new RuntimeException(err);
						}

						Log2.reportError("WaitScreen stuck", err);
					}
				});
			}

			// Restarted on every watcher start, so the stuck report fires only when the watcher
			// has not finished before the timer ticks.
			WaitScreenController.this.watchdog.start();
		}
	};

	private EventListener onFinishListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			WaitScreenController.this.watchdog.stop();
			WaitScreenController.this.checkWatcherChildren();
		}
	};

	private WaitScreen.ResultCallback finishCallback = (WaitScreen.ResultCallback)(success -> {
		// A failed close leaves running true and dispatches nothing.
		if(!success) {
			return;
		}
		else {
			WaitScreenController.this.onFinish();
		}
	});

	private void onFinish() {
		if(!this.running) {
			Log2.error("WaitScreenController.onFinish(), not running, name=" + this.name);
		} else {
			this.running = false;
			this.finishSignal.dispatch((Object)null);
		}
	}

	private void checkWatcherChildren() {
		TaskQueue queue = Threads.getManager().getMainQueue();

		queue.validate();
		// Three nested invokeLater calls run the check three main-queue turns after the watcher
		// finishes, so a task added to the watcher meanwhile keeps the screen open.
		queue.invokeLater(() -> {
			queue.invokeLater(() -> {
					queue.invokeLater(() -> {
						// A close already under way is not requested a second time.
						if (WaitScreenController.this.stage.isClosing()) {
							return null;
						}
						if (WaitScreenController.this.watcherTask.getChildren().size() != 0) {
							return null;
						}
						WaitScreenController.this.stage.close(WaitScreenController.this.finishCallback);
						return null;
					});
				return null;
			});
			return null;
		});
	}

	private void onStart() {
		if (this.running) {
			Log2.error("WaitScreenController.onStart(), already running, name=" + this.name);
		} else {
			this.running = true;
			this.startSignal.dispatch((Object) null);
		}
	}

	private EventListener stageChangeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			final AsyncTask task = WaitScreenController.this.host.getLoadController().getTask();
			// The task is added on the stage thread and its finished state is checked there,
			// because it may finish before this runs; it always goes in as immediate.
			WaitScreenController.this.stage.getThread().invokeLater(() -> {
				if(!task.isFinished()) {
					WaitScreenController.this.addTask(task, true);
				}

				return null;
			});
			task.onFinishSignal.add(new EventListener<Event>() {
				@Override
				public void onEvent(Event event1) {
					task.onFinishSignal.remove(this);
				}
			});
		}
	};

	public boolean isRunning() {
		return this.running;
	}

	public void start() {
		this.watcherTask = new CompositeTask();
		this.watcherTask.setName("WatcherTask, " + this.name);
		this.watcherTask.setWatcher(true);
		this.watcherTask.onStartSignal.add(this.onStartListener);
		this.watcherTask.onFinishSignal.add(this.onFinishListener);
		this.stage.setTask(this.watcherTask);
		// Subscribed last; from here every task the load controller starts is routed into addTask.
		this.host.getLoadController().onTaskStart.add((EventListener)this.stageChangeListener);
	}

	public void dispose() {
		this.stage.dispose();
		this.host.getLoadController().onTaskStart.remove((EventListener)this.stageChangeListener);
		if(this.watcherTask != null) {
			// With the watcher null, addTask only logs a warning until start() runs again.
			this.watcherTask.cancel();
			this.watcherTask.onFinishSignal.remove(this.onFinishListener);
			this.watcherTask = null;
		}

		if(this.watchdog != null) {
			if(this.watchdog.isRunning()) {
				this.watchdog.stop();
			}

			this.watchdog = null;
		}

	}

	public void addTask(final AsyncTask task, boolean immediate) {
		// In immediate host mode every task takes the immediate path.
		if(this.host.isImmediate()) {
			immediate = true;
		}

		if (this.watcherTask == null) {
			Log2.warning("myWatcherTask is null");
			return;
		}

		// Finished tasks are dropped before they can start a session.
		if (task.isFinished()) {
			return;
		}

		if (!this.running) {
			this.onStart();
		}

		if (immediate) {
			this.stage.showImmediately();
			this.watcherTask.add(task);
			// The task joins the watcher at once, but its start waits for the stage thread and
			// then the task's own thread; a task cancelled in between is taken out of the watcher
			// instead.
			this.stage.getThread().invokeLater(() -> {
				if(task.isCancelled()) {
					WaitScreenController.this.watcherTask.remove(task);
					return null;
				}
				else {
					task.getThreadController().invoke(() -> {
						// Skips a task that finished or was started elsewhere in the meantime.
						if(!task.isFinished() && !task.isRunning()) {
							task.start();
						}

						return null;
					});
					return null;
				}
			});
		} else {
			// The task joins the watcher only after the screen has opened; the result flag is
			// ignored.
			WaitScreen.ResultCallback callback = (boolean result) -> {
				if(!task.isCancelled() && !task.isFinished()) {
					if(WaitScreenController.this.stage.getAlpha() != 1.0F) {
						Log2.warning("unexpected condition, this.name=" + WaitScreenController.this.name);
					}

					WaitScreenController.this.watcherTask.add(task);
					if(!task.isRunning()) {
						task.start();
					}
				}

				// If the task ended during opening and the watcher is empty, the screen closes
				// again at once.
				if (WaitScreenController.this.watcherTask.getChildren().size() == 0) {
					WaitScreenController.this.stage.close(WaitScreenController.this.finishCallback);
				}

			};
			this.stage.open(callback);
		}
	}

	public WaitScreen getStage() {
		return this.stage;
	}
}
