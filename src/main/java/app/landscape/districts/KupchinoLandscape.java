/*
 * Adds lit windows to a district landscape drawn at depth 1500. On attach it creates a twilight
 * light controller, fills its renderer with twelve grid blocks of rooms, rebuilds the renderer
 * once, and then loads the location and lighting. Each block walks rows of increasing y and,
 * within a row, bays from left to right, adding a same-colored pair of rooms after one roomIndex
 * increment per bay. Full changes reload the location, while light-only changes just recompute
 * lighting from the stage's light color. Playing toggles the controller, and detach disposes it.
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

public class KupchinoLandscape extends LandscapePart {

    /**
     * The controller's renderer, set in doAttach and nulled in doDetach; every block method adds
     * rooms through it.
     */
    private LightsRenderer road;

    private TwilightLightController district;

    public KupchinoLandscape () {
        super("kupchino_mc");
        setZ(1500);
    }

    /**
     * Block of 21 rows of 3 bays with unrounded sizes; each bay advances x by (3.5 + 1) * 2 = 9
     * units and the last bay adds only its left room, giving 5 rooms per row and 105 in all.
     */
    private void buildBlocksOne() {
        float q = getViewScale();

        float y = 35.899998f * q;

        float roomWidth = 3.5f * q;
        float roomHeight = 2 * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 21, bn = 3;
        for (int i = 0; i < rn; i++) {
            float x = 308.9f * q;
            for (int j = 0; j < bn; j++) {
                int color = LightColors.randomWarmColor();
                // Both rooms of a pair share the color picked above and follow a single roomIndex
                // increment.
                road.roomIndex++;
                road.addRoom(
                        color,
                        x,
                        y,
                        roomWidth,
                        roomHeight);
                // Leaving out the right room of the last bay gives an odd count, 2 + 2 + 1 rooms
                // per row here.
                if (j != bn - 1) {
                    road.addRoom(
                            color,
                            x + roomWidth + d1,
                            y,
                            roomWidth,
                            roomHeight);
                }
                x += (roomWidth + d1) * 2;
            }
            // Rows are 2 + 2.1 = 4.1 units apart, so at q = 1 the 21st row sits at y = 35.9 + 20 *
            // 4.1 = 117.9.
            y += roomHeight + d2;
        }
    }

    /**
     * Block of 16 rows of 9 bays from x = 1058.95; the single last bay makes 17 rooms per row, and
     * rows are 1.5 + 2.1 = 3.6 units apart.
     */
    private void buildBlocksTwo() {
        float q = getViewScale();

        float y = 152f * q;

        float roomWidth = 3.5f * q;
        float roomHeight = 1.5f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 16, bn = 9;
        for (int i = 0; i < rn; i++) {
            float x = 1058.95f * q;
            for (int j = 0; j < bn; j++) {
                int color = LightColors.randomWarmColor();
                road.roomIndex++;
                // Sizes are rounded up while positions keep the exact spacing, so at q = 1 a room
                // is drawn 4 by 2 and its pair starts 4.5 units further right.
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
     * Each of 35 rows has two runs: five full-width pairs, then, after a gap of d1, five narrow
     * pairs whose room width and inner gap are 2/5 of the wide ones.
     */
    private void buildBlocksThree() {
        float q = getViewScale();

        float y = 24.55f * q;

        float roomWidth1 = 3.5f * q;
        float roomHeight = 1.5f * q;
        float roomWidth2 = roomWidth1 * 2/5;
        float d1 = 1 * q;
        float d2 = d1 * 2/5;
        float d3 = 2.1f * q;

        int rn = 35, bn = 5;
        for (int i = 0; i < rn; i++) {
            float x = 1003f * q;
            for (float j = 0; j < bn; j++) {
                int color = LightColors.randomWarmColor();
                road.roomIndex++;
                road.addRoom(
                        color,
                        x,
                        y,
                        (float) Math.ceil(roomWidth1),
                        (float) Math.ceil(roomHeight));
                road.addRoom(
                        color,
                        x + roomWidth1 + d1,
                        y,
                        (float) Math.ceil(roomWidth1),
                        (float) Math.ceil(roomHeight));
                x += (roomWidth1 + d1) * 2;
            }
            // At q = 1 the wide run ends at x = 1003 + 5 * 9 = 1048, so the narrow run starts at
            // 1049.
            x+=d1;
            for (float j = 0; j < bn; j++) {
                int color = LightColors.randomWarmColor();
                road.roomIndex++;
                // Narrow pairs step (1.4 + 0.4) * 2 = 3.6 units, and at q = 1 each narrow room is
                // drawn ceil(1.4) = 2 wide.
                road.addRoom(
                        color,
                        x,
                        y,
                        (float) Math.ceil(roomWidth2),
                        (float) Math.ceil(roomHeight));
                road.addRoom(
                        color,
                        x + roomWidth2 + d2,
                        y,
                        (float) Math.ceil(roomWidth2),
                        (float) Math.ceil(roomHeight));
                x += (roomWidth2 + d2) * 2;
            }
            // Rows are 1.5 + 2.1 = 3.6 units apart over 35 rows, each holding 20 rooms.
            y += roomHeight + d3;
        }
    }

    /**
     * Block of 15 rows of 4 full pairs, 8 rooms per row, starting at x = 1136.95 and y = 160.
     */
    private void buildBlocksFour() {
        float q = getViewScale();

        float y = 160f * q;

        float roomWidth = 3.5f * q;
        float roomHeight = 1.5f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 15, bn = 4;
        for (int i = 0; i < rn; i++) {
            float x = 1136.95f * q;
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
     * Block of 22 rows of 6 bays with a single last bay, 11 rooms per row, from x = 1190.8.
     */
    private void buildBlocksFive() {
        float q = getViewScale();

        float y = 138.4f * q;

        float roomWidth = 3.5f * q;
        float roomHeight = 1.5f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 22, bn = 6;
        for (int i = 0; i < rn; i++) {
            float x = 1190.8f * q;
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
     * Block of 21 rows of 3 full pairs, 6 rooms per row and 126 in all, from x = 1245.15.
     */
    private void buildBlocksSix() {
        float q = getViewScale();

        float y = 149.7f * q;

        float roomWidth = 3.5f * q;
        float roomHeight = 1.5f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 21, bn = 3;
        for (int i = 0; i < rn; i++) {
            float x = 1245.15f * q;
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
     * Block of 12 rows of 3 bays with a single last bay, 5 rooms per row, from x = 458.05 and y =
     * 76.65.
     */
    private void buildBlocksSeven() {
        float q = getViewScale();

        float y = 76.65f * q;

        float roomWidth = 3.5f * q;
        float roomHeight = 1.5f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 12, bn = 3;
        for (int i = 0; i < rn; i++) {
            float x = 458.05f * q;
            for (int j = 0; j < bn; j++) {
                road.roomIndex++;
                int color = LightColors.randomWarmColor();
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
     * Block of 5 rows of 6 full pairs; only the height is rounded up here, so at q = 1 rooms are
     * 3.5 wide and 2 high.
     */
    private void buildBlocksEight() {
        float q = getViewScale();

        float y = 131.85f * q;

        float roomWidth = 3.5f * q;
        float roomHeight = 1.5f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 5, bn = 6;
        for (int i = 0; i < rn; i++) {
            float x = 774.1f * q;
            for (int j = 0; j < bn; j++) {
                int color = LightColors.randomWarmColor();
                road.roomIndex++;
                road.addRoom(
                        color,
                        x,
                        y,
                        roomWidth,
                        (float) Math.ceil(roomHeight));
                road.addRoom(
                        color,
                        x + roomWidth + d1,
                        y,
                        roomWidth,
                        (float) Math.ceil(roomHeight));
                x += (roomWidth + d1) * 2;
            }
            y += roomHeight + d2;
        }
    }

    /**
     * Block of 18 rows of 2 bays where the second bay is single, giving 3 rooms per row; as in
     * block eight, the width stays unrounded.
     */
    private void buildBlocksNine() {
        float q = getViewScale();

        float y = 123.5f * q;

        float roomWidth = 3.5f * q;
        float roomHeight = 1.5f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 18, bn = 2;
        for (int i = 0; i < rn; i++) {
            float x = 951.4f * q;
            for (int j = 0; j < bn; j++) {
                int color = LightColors.randomWarmColor();
                road.roomIndex++;
                road.addRoom(
                        color,
                        x,
                        y,
                        roomWidth,
                        (float) Math.ceil(roomHeight));
                if (j != bn - 1) {
                    road.addRoom(
                            color,
                            x + roomWidth + d1,
                            y,
                            roomWidth,
                            (float) Math.ceil(roomHeight));
                }
                x += (roomWidth + d1) * 2;
            }
            y += roomHeight + d2;
        }
    }
    /**
     * With bn = 1 the bay loop runs once, so this block is a single column of one pair per row
     * over 21 rows.
     */
    private void buildBlocksTen() {
        float q = getViewScale();

        float y = 114.55f * q;

        float roomWidth = 3.5f * q;
        float roomHeight = 1.5f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 21, bn = 1;
        for (int i = 0; i < rn; i++) {
            float x = 965.6f * q;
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
     * Starts on the same y = 114.55 as block ten but at x = 975.9, with 10 rows of 3 full pairs.
     */
    private void buildBlocksEleven() {
        float q = getViewScale();

        float y = 114.55f * q;

        float roomWidth = 3.5f * q;
        float roomHeight = 1.5f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 10, bn = 3;
        for (int i = 0; i < rn; i++) {
            float x = 975.9f * q;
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
     * Uses the same start y and the same row and bay counts as block two, but starts at x = 975.8
     * and makes every bay a full pair, so each row has 18 rooms.
     */
    private void buildBlocksTwelve() {
        float q = getViewScale();

        float y = 152f * q;

        float roomWidth = 3.5f * q;
        float roomHeight = 1.5f * q;
        float d1 = 1 * q;
        float d2 = 2.1f * q;

        int rn = 16, bn = 9;
        for (int i = 0; i < rn; i++) {
            float x = 975.8f * q;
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
     * Hands the stage's location and its info to the controller, then reapplies lighting; called
     * on attach and on full changes.
     */
    private void showLocation() {
        district.setLocation(stageModel.getLocation());
        district.setLocationInfo(stageModel.getLocation().getInfo());
        applyLighting();
    }

    @Override
    protected void doPlay(boolean value) {
        // The controller is enabled only while the landscape plays.
        district.setEnabled(value);
    }

    @Override
    protected void doAttach() {
        district = new TwilightLightController(2154);
        district.name = "Kupchino";
        getContainer().addChild(district);
        // road must point at the controller's renderer before any block method runs, because each
        // one adds rooms through it.
        road = district.renderer;
        road.name2 = district.name;

        // This call order sets the sequence of roomIndex values each block receives; rebuild runs
        // once, after every block has added its rooms.
        buildBlocksOne();
        buildBlocksSeven();
        buildBlocksEight();
        buildBlocksNine();
        buildBlocksTen();
        buildBlocksEleven();
        buildBlocksTwelve();
        buildBlocksTwo();
        buildBlocksThree();
        buildBlocksFour();
        buildBlocksFive();
        buildBlocksSix();
        road.rebuild();

        // Location and lighting are applied only after the renderer has been rebuilt.
        showLocation();
    }

    @Override
    protected void doDetach() {
        // Removes and disposes the controller; both fields stay null until the next doAttach.
        getContainer().removeChild(district);
        district.dispose();
        district = null;
        road = null;
    }

    /**
     * Picks the ground-lit object: body_mc when present, with snow_mc also sent to the snow layer,
     * otherwise the whole container.
     */
    private void applyLighting() {
        DisplayObjectContainer pivot = getContainer();
        DisplayObject lightingObj = pivot;

        DisplayObject body = pivot.findDob("body_mc");
        if (body != null) {
            lightingObj = body;

            DisplayObject blackLayer = pivot.findDob("snow_mc");
            if (blackLayer != null) {
                addToLayer(blackLayer, 1500, "snow");
            }
        }
        addToGround(lightingObj, 1500);

        // A fresh vector is filled with the stage's light color at 1500, the same value given to
        // setZ, and passed to the controller.
        float[] lightVector = VectorUtils.create();
        stageModel.fillColorForType(lightVector, 1500,  "light");

        district.setTransform(lightVector);
    }

    @Override
    protected void onUpdate(StageChanges delta) {
        StageChanges d = delta;
        // A full change takes the location path, which already includes lighting, so applyLighting
        // runs on its own only for light-only changes.
        if (d.all) {
            showLocation();
        }
        else if (d.light) {
            applyLighting();
        }
    }

}
