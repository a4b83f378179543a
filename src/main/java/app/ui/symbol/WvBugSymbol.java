/*
 * Sets this car's length, wheel size and headlight offset, with a random body color from the
 * neutrals palette and the shared honk sounds.
 */
package app.ui.symbol;

import app.landscape.actors.StreetLife;

import rs.lib.util.RandomUtil;

public class WvBugSymbol extends Vehicle {
    public WvBugSymbol(StreetLife streetLife) {
        super(streetLife, "WvBugSymbol");

        setLength(147);
        setWheelSize(11.75f);
        setHeadLightOffset(67, -26);
        bodyColor = RandomUtil.pickInt(VehicleColors.paletteWithNeutrals);
        defaultSoundNames = HonkSounds.honkSounds;
    }
}
