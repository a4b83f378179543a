/*
 * Composite task that puts a landscape, chosen by id, on a LandscapeStage. On init it compares the
 * id with the current landscape's id and finishes at once if they match. Otherwise it creates a
 * loader through LandscapeFactory and adds it as a child task. When that loader finishes without
 * being cancelled, the task sets the loaded landscape on the stage and asks the renderer for a new
 * frame.
 */
package app.stage;

import rs.lib.mp.ErrorReporter;

import engine.core.Log2;
import app.render.gl.SceneRenderer;

import engine.core.Log2;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.TaskEvent;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeFactory;
import yo.lib.gl.stage.landscape.LandscapeTask;

public class LandscapeSelectTask extends CompositeTask {
	private final LandscapeStage stage;
	private final String landscapeId;
	private LandscapeTask landscapeLoader;

	private AsyncTask.FinishCallback finishListener = new AsyncTask.FinishCallback() {
		@Override
		public void onFinish(TaskEvent event) {
			if (landscapeLoader == null) {
				Log2.error(new IllegalStateException("myLandscapeLoadTask is null"));
				return;
			}
			if (landscapeLoader.isCancelled()) {
				landscapeLoader = null;
				return;
			}
			// landscapeLoaded is true only when apply was set and the load succeeded. The
			// landscape is set on the stage either way, and setLandscape falls back to the sky
			// landscape if it is null.
			stage.landscapeLoaded = apply && landscapeLoader.isSuccess();
			LandscapeBase landscape = landscapeLoader.landscape;
			stage.setLandscape(landscape);
			landscapeLoader = null;
			SceneRenderer context = stage.getContext();
			context.getRenderTarget().getRenderer().requestRender();
		}
	};

	public boolean apply = false;

	public LandscapeSelectTask(LandscapeStage stage, String landscapeId) {
		this.stage = stage;
		// Ids that begin with "#" are refused, and the id is stored with the error reporter before
		// the throw.
		if (landscapeId.startsWith("#")) {
			ErrorReporter.setValue("landscapeId", landscapeId);
			throw new IllegalArgumentException("unexpected landscape id");
		}
		this.landscapeId = landscapeId;
		setName("YoStageLandscapeSelectTask, landscapeId=" + landscapeId);
	}

	@Override
	protected void doInit () {
		if (landscapeId == null) {
			Log2.log("YoStageLandscapeSelectTask.doInit(), landscapeId=null, skipped");
			return;
		}

		LandscapeBase current = stage.getLandscape();
		String currentId = current.landscapeInfo.getId();
		// A match needs no load, so the task is marked done without any child task.
		if (ObjectUtil.equals(currentId, landscapeId)) {
			done();
			return;
		}

		landscapeLoader = LandscapeFactory.create(stage, landscapeId);
		landscapeLoader.onFinishCallback = finishListener;
		add(landscapeLoader);
	}

	public String getLandscapeId () {
		return landscapeId;
	}
}
