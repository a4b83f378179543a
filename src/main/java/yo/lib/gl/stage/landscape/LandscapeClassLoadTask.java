/*
 * Creates the landscape object for one id from the class registered in its LandscapeInfo. For
 * every class except the sky landscape, it loads the landscape and adds its preload task as a
 * child, so this composite finishes after preloading does.
 */
package yo.lib.gl.stage.landscape;

import app.stage.LandscapeStage;

import rs.lib.mp.RsError;
import rs.lib.mp.task.TaskEvent;

public class LandscapeClassLoadTask extends LandscapeTask {

    public LandscapeClassLoadTask(LandscapeStage context, String landscapeId) {
        super(context, landscapeId);
        setName("LandscapeClassLoadTask, landscapeId=" + landscapeId);
    }

    @Override
    protected void doFinish(TaskEvent e) {
        super.doFinish(e);
        // A load canceled after it started disposes the landscape it made and drops the reference
        // to it.
        if (isCancelled() && isStarted()) {
            this.landscape.dispose();
            this.landscape = null;
        }
    }

    @Override
    protected void doInit() {
        super.doInit();
        LandscapeInfo info = LandscapeInfoCollection.getInstance().getInfo(this.landscapeId);
        if (info == null) {
            errorFinish(new RsError("error", "LandscapeClassLoadTask.doInit(), LandscapeInfo not found, id=" + this.landscapeId));
            return;
        }
        Class<LandscapeBase> clazz = info.getLandscapeClass();
        // The sky landscape gets the stage through its constructor and skips loadLandscape and
        // preloading.
        if ((Class<?>) clazz == SkyLandscape.class) {
            this.landscape = new SkyLandscape(this.context);
            return;
        }
        try {
            // Reflection needs a public no-argument constructor, and its failures are rethrown
            // unchecked.
            LandscapeBase object = this.landscape = clazz.newInstance();
            object.loadLandscape(this.context, info);
            add(this.landscape.createPreloadTask(this.context), false);
        } catch (InstantiationException ex) {
            throw new RuntimeException((Throwable) ex);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException((Throwable) ex);
        }
    }
}
