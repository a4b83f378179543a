/*
 * Loads a sprite tree from "stageType/path" at most once and adds content built by the subclass to
 * the part's container whenever needsContent says so. refreshContentState acts only when the need
 * flips. Turning on starts the load, or attaches at once if the load has already finished without
 * error. Turning off detaches the content. The finish callback attaches only if the task was not
 * cancelled and did not fail, and only if the part is attached and still needs content. The loaded
 * tree is kept for later attaches until doDispose cancels and releases the task.
 */
package yo.lib.gl.stage.landscape.parts;

import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.TaskEvent;

import rs.lib.gl.sprite.SpriteTree;
import rs.lib.gl.sprite.SpriteTreeFileLoadTask;
import rs.lib.gl.sprite.SpriteTreeLoadTask;

import yo.lib.gl.stage.landscape.LandscapePart;

public abstract class SpriteContentBook extends LandscapePart {
	private SpriteTreeLoadTask loadTask;

	private AsyncTask.FinishCallback loadListener = new AsyncTask.FinishCallback() {
		@Override
		public void onFinish(TaskEvent e) {
			if (loadTask.isCancelled()) return;
			if (loadTask.getError() != null) return;
			if (!attached) return;
			if (!needsContent()) return;

			attachContent();
		}
	};

	protected DisplayObjectContainer content;

	public float scale = 1;
	private boolean contentNeeded = false;
	private String contentPath;

	public SpriteContentBook(String path, String id, String layerName) {
		super(id, layerName);

		this.contentPath = path;
	}

	/**
	 * Throws if content already exists, if it is not needed, or if createContent returns null.
	 */
	private void attachContent() {
		if (content != null) throw new RuntimeException("myContent is already added, this=" + this + ", myLandscape=" + landscape);
		SpriteTree spriteTree = loadTask.getSpriteTree();
		if (!needsContent()) throw new RuntimeException("content is not needed, this=" + this + ", myLandscape=" + landscape);

		content = createContent(spriteTree);
		if (content == null) throw new RuntimeException("myContent is null, this=" + this + ", myLandscape=" + landscape);

		getContainer().addChild(content);
		onContentRefresh();
	}

	private void startContentLoad() {
		// Only one load task exists per part. Later needs reuse it and its tree.
		if (loadTask != null) {
			return;
		}

		String url = stageModel.stageType + "/" + contentPath;
		SpriteTreeFileLoadTask task = new SpriteTreeFileLoadTask(getYostage().getContext(), url);
		loadTask = task;
		task.onFinishCallback = loadListener;
		task.start();
	}

	private void detachContent() {
		if (content == null) return;

		// The hook runs while content is still set, so subclasses can unhook from it first.
		onContentDetached();
		content.parent.removeChild(content);
		content = null;
	}

	private void ensureContentLoaded() {
		if (loadTask == null) {
			startContentLoad();
			return;
		}

		// While the load runs, the finish callback does the attaching. After an error nothing
		// attaches, because the failed task is kept.
		if (loadTask.isRunning()) return;
		if (loadTask.getError() != null) return;
		attachContent();
	}

	protected void refreshContentState() {
		boolean need = needsContent();

		// contentNeeded holds the last answer, so repeated refreshes with no change do nothing.
		if (this.contentNeeded == need) return;
		this.contentNeeded = need;

		if (!need) {
			detachContent();
			return;
		}

		ensureContentLoaded();
	}

	@Override
	protected void doAttach() {
		refreshContentState();
	}

	@Override
	protected void doDetach() {
		// The flag is cleared so that the next doAttach evaluates the need again.
		if (contentNeeded) {
			contentNeeded = false;
			detachContent();
		}
	}

	@Override
	protected void doDispose() {
		if (loadTask == null) return;
		if (loadTask.isRunning()) loadTask.cancel();
		loadTask.dispose();
		loadTask = null;
	}

	protected abstract void onContentRefresh();

	protected abstract void onContentDetached();

	protected abstract boolean needsContent();

	protected abstract DisplayObjectContainer createContent(SpriteTree spriteTree);
}
