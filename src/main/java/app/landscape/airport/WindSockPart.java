package app.landscape.airport;

import app.core.time.StageChanges;
import app.render.gl.DisplayUtil;
import app.render.gl.FrameAnimation;
import app.smoke2.WindSock;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandscapePart;

/**
 * Drives the wind sock from the landscape wind speed and recolours the sock, pole, pole light and
 * grass for the current light state; it does nothing until doAttach has created the WindSock model.
 */
public class WindSockPart extends LandscapePart {
    private WindSock model;

    public WindSockPart() {
        super("windSock_mc");
    }

    private void updateWind() {
        // The model exists only after doAttach found the "Sock" movie, so weather changes before
        // that, or without that movie, are ignored.
        if (this.model == null) {
            return;
        }
        float windSpeed = getStageModel().getSignedWindSpeed();
        this.model.setWindSpeed(windSpeed);
        applyColors();
    }

    private void applyColors() {
        DisplayObjectContainer container = getContainer();
        DisplayObject sock = container.findDob("sock_mc");
        DisplayObject pole = container.findDob("pole_mc");
        DisplayObject poleLight = container.findDob("poleLight_mc");
        DisplayObject grass = container.findDob("grass_mc");
        boolean lightOn = getStageModel().light.isDark();
        poleLight.setVisible3(lightOn);
        // The base matrix is always tinted; when the light is off the sock and pole share it with
        // the grass.
        float[] matrix = getStageRef().getDefaultMatrix();
        getStageModel().fillColor(matrix, 100.0f);
        float[] sockMatrix;
        if (lightOn) {
            // The pole light tints the sock and the pole when it is on
            float[] lightMatrix = getStageRef().getLightMatrix();
            VectorUtils.setColor(lightMatrix, 15663035);
            float[] lightOffset = getStageRef().getLightOffsetMatrix();
            getStageModel().fillColorForType(lightOffset, 100.0f, "light");
            // With the light on, the sock, pole and light use the light tint combined with the
            // light offset instead of the base matrix.
            sockMatrix = VectorUtils.concat(lightMatrix, lightOffset);
            DisplayUtil.propagateMatrix(poleLight, sockMatrix);
        } else {
            sockMatrix = matrix;
        }
        DisplayUtil.propagateMatrix(sock, sockMatrix);
        DisplayUtil.propagateMatrix(pole, sockMatrix);
        // The grass clip is optional; the sock, pole and pole light are looked up without a null
        // check.
        if (grass != null) {
            DisplayUtil.propagateMatrix(grass, matrix);
        }
    }

    @Override
    protected void onUpdate(StageChanges stageChanges) {
        // A full or weather change also recolours through updateWind; a change of light alone only
        // recolours.
        if (stageChanges.all || stageChanges.weather) {
            updateWind();
        } else if (stageChanges.light) {
            applyColors();
        }
    }

    @Override
    protected void doAttach() {
        // Offsets are design units scaled by this factor; the movie is pivoted 6 units down and
        // placed 112 units above the part origin.
        float pixelToPoint = getViewScale();
        FrameAnimation movie = (FrameAnimation) findDob("Sock");
        if (movie == null) {
            return;
        }
        movie.setPivotX(0.0f * pixelToPoint);
        movie.setPivotY(6.0f * pixelToPoint);
        movie.setX(0.0f * pixelToPoint);
        movie.setY(-112.0f * pixelToPoint);
        DisplayObjectContainer originDob = getContainer();
        this.model = new WindSock(originDob, movie);
        this.model.setEnabled(isPlay());
        updateWind();
    }

    @Override
    protected void doDetach() {
        // The model is kept, only stopped, so a later doPlay call still reaches it.
        if (this.model != null) {
            this.model.stop();
        }
    }

    @Override
    protected void doPlay(boolean flag) {
        if (this.model == null) {
            return;
        }
        this.model.setEnabled(flag);
    }
}
