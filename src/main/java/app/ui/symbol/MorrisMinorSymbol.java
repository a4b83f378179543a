/*
 * Draws a small car whose body style comes from state4. A value of 1 shows the open colorLayer, 2
 * shows the colorLorry layer, and any other value shows the closed front and back layers.
 * applyVariant hides all four first, so only the chosen style is visible however often it runs.
 */
package app.ui.symbol;

import app.landscape.actors.StreetLife;

import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;

public class MorrisMinorSymbol extends Vehicle {
    /**
     * Takes effect only when set before applyVariant runs.
     */
    public int state4 = 0;

    public MorrisMinorSymbol(StreetLife streetLife) {
        super(streetLife, "MorrisMinorSymbol");

        setLength(155);
        setHeadLightOffset(71, -29);
        bodyColor = RandomUtil.pickInt(VehicleColors.altPaletteExtended);
        defaultSoundNames = new String[]{"honk-chrysler"};
    }

    @Override
    protected void applyVariant() {
        DisplayObjectContainer colorLayerDobc = (DisplayObjectContainer) getContentContainer().findDob("colorLayer");
        DisplayObject dob = colorLayerDobc.findDob("open");
        dob.setVisible(false);

        colorLayerDobc.findDob("closed").setVisible(false);

        DisplayObjectContainer backDobc = (DisplayObjectContainer) getContentContainer().findDob("back");
        backDobc.findDob("closed").setVisible(false);
        getContentContainer().findDob("colorLorry").setVisible(false);

        if (state4 == 1) {
            colorLayerDobc.findDob("open").setVisible(true);
        } else if (state4 == 2) {
            getContentContainer().findDob("colorLorry").setVisible(true);
        } else {
            colorLayerDobc.findDob("closed").setVisible(true);
            backDobc.findDob("closed").setVisible(true);
        }
    }

    @Override
    protected void updateLighting() {
        super.updateLighting();

        // Only the lorry layer, visible when state4 is 2, is tinted here with bodyColor times the
        // ambient tint.
        DisplayObject dob = getContentContainer().findDob("colorLorry");
        if (dob != null && dob.isVisible()) {
            VectorUtils.setColor(colorTint, bodyColor);
            VectorUtils.multiply(colorTint, ambientTint);
            dob.setColorTransform(colorTint);
        }
    }
}
