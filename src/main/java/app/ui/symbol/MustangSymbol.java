/*
 * Draws a car with two body parts. This class's own variant field picks the shown part: 0 shows
 * sport, 1 shows coupe, and other values hide both.
 */
package app.ui.symbol;

import app.landscape.actors.StreetLife;

import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.util.RandomUtil;

public class MustangSymbol extends Vehicle {
    /**
     * This field, not getVariant(), picks the body part.
     */
    public int variant = 1;

    private DisplayObject sportPart;
    private DisplayObject coupePart;

    public MustangSymbol(StreetLife streetLife) {
        super(streetLife, "MustangSymbol");

        setLength(167);
        setHeadLightOffset(81, -25);
        setWheelSize(13);
        bodyColor = RandomUtil.pickInt(VehicleColors.altPaletteVariant);
        soundNames = new String[]{
                "sport_revv-01",
                "sport_revv-02",
        };
        defaultSoundNames = new String[]{"honk-chrysler"};
    }

    @Override
    protected void applyVariant() {
        sportPart = getParentContainer().findDob("sport");
        coupePart = getParentContainer().findDob("coupe");
        sportPart.setVisible3(variant == 0);
        coupePart.setVisible3(variant == 1);
    }

    @Override
    protected void updateLighting() {
        super.updateLighting();

        // The parts are found in applyVariant, so lighting before it returns early. Both parts get
        // the body tint times the ambient tint whether shown or not.
        if (sportPart == null) return;
        VectorUtils.setTint(colorTint, bodyColor);
        VectorUtils.multiply(colorTint, ambientTint);
        sportPart.setColorTransform(colorTint);
        sportPart.applyColorTransform();
        coupePart.setColorTransform(colorTint);
        coupePart.applyColorTransform();
    }
}
