/*
 * Draws a large bus whose seven kid sprites under cabin/kids each appear with an 80% chance at
 * construction. Lighting gives the body the light tint and only the visible kids the ambient tint.
 * Touching plays applause for variant 1 and an ouch otherwise.
 */
package app.ui.symbol;

import app.landscape.actors.StreetLife;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class SchoolBusSymbol extends Vehicle {
    public SchoolBusSymbol(StreetLife streetLife) {
        super(streetLife, "SchoolBusSymbol");

        setLength(386);
        setWheelSize(23.2f);
        setScaledSize(0.1f, 0.1f);
        setHeadLightOffset(178, -39);
        setBeaconOffset(35, 25);
        defaultSoundNames = new String[]{"honk-bus",};

        DisplayObjectContainer cabinDobc = (DisplayObjectContainer)getParentContainer().findDob("cabin");
        DisplayObjectContainer kidsDobc = (DisplayObjectContainer)cabinDobc.findDob("kids");
        // These are k1 to k7, the same count applyColorTo walks.
        for (int i = 0; i < 7; i++) {
            DisplayObject dob = kidsDobc.findDob("k" + (i + 1));
            dob.setVisible3(Math.random() < 0.8);
        }
    }

    @Override
    protected void onTouched() {
        if (getVariant() == 1) {
            playSound("bus_applause");
        } else {
            playSound("bus_ouch");
        }
    }

    @Override
    protected void applyColorTo(DisplayObject dob) {
        DisplayObjectContainer dobc = (DisplayObjectContainer)dob;
        DisplayObject body = dobc.findDob("body");
        body.setColorTransform(lightTint);

        DisplayObjectContainer kids = (DisplayObjectContainer)dobc.findDob("kids");
        for (int i = 0; i < 7; i++) {
            DisplayObject kid = kids.findDob("k" + (i + 1));
            // Hidden kids keep their earlier transform.
            if (!kid.isVisible()) continue;
            kid.setColorTransform(ambientTint);
        }

        body.setColorTransform(lightTint);
    }
}
