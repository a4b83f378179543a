/*
 * Animates and tints seven palms, palm1_mc to palm7_mc. On attach it connects a wind model to the
 * stage and wraps each palm clip in a PalmItem, whose leaf sway follows this part's play state,
 * then tints all palms. Each wind-model change sets every palm's sway force from the model speed
 * and its leaf sway from the stage's signed wind speed. Full or light stage changes recolour the
 * palms, and doPlay passes the play state to every palm and to the wind model.
 */
package app.village;

import app.appdata.DynamicWindModel;
import app.core.time.StageChanges;
import app.render.gl.DisplayUtil;
import app.render.gl.Engine;
import rs.lib.gl.animation.SwayAnimation;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.landscape.LandscapePart;

public class PalmsLandscape extends LandscapePart {
    /**
     * Starts empty so that doPlay and updatePalms loop over nothing before attach.
     */
    private PalmItem[] palms = new PalmItem[0];
    private DynamicWindModel windModel = new DynamicWindModel();
    private EventListener<Event> windListener = event -> onWindChanged();

    private void onWindChanged() {
        updatePalms();
    }


    private void updatePalmSprites() {
        float[] matrix = Engine.instance.requestColorTransform();
        // One colour matrix is filled once by the stage model and then pushed to all seven palm
        // clips.
        this.stageModel.fillColor(matrix, 200);

        DisplayObjectContainer pivot = getContainer();
        // Uses the same fixed count of seven as doAttach, so all seven palm clips must exist.
        for (int i = 0; i < 7; i++) {
            String name = "palm" + (i + 1) + "_mc";
            DisplayObject dob = pivot.findDob(name);
            DisplayUtil.propagateMatrix(dob, matrix);
        }
    }

    private void updatePalms() {
        for (int i = 0; i < this.palms.length; i++) {
            PalmItem palm = this.palms[i];
            // Palm force comes from the wind model's speed, while leaf sway comes from the stage
            // model's signed wind speed.
            setContentContainer(palm.getSprite());
            palm.getSway().setWindSpeed(this.stageModel.getSignedWindSpeed());
        }
    }

    @Override
    protected void onUpdate(StageChanges changes) {
        if (changes.all || changes.light) {
            updatePalmSprites();
        }
    }

    @Override
    protected void doAttach() {
        this.windModel.setStageModel(this.stageModel);
        this.windModel.windChanged.add(this.windListener);
        // The wind model starts in the same play state as this part.
        this.windModel.setPlay(isPlay());
        this.palms = new PalmItem[7];
        for (int i = 0; i < 7; i++) {
            String name = "palm" + (i + 1) + "_mc";
            DisplayObject dob = getContainer().findDob(name);
            // The cast requires each palm clip to be a container, because its leaf children are
            // found among that container's children.
            PalmItem palm = new PalmItem((DisplayObjectContainer) dob);
            palm.getSway().setPlay(isPlay());
            this.palms[i] = palm;
        }
        // Tints the palms on attach, before any light change arrives.
        updatePalmSprites();
    }

    @Override
    protected void doDetach() {
        // Detaches the wind model and disposes every palm, leaving an empty array so doPlay and
        // updatePalms loop over nothing.
        this.windModel.setStageModel(null);
        this.windModel.windChanged.remove(this.windListener);
        for (int i = 0; i < this.palms.length; i++) {
            this.palms[i].dispose();
        }
        this.palms = new PalmItem[0];
    }

    @Override
    protected void doDispose() {
        // After this windModel is null, so doPlay and setContentContainer must not run again.
        this.windModel.dispose();
        this.windModel = null;
    }

    @Override
    protected void doPlay(boolean play) {
        for (int i = 0; i < this.palms.length; i++) {
            PalmItem palm = this.palms[i];
            palm.getSprite().setPlay(play);
            palm.getSway().setPlay(play);
        }
        // The palms are updated first, then the wind model.
        this.windModel.setPlay(play);
    }

    private void setContentContainer(SwayAnimation sprite) {
        float wind = this.windModel.getSpeed();
        // A NaN speed leaves the palm's previous force in place.
        if (Float.isNaN(wind)) return;
        float scaleBase = (float) (1.5d + (Math.random() * 0.20000000298023224d));
        double deltaScale = Math.pow((double) Math.abs(wind), 1.2000000476837158d);
        // Example: wind -3 and a random base of 1.6 give 3^1.2 ≈ 3.737, so the scale is about 5.98
        // and the force is about -5.98. Wind 0 gives a force of 0, and the base is drawn again on
        // every call.
        float scale = (float) (((double) scaleBase) * deltaScale);
        sprite.setForce(wind < 0.0f ? -scale : scale);
    }
}
