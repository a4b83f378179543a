/*
 * Collects LayoutBoxes that asked for validation and validates them later, in one batched pass on
 * the stage thread. scheduleValidation adds a box to the pending set and invalidates a shared
 * InvalidateAction. That action's runnable takes the whole set and, for each box still in it,
 * validates the topmost LayoutBox ancestor and then every LayoutBox below it. Each visited box is
 * removed from the set, so a tree is handled once. update cancels and drops the pending action,
 * but keeps the pending set for the next scheduled pass.
 */
package rs.lib.gl.control;

import java.util.HashSet;
import java.util.Iterator;
import engine.core.Log2;
import rs.lib.mp.thread.InvalidateAction;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.stage.base.StageComponent;

public class LayoutBoxManager extends StageComponent {

	private InvalidateAction validateTask;
	private HashSet<LayoutBox> pendingBoxes;

	private Runnable validateRunnable = new Runnable() {
		@Override
		public void run() {
			// The pending set is swapped out first, so boxes invalidated during this pass go into
			// a new set and a later run.
			if (!getStage().getThreadGuard().isCurrentThread()) {
				throw new RuntimeException("Bad thread");
			} else if (pendingBoxes == null) {
				return;
			} else {
				HashSet<LayoutBox> queue = pendingBoxes;
				pendingBoxes = null;
				int startCount = queue.size();
				// Guard against validation that keeps re-queueing boxes
				int count = 200;

				while (!queue.isEmpty()) {
					Iterator<LayoutBox> iter = queue.iterator();
					LayoutBox box = iter.next();
					iter.remove();
					LayoutBox root = LayoutBoxManager.this.findRoot(box);
					LayoutBoxManager.this.validateRecursive(queue, root);
					count--;
					int dangerCount = 200 - count;
					if (dangerCount > startCount + 30) {
						Log2.warn("RsBoxManager.validateAllControls(), too many iterations, count=" + dangerCount + ", startCount=" + startCount);
					}

					if (count == 0) {
						ErrorReporter.report(new IllegalStateException("RsBoxManager.validateAllBoxes(), infinite loop, after " + 200 + " attempts, terminated"));
						break;
					}
				}

			}
		}
	};

	public LayoutBoxManager(Stage stage) {
		super(stage);
	}

	/**
	 * Climbs while the parent is a LayoutBox and returns the highest one; this is c itself when
	 * its parent is null or is some other container.
	 */
	private LayoutBox findRoot(LayoutBox c) {
		DisplayObjectContainer node = c;
		LayoutBox root = c;

		while (node != null) {
			node = node.parent;
			if (!(node instanceof LayoutBox)) {
				return root;
			}

			root = (LayoutBox) node;
		}

		return root;
	}

	@Override
	public void update() {
		InvalidateAction task = this.validateTask;
		if (task != null) {
			task.cancel();
			this.validateTask = null;
		}

	}

	/**
	 * c leaves the queue before the checks, so a disposed or off-stage box is dropped from this
	 * pass along with its child boxes.
	 */
	private void validateRecursive(HashSet<LayoutBox> queue, LayoutBox c) {
		queue.remove(c);
		System.currentTimeMillis();
		if (c.isDisposed()) {
			return;
		}
		if (!c.onStage) {
			return;
		}
		if (c.getStageRef() == null) {
			return;
		}
		c.validate();
		int size = c.getChildren().size();
		for (int i = 0; i < size; i++) {
			DisplayObject child = c.getChildAt(i);
			if (child instanceof LayoutBox) {
				this.validateRecursive(queue, (LayoutBox) child);
			}
		}
	}

	/**
	 * Must run on the stage thread; because a set is used, repeated requests for one box before a
	 * pass count once.
	 */
	public void scheduleValidation(LayoutBox c) {
		this.getStage().getThreadGuard().checkThread();
		if (this.validateTask == null) {
			this.validateTask = new InvalidateAction(this.validateRunnable, "RsBoxManager.validateAllBoxes()");
		}

		if (this.pendingBoxes == null) {
			this.pendingBoxes = new HashSet<>();
		}

		this.pendingBoxes.add(c);
		this.validateTask.invalidate();
	}
}
