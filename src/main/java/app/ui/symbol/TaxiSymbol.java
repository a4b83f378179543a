/*
 * Draws a car that becomes a yellow taxi when taxi is set before the variant is applied. A taxi
 * adds driver voices to its sounds and shows the roof light and checkers. Otherwise the car gets a
 * premium-palette color and both parts are hidden.
 */
package app.ui.symbol;

import app.landscape.actors.StreetLife;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.util.RandomUtil;

public class TaxiSymbol extends Vehicle {
    public boolean taxi = false;

    public TaxiSymbol(StreetLife streetLife) {
        super(streetLife, "TaxiSymbol");

        setLength(174);
        setWheelSize(12.85f);
        setHeadLightOffset(85, -34);
        defaultSoundNames = new String[]{"honk-chrysler"};
    }

    @Override
    protected void applyVariant() {
        if (taxi) {
            bodyColor = 0xffc000;
            soundNames = new String[]{
                    "honk-chrysler",
                    "taxi_driver-01",
                    "taxi_driver-02",
                    "taxi_driver-03"
            };
        } else if (bodyColor == -1) {
            bodyColor = RandomUtil.pickInt(VehicleColors.premiumPalette);
        }
    }

    @Override
    protected void updateLighting() {
        super.updateLighting();

        DisplayObject dob = getParentContainer().findDob("taxi_light");
        dob.setVisible3(taxi);
        // The roof light takes the light tint, and the checkers take the ambient tint.
        if (dob.isVisible()) dob.setColorTransform(lightTint);

        dob = getParentContainer().findDob("checkers");
        dob.setVisible3(taxi);
        if (dob.isVisible()) dob.setColorTransform(ambientTint);
    }
}
