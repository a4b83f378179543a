/*
 * Sets this car's size, wheel and headlight offset, one of two body colors and its own honk.
 */
package app.ui.symbol;

import app.landscape.actors.StreetLife;

public class RoverSymbol extends Vehicle {
    private final static int[] roverColors = new int[]{0x222222, 0x215421};

    public RoverSymbol(StreetLife streetLife) {
        super(streetLife, "RoverSymbol");
        setLength(166);
        setWheelSize(14.8f);
        setHeadLightOffset(77, -33);
        // Math.random() is below 1, so the index is 0 or 1. For example, 0.7 gives 1.4, which is
        // index 1.
        bodyColor = roverColors[(int)(roverColors.length * Math.random())];
        defaultSoundNames = new String[]{"honk-rover",};
    }
}
