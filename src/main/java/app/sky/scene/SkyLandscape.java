/*
 * A landscape part that hosts a SkyScene. doStart builds the scene from the stage's textures, the
 * play state toggles the scene's visibility, and disposal releases it. The scene does not exist
 * until doStart runs, so createDob falls back to an empty container before then, while doAttach
 * and doDetach expect the scene to exist already. isPathMatch also answers two fixed command paths
 * that reach into the scene's cloud and plane layers.
 */
package app.sky.scene;

import app.stage.LandscapeStage;
import app.weather.cloud.CloudsController;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.ObjectUtil;
import yo.lib.gl.stage.landscape.LandscapePart;

public class SkyLandscape extends LandscapePart {
    private SkyScene scene;

    public SkyScene getScene() {
        return this.scene;
    }

    @Override
    public void transformDeltaX(float dz) {
        this.widthMeters = dz;
    }

    @Override
    protected void doRelocate() {
    }

    public SkyLandscape(String id) {
        this(id, (String)null);
    }

    public SkyLandscape(String id, String view) {
        super(id, view);
    }

    @Override
    protected void doPlay(boolean value) {
        // Play can change before doStart has created the scene, so a missing scene is skipped.
        if(this.scene != null) {
            this.scene.setVisibleSelf(value);
        }
    }

    @Override
    protected boolean isPathMatch(String path) {
        // Returns true for the two recognised paths and false for any other.
        boolean handled = true;
        if(ObjectUtil.areEqual(path, "amelie")) {
            // Without a cloud layer the path still counts as handled, and nothing happens.
            if(this.getScene().cloudLayer == null) {
                return true;
            }

            CloudsController c = this.getScene().cloudLayer.cloudLayer.updateEffectiveVisible();
            if(c != null) {
                // Clouds are shown only when the cloud layer returns a controller.
                c.showClouds();
            }
        } else if(ObjectUtil.areEqual(path, "debugSpawnPlane")) {
            this.getScene().planeLayer.spawnPlane();
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    protected void doAttach() {
        this.scene.setVisibleSelf(isPlay());
    }

    @Override
    protected DisplayObject createDob() {
        // Returns the scene once it exists, otherwise a new empty container.
        return (DisplayObject)(this.scene != null?this.scene: new DisplayObjectContainer());
    }

    @Override
    protected void doDetach() {
        super.doDetach();
        this.scene.setVisibleSelf(false);
    }

    @Override
    protected void doDispose() {
        if(this.scene != null) {
            this.scene.dispose();
            this.scene = null;
        }

        super.doDispose();
    }

    @Override
    protected void doStart() {
        LandscapeStage stageParent = this.getYostage();
        // The scene reads its sky atlas from the stage's TextureController and its texture from
        // that controller's cloudTexture.
        this.scene = new SkyScene(stageParent, stageParent.getTextures(), stageParent.getTextures().cloudTexture);
        // refresh applies the model's scale right away, before any model event arrives.
        this.scene.refresh();
    }
}
