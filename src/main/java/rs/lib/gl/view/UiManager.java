/*
 * Acts as the stage's display controller. It answers typed lookups from a replaceable property
 * map, creates a FocusNavigator as its signals, and batches control validation. scheduleValidation
 * queues controls and schedules a background task. That task refreshes whole control trees,
 * starting from the topmost RsControl above each queued control, and drops each control it visits
 * from the queue.
 */
package rs.lib.gl.view;

import java.util.ArrayList;
import java.util.HashMap;

import engine.core.Log2;
import app.render.task.BackgroundTask;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.stage.controller.ControllerSignals;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.display.Units;

public class UiManager extends DisplayController {
	public BackgroundTask validationJob;
	
	public ArrayList<RsControl> pendingControls;
	
	private Runnable validationTask = new Runnable() {
		@Override
		public void run() {
			// The queue is detached before the work, so controls scheduled during a refresh go to
			// a new list with its own schedule call.
			ArrayList<RsControl> pendingControls2 = pendingControls;
			if (pendingControls2 == null) {
				return;
			}
			pendingControls = null;
			if (pendingControls2.size() == 0) {
				return;
			}
			// Each pass handles one tree. After 20 passes with controls still waiting, every
			// further pass logs a warning, so 25 separate trees give 5 warnings. After 200 passes
			// the rest of the list is dropped and an error is reported.
			int count = 200;
			boolean msgLogged = false;
			while (true) {
				RsControl control = pendingControls2.get(0);
				RsControl root = findRoot(control);
				validateControlTree(pendingControls2, root);
				if (pendingControls2.size() == 0) break;
				count--;
				if (count <= 180) {
					msgLogged = true;
					Log2.warn("WARNING: UiManager.validateAllControls(), too many iterations, count=" + (200 - count));
				}
				if (count == 0) {
					ErrorReporter.report(new IllegalStateException("Infinite loop, terminated"));
					break;
				}
			}
			if (msgLogged) Log2.info("validateAllControls done");
		}
	};
	private HashMap<String, Object> properties = new HashMap<>();

	public UiManager(Stage stage) {
		super(stage);
	}
	
	@Override
	protected ControllerSignals createSignals() {
		return new FocusNavigator(this);
	}
	
	/**
	 * Returns null when the property is not set.
	 */
	@Override
	public Object getObject(String name) {
		return properties.get(name);
	}

	@Override
	public void dispatchChanged() {
		getChangedSignal().dispatch((Event) null);
	}
	
	private RsControl findRoot(RsControl control2) {
		DisplayObjectContainer control = control2;
		DisplayObjectContainer parent = control;
		RsControl last = control2;
		while (parent != null) {
			parent = parent.parent;
			// Climbs while parents are RsControls. For A > B > C > D where B is not an RsControl,
			// findRoot(D) returns C.
			if (!(parent instanceof RsControl)) return last;
			last = (RsControl)parent;
		}
		
		return last;
	}
	
	@Override
	public void dispose() {
		if (validationJob != null) {
			validationJob.cancel();
			validationJob = null;
		}
		if (pendingControls != null) {
			pendingControls.clear();
			pendingControls = null;
		}
		super.dispose();
	}

	@Override
	public int getInt(String name) {
		Object data = getObject(name);
		// A missing or non-Integer value gives -1, the same as a stored -1.
		if (!(data instanceof Integer)) return -1;
		return (Integer)data;
	}
	
	private void validateControlTree(ArrayList<RsControl> queue, RsControl control) {
		int i = queue.indexOf(control);
		if (i != -1) {
			// Removing each visited control means one pass clears every queued control it reaches
			// in the tree. A disposed control is removed, but its children are not visited.
			queue.remove(i);
		}
		if (control == null) {
			Log2.error("RsControl.validateControlTree(), control is null");
			return;
		}
		if (control.isDisposed()) return;
		long T = System.currentTimeMillis();
		control.refresh();
		int n = control.getChildren().size();
		for (i = 0; i < n; i++) {
			DisplayObject childControl = (DisplayObject) control.getChildren().get(i);
			if (childControl instanceof RsControl) {
				validateControlTree(queue, (RsControl)childControl);
			}
		}
	}

	public float getDpiScale() {
		return getScale();
	}

	public void scheduleValidation(RsControl control) {
		if (validationJob == null) {
			validationJob = new BackgroundTask(validationTask,
					"RsControl.validateAllControls(), thread=" + Thread.currentThread());
		}
		if (pendingControls == null) {
			pendingControls = new ArrayList<RsControl>();
		}

		int i = pendingControls.indexOf(control);
		if (i != -1)
			return;
		pendingControls.add(control);
		validationJob.schedule();
	}
	
	@Override
	public void setScalePreset(int value) {
		setIndex(value);
		setScale(Units.toScale(value));
	}

    @Override
    public float getFloat(String name) {
        Object data = getObject(name);
        if (data == null) {
            return Float.NaN;
        }
        // Only Float values count; a Double or an Integer gives NaN, like a missing name.
        if (!(data instanceof Float)) {
            return Float.NaN;
        }
        return (float) data;
    }

	@Override
	public void applyScheme(HashMap<String, Object> scheme) {
		// Keeps the given map itself rather than a copy, and fires no changed signal.
		if (properties == scheme) return;
		properties = scheme;
	}

	private rs.lib.mp.display.font.FontStyle fontStyle;

	/** The controls' default font style, sized by the dpi scale. */
	public rs.lib.mp.display.font.FontStyle getFontStyle() {
		// Built once, so later scale changes leave it at the size from the first call.
		if (fontStyle == null) {
			fontStyle = new rs.lib.mp.display.font.FontStyle("sans-serif", 16 * getDpiScale());
		}
		return fontStyle;
	}
}
