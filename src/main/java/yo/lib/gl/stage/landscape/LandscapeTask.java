/*
 * A base composite task that carries a stage, a landscape id and the landscape it produces. The
 * stage reference is dropped once the task finishes, while the landscape stays available.
 */
package yo.lib.gl.stage.landscape;

import app.stage.LandscapeStage;

import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.TaskEvent;

public class LandscapeTask extends CompositeTask {
    public LandscapeBase landscape;
    protected LandscapeStage context;
    public String landscapeId;

    public LandscapeTask(LandscapeStage stage, String landscapeId) {
        this.context = stage;
        this.landscapeId = landscapeId;
    }

    @Override
    protected void doFinish(TaskEvent event) {
        super.doFinish(event);
        this.context = null;
    }
}
