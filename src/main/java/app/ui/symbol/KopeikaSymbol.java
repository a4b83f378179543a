/*
 * Sets this car's length, wheel size and headlight offset, with a random base-palette body color
 * and the shared honk sounds.
 */
package app.ui.symbol;

import app.landscape.actors.StreetLife;

import rs.lib.util.RandomUtil;

public class KopeikaSymbol extends Vehicle {
    public KopeikaSymbol(StreetLife streetLife) {
        super(streetLife, "KopeikaSymbol");

        setLength(155);
        setWheelSize(12);
        setHeadLightOffset(78, -30);
        bodyColor = RandomUtil.pickInt(VehicleColors.baseColors);
        defaultSoundNames = HonkSounds.honkSounds;
    }
}
