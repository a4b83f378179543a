/*
 * Lays out village houses from a fixed table of eight specs, only entries 0, 3, 4, 5 and 6 of
 * which become house views.
 */
package app.village;

import yo.lib.gl.stage.landscape.LandscapePart;

public class HousesLandscape extends LandscapePart {
    private static final HouseSpec[] HOUSE_SPECS = new HouseSpec[]{
            new HouseSpec("Müller", 7, 22, true),
            new HouseSpec("Virtanen", 9, 0),
            new HouseSpec("Jones", 9, 0),
            new HouseSpec("Simths", 8, 0.5f, true),
            new HouseSpec("Tower", 7, 1.5f, false, "tower"),
            new HouseSpec("Ivanovs", 10, 1.25f, true),
            new HouseSpec("Martin", 7.5f, 23.25f),
            new HouseSpec("Novák", 9, 0)
    };

    public HousesLandscape() {
        addHouse(0);
        addHouse(3);
        addHouse(4);
        addHouse(5);
        addHouse(6);
    }

    private void addHouse(int no) {
        // Clip names are one-based: index 4, the tower spec, gives house5_mc.
        String name = "house" + (no + 1) + "_mc";
        addChild(new HouseView(name, HOUSE_SPECS[no]));
    }
}
