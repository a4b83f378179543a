/*
 * Sets this car's length of 180 and headlight offset, with a random body color from the extended
 * palette and the chrysler honk.
 */
package app.ui.symbol;

import app.landscape.actors.StreetLife;

import rs.lib.util.RandomUtil;

public class PobedaSymbol extends Vehicle {
    public PobedaSymbol(StreetLife streetLife) {
        super(streetLife, "PobedaSymbol");

        setLength(180);
        setHeadLightOffset(82, -28);
        bodyColor = RandomUtil.pickInt(VehicleColors.altPaletteExtended);
        defaultSoundNames = new String[]{"honk-chrysler"};
    }
}
