/*
 * Draws a car that carries three eggs tied to egg spots 8, 9 and 10 of the model's egg collection.
 * Each rebuild recolors the three egg sprites under the "body" container. Touching the car marks
 * all three spots found and hides the sprites. Each weather refresh shows them again only while
 * the first spot is unfound. This class sets the three spots together, so the first one's state
 * speaks for all of them.
 */
package app.ui.symbol;

import app.landscape.actors.StreetLife;
import app.render.gl.AppMotionEvent;

import scene.egg.EggCollection;
import scene.egg.EggSpot;

import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;

public class FordBunnySymbol extends Vehicle {
    private final static int[] eggColors = new int[]{
            0x4e9ac6,
            0x5674e3,
            0x9f6ba4,
            0x73b56a,
            0x53984f,
            0xff8468,
            0xbb5752,
            0xca8fb4,
    };

    private final EggSpot[] eggs;

    public FordBunnySymbol(StreetLife streetLife) {
        super(streetLife, "FordBunnySymbol");

        setLength(140);
        setWheelSize(14.1f);
        setHeadLightOffset(61, -35);
        bodyColor = RandomUtil.pickInt(VehicleColors.baseColors);
        soundNames = new String[]{
                "entertainer-01",
                "entertainer-02",
                "entertainer-03",
        };

        EggCollection eggCollection = getModel().sceneObjects;
        eggs = new EggSpot[]{
                eggCollection.getEgg(8),
                eggCollection.getEgg(9),
                eggCollection.getEgg(10)
        };
    }

    /**
     * Walks body, then egg1 to egg3, on the parent container. The count of 3 matches the eggs
     * array.
     */
    private void setEggsVisible(boolean value) {
        for (int i = 0; i < 3; i++) {
            DisplayObjectContainer dob = (DisplayObjectContainer) ((DisplayObjectContainer)getParentContainer().findDob("body")).findDob("egg" + (i + 1));
            dob.setVisible3(value);
        }
    }

    @Override
    public void onRebuild() {
        super.onRebuild();

        for (int i = 0; i < 3; i++) {
            // This local colors the spots layer and is separate from the inherited bodyColor
            // field. It starts white.
            int bodyColor = 0xeeeeee;
            int color = RandomUtil.pickInt(FordBunnySymbol.eggColors);
            // The two rolls are independent. The first has a 10% chance of making the egg gold.
            // The second has a 10% chance of swapping, so the spots take the picked color and the
            // shell turns white. For example, a gold roll plus a swap gives gold spots on a white
            // egg.
            if (Math.random() < 0.1) color = 0xdfc200;
            if (Math.random() < 0.1) {
                bodyColor = color;
                color = 0xffffff;
            }

            DisplayObjectContainer dob = (DisplayObjectContainer) ((DisplayObjectContainer)getParentContainer().findDob("body")).findDob("egg" + (i + 1));
            dob.findDob("colorLayer").applyColorToTransform(color);
            dob.findDob("spots").setColor(bodyColor);
        }
    }

    @Override
    protected void onMotionEvent(AppMotionEvent event) {
        super.onMotionEvent(event);
        for (int i = 0; i < eggs.length; i++) {
            eggs[i].setFound(true);
        }
        setEggsVisible(false);
    }

    @Override
    protected void refreshWeather() {
        super.refreshWeather();

        // Eggs come back on a refresh only while unfound, so the hiding done by onMotionEvent
        // lasts.
        setEggsVisible(!eggs[0].isFound());
    }
}
