/*
 * Adds lit windows to a district landscape drawn at depth 1000. On attach it creates and names a
 * twilight light controller, adds four grid blocks of room pairs to its renderer, rebuilds the
 * renderer, and then applies location and lighting. Each bay adds two same-colored rooms, 4.5
 * units wide before rounding, after one roomIndex increment. The same depth of 1000 is used for
 * the ground, snow and light color. Full changes reload the location and light-only changes
 * recompute lighting, while playing toggles the controller and detach disposes it.
 */
package app.landscape.districts;

import rs.lib.mp.color.VectorUtils;
import app.lights.view.LightColors;
import app.lights.view.LightsRenderer;
import app.lights.view.TwilightLightController;
import app.render.gl.Engine;
import app.core.time.StageChanges;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.location.LocationInfo;

public class OzerkiLandscape extends LandscapePart {

    private LightsRenderer road;

    private TwilightLightController district;

    public OzerkiLandscape () {
        super("ozerki_mc");
        setZ(1000);
    }

    /**
     * Block of 12 rows of 2 full pairs, 4 rooms per row. Bays step (4.5 + 1) * 2 = 11 units and
     * rows 2.5 + 2.4 = 4.9, so at q = 1 the last row sits at y = 90 + 11 * 4.9 = 143.9.
     */
    private void buildBlocksOne() {
        float q = getViewScale();

        float y = 90f * q;

        float roomWidth = 4.5f * q;
        float roomHeight = 2.5f * q;
        float d1 = 1 * q;
        float d2 = 2.4f * q;

        int rn = 12, bn = 2;
        for (int i = 0; i < rn; i++) {
            float x = 308.9f * q;
            for (int j = 0; j < bn; j++) {
                int color = LightColors.randomWarmColor();
                road.roomIndex++;
                // Sizes round up while spacing stays exact, so at q = 1 rooms are drawn 5 by 3 and
                // each pair's right room starts 5.5 units further right.
                road.addRoom(
                        color,
                        x,
                        y,
                        (float) Math.ceil(roomWidth),
                        (float) Math.ceil(roomHeight));
                road.addRoom(
                        color,
                        x + roomWidth + d1,
                        y,
                        (float) Math.ceil(roomWidth),
                        (float) Math.ceil(roomHeight));
                x += (roomWidth + d1) * 2;
            }
            y += roomHeight + d2;
        }
    }

    /**
     * Block of 8 rows of 3 full pairs from x = 453.95, with rows 2.7 + 2.1 = 4.8 units apart.
     */
    private void buildBlocksTwo() {
        float q = getViewScale();

        float y = 90.5f * q;

        float roomWidth = 4.5f * q;
        float roomHeight = 2.7f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 8, bn = 3;
        for (int i = 0; i < rn; i++) {
            float x = 453.95f * q;
            for (int j = 0; j < bn; j++) {
                int color = LightColors.randomWarmColor();
                road.roomIndex++;
                road.addRoom(
                        color,
                        x,
                        y,
                        (float) Math.ceil(roomWidth),
                        (float) Math.ceil(roomHeight));
                road.addRoom(
                        color,
                        x + roomWidth + d1,
                        y,
                        (float) Math.ceil(roomWidth),
                        (float) Math.ceil(roomHeight));
                x += (roomWidth + d1) * 2;
            }
            y += roomHeight + d2;
        }
    }

    /**
     * Block of 19 rows of 3 bays whose last bay adds only its left room, giving 5 rooms per row.
     */
    private void buildBlocksThree() {
        float q = getViewScale();

        float y = 36.6f * q;

        float roomWidth = 4.5f * q;
        float roomHeight = 2.7f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 19, bn = 3;
        for (int i = 0; i < rn; i++) {
            float x = 496f * q;
            for (int j = 0; j < bn; j++) {
                int color = LightColors.randomWarmColor();
                road.roomIndex++;
                road.addRoom(
                        color,
                        x,
                        y,
                        (float) Math.ceil(roomWidth),
                        (float) Math.ceil(roomHeight));
                if (j != bn - 1) {
                    road.addRoom(
                            color,
                            x + roomWidth + d1,
                            y,
                            (float) Math.ceil(roomWidth),
                            (float) Math.ceil(roomHeight));
                }
                x += (roomWidth + d1) * 2;
            }
            y += roomHeight + d2;
        }
    }

    /**
     * Block of 10 rows of 6 bays with a single last bay, giving 11 rooms per row from x = 767.3.
     */
    private void buildBlocksFour() {
        float q = getViewScale();

        float y = 116.6f * q;

        float roomWidth = 4.5f * q;
        float roomHeight = 2.7f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 10, bn = 6;
        for (int i = 0; i < rn; i++) {
            float x = 767.3f * q;
            for (int j = 0; j < bn; j++) {
                int color = LightColors.randomWarmColor();
                road.roomIndex++;
                road.addRoom(
                        color,
                        x,
                        y,
                        (float) Math.ceil(roomWidth),
                        (float) Math.ceil(roomHeight));
                if (j != bn - 1) {
                    road.addRoom(
                            color,
                            x + roomWidth + d1,
                            y,
                            (float) Math.ceil(roomWidth),
                            (float) Math.ceil(roomHeight));
                }
                x += (roomWidth + d1) * 2;
            }
            y += roomHeight + d2;
        }
    }

    /**
     * Passes the location and its info to the controller, then reapplies lighting.
     */
    private void showLocation() {

        district.setLocation(stageModel.getLocation());
        LocationInfo loadedInfo = stageModel.getLocation().getInfo();
        district.setLocationInfo(loadedInfo);

        applyLighting();
    }

    @Override
    protected void doPlay(boolean value) {
        // The controller is enabled only while the landscape plays.
        district.setEnabled(value);
    }

    @Override
    protected void doAttach() {
        district = new TwilightLightController(302);
        // road must be taken from the controller's renderer before the block methods run, since
        // they all add rooms through it.
        road = district.renderer;
        district.name = "Ozerki";
        getContainer().addChild(district);

        buildBlocksOne();
        buildBlocksTwo();
        buildBlocksThree();
        buildBlocksFour();
        road.rebuild();

        // name2 is copied after the rebuild; the controller's own name was set before it was added
        // to the container.
        road.name2 = district.name;
        showLocation();
    }

    @Override
    protected void doDetach() {
        // Removes and disposes the controller, leaving both fields null until the next attach.
        getContainer().removeChild(district);
        district.dispose();
        district = null;
        road = null;
    }

    /**
     * Uses body_mc as the ground target when present, also sending snow_mc to the snow layer, and
     * otherwise lights the whole container; the light color vector filled at 1000 then goes to the
     * controller.
     */
    private void applyLighting() {
        DisplayObjectContainer pivot = getContainer();
        DisplayObject lightingObj = pivot;

        DisplayObject body = pivot.findDob("body_mc");
        if (body != null) {
            lightingObj = body;

            DisplayObject blackLayer = pivot.findDob("snow_mc");
            if (blackLayer != null) {
                addToLayer(blackLayer, 1000, "snow");
            }
        }
        addToGround(lightingObj, 1000);

        float[] lightVector =  VectorUtils.create();
        stageModel.fillColorForType(lightVector, 1000, "light");

        district.setTransform(lightVector);
    }

    @Override
    protected void onUpdate(StageChanges delta) {
        StageChanges d = delta;
        // Full changes take the location path, which already includes lighting, so applyLighting
        // runs on its own only for light-only changes.
        if (d.all) {
            showLocation();
        }
        else if (d.light) {
            applyLighting();
        }
    }

}
