/*
 * A lantern part that shows its on or off clip according to the stage light and swings with the
 * parent house's wind angle. onUpdate switches the clips when the light changes. The swing created
 * in doAttach is turned by refreshBrightness, which the parent calls on each wind change. The
 * parent must be a LandscapeHouse, since updateBrightness casts it.
 */
package app.landscape.house;

import app.core.time.StageChanges;
import engine.core.Log2;

import rs.lib.gl.swing.Swing;
import rs.lib.mp.pixi.DisplayObject;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class LanternLight extends LandscapePart {

    private Swing light;

    public LanternLight(String lanternName) {
        super(lanternName);
        addChild(new SnowGroundView("body_mc", 400));
    }

    private void updateLamp() {
        if (displayObject == null) {
            Log2.error("Lantern.updateLight(), mc missing");
            return;
        }

        // The lamp counts as on when the stage is dark; the lit clip joins the "light" layer,
        // while the unlit clip goes to the ground.
        boolean isOn = stageModel.light.isDark();
        DisplayObject onMc = getContainer().findDob("on_mc");
        DisplayObject oFFMc = getContainer().findDob("off_mc");
        if (isOn) {
            onMc.setVisible3(true);
            oFFMc.setVisible3(false);
            addToLayer(onMc, 400, "light");
        } else {
            onMc.setVisible3(false);
            oFFMc.setVisible3(true);
            addToGround(oFFMc, 400);
        }
    }

    private void updateBrightness() {
        // The swing exists only between doAttach and doDetach, so calls outside that
        // window do nothing.
        if (light == null) return;
        float phi = ((LandscapeHouse)parent).getWindSmoothed();
        // The swing angle is the house wind angle negated.
        float f = -phi;
        light.setAngle(f);
    }

    public void refreshBrightness() {
        updateBrightness();
    }

    @Override
    protected void onUpdate(StageChanges changes) {
        if (changes.all || changes.light) {
            updateLamp();
        }
    }

    @Override
    protected void doAttach() {
        light = new Swing(displayObject);
        // Math.random() is in [0, 1), so the speed lands in [5.6, 8) and each lantern gets its own
        // rate.
        float r = (float)((Math.random()*0.3f + 0.7f)*8);
        light.setSpeed(r);
        light.setDamping(0.98f);
        updateBrightness();
    }

    @Override
    protected void doDetach() {
        light.dispose();
    }

}
