/*
 * Builds a night-window overlay for the scene. doAttach creates a TwilightLightController, hangs
 * it under the "body" container (or the part's root when that is absent), and fills its renderer
 * with rectangles from twenty fixed layout methods; each turns unscaled art coordinates into a
 * grid of windows multiplied by the view scale. Every window takes a random warm colour and first
 * bumps the renderer's roomIndex. After rebuild, addLocationInfo hands the stage location to the
 * controller, and addBodyLayers registers the body and snow layers and copies the light tint at
 * distance 1200 into the controller. Moment changes rerun both steps, light-only changes rerun
 * just the layer and tint step, and doDetach removes and disposes the controller.
 */
package app.landscape.scene;

import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import app.core.time.StageChanges;
import app.lights.view.LightColors;
import app.lights.view.LightsRenderer;
import app.lights.view.TwilightLightController;

import yo.lib.gl.stage.landscape.LandscapePart;

/**
 * Adds the lit-window overlay for this scene. The controller and its renderer are created in
 * doAttach and released in doDetach, so content is null outside that span.
 */
public class WindowLandscape extends LandscapePart {

    /**
     * View scale captured in doAttach just before the layout calls. Every x, y, width, height and
     * gap in the layout methods is an unscaled art value multiplied by it, so it has to be set
     * first.
     */
    private float scale;

    private TwilightLightController content;

    /**
     * The controller's renderer, cached so the layout methods can bump roomIndex and call addRoom
     * directly; it is rebuilt once after all rooms are added.
     */
    private LightsRenderer windows;

    public WindowLandscape(String id) {
        super(id);
        // The same 1200 is the distance handed to addToLayer, addToGround and fillColorForType in
        // addBodyLayers.
        setZ(1200);
        transformDeltaX(1200);
    }

    // Each layoutBlockAt* method adds a grid of lit windows for the building
    // whose first window column starts at that unscaled x coordinate.
    private void layoutBlockAt16() {
        float s2 = this.scale;
        float x = s2 * 16.35f;
        float y = s2 * 26.25f;
        float w = s2 * 10.55f;
        float h = s2 * 6.45f;
        // s is the gap between columns: the next column's left edge minus the right edge of this
        // one. At scale 1, s = 31.2 - (16.35 + 10.55) = 4.3, so each column step w + s is 14.85
        // and lands exactly on 31.2. u does the same for rows: 42.25 - (26.25 + 6.45) = 9.55, a
        // row step of 16.0, giving 4 rows of 3 windows.
        float s = (s2 * 31.2f) - (w + x);
        float u = (s2 * 42.25f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 4; i++) {
            float px2 = px;
            for (int j = 0; j < 3; j++) {
                // roomIndex is advanced once before each addRoom, so the sequence of layout calls
                // in doAttach fixes the value roomIndex holds when each window is added.
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                // Only width and height are rounded up with Math.ceil; positions stay fractional,
                // so at scale 1 this 10.55 by 6.45 window is added as 11 by 7.
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += w + s;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt605() {
        float s2 = this.scale;
        float x = s2 * 605.2f;
        float y = s2 * 53.35f;
        float w = s2 * 7.575f;
        float h = s2 * 4.6f;
        // Here s is the gap after each pair, not after each window. At scale 1, 621.7 - (2 * 7.575
        // + 605.2) = 1.35, so a pair plus its gap spans 16.5 and the next pair starts at 621.7.
        // The first loop adds 3 rows of three pairs, 18 windows, with a row step of h + u = 9.55.
        float s = (s2 * 621.7f) - ((w * 2.0f) + x);
        float u = (s2 * 62.9f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 3; i++) {
            float px2 = px;
            for (int j = 0; j < 6; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += w;
                // windows come in pairs separated by a gap
                if ((j + 1) % 2 == 0) {
                    px2 += s;
                }
            }
            py += h + u;
        }
        // A second stack starts at the second pair column, 621.7, directly under the first three
        // rows: at scale 1 its first row sits at 53.35 + 3 * 9.55 = 82.0.
        float px3 = this.scale * 621.7f;
        float py2 = py;
        int nx2 = 4;
        for (int i3 = 0; i3 < 7; i3++) {
            float px4 = px3;
            for (int j2 = 0; j2 < nx2; j2++) {
                windows.roomIndex++;
                int color2 = LightColors.randomWarmColor();
                windows.addRoom(color2, px4, py2, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px4 += w;
                if ((j2 + 1) % 2 == 0) {
                    px4 += s;
                }
            }
            py2 += h + u;
            // After the first row the accumulated y is replaced rather than added to, so row two
            // jumps to 94.85 instead of 91.55, and later rows step 9.55 from there.
            if (i3 == 0) {
                py2 = this.scale * 94.85f;
            }
            // After the third row the stack narrows to the single pair at 638.2, the third pair
            // column (621.7 + 16.5). This loop therefore adds 3 rows of 4 and 4 rows of 2, 20
            // windows, for 38 in this method.
            if (i3 == 2) {
                px3 = this.scale * 638.2f;
                nx2 = 2;
            }
        }
    }

    private void layoutBlockAt665() {
        float s2 = this.scale;
        float x = s2 * 665.05f;
        float y = s2 * 69.45f;
        float w = s2 * 9.74f;
        float h = s2 * 5.58f;
        // With s at zero the columns touch, so the column step is just w. This block adds 8 rows
        // of 5, and at scale 1 each row steps 7.6 (77.05 - 69.45).
        float s = 0.0f;
        float u = (s2 * 77.05f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 8; i++) {
            float px2 = px;
            for (int j = 0; j < 5; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt746() {
        float s2 = this.scale;
        float x = s2 * 746.8f;
        float y = s2 * 29.5f;
        float w = s2 * 13.3f;
        float h = s2 * 4.6f;
        // At scale 1, s = 765.5 - (746.8 + 13.3) = 5.4 and u = 40.95 - (29.5 + 4.6) = 6.85, giving
        // column steps of 18.7 and row steps of 11.45 over 6 rows of 3.
        float s = (765.5f * s2) - (w + x);
        float u = (s2 * 40.95f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 6; i++) {
            float px2 = px;
            for (int j = 0; j < 3; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += w + s;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt811() {
        float s2 = this.scale;
        float x = s2 * 811.45f;
        float y = s2 * 48.5f;
        float w = s2 * 11.96f;
        float h = s2 * 5.58f;
        float s = 0.0f;
        float u = (s2 * 56.1f) - (h + y);
        float px = x;
        float py = y;
        // Same abutting layout as layoutBlockAt665, 8 rows of 5, with a row step of 7.6 at scale
        // 1.
        for (int i = 0; i < 8; i++) {
            float px2 = px;
            for (int j = 0; j < 5; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt906() {
        float s2 = this.scale;
        float x = s2 * 906.95f;
        float y = s2 * 50.15f;
        float w = s2 * 8.76f;
        float h = s2 * 3.15f;
        float s = 0.0f;
        float u = (s2 * 56.7f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 8; i++) {
            float px2 = px;
            for (int j = 0; j < 5; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt959() {
        float s2 = this.scale;
        // This block and layoutBlockAt1002 share every size and spacing and differ only in x,
        // 959.25 against 1002.8. Both add 6 rows of 4 abutting windows with a row step of 11.35 at
        // scale 1.
        float x = s2 * 959.25f;
        float y = s2 * 16.45f;
        float w = s2 * 8.6375f;
        float h = s2 * 5.45f;
        float s = 0.0f;
        float u = (s2 * 27.8f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 6; i++) {
            float px2 = px;
            for (int j = 0; j < 4; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt1002() {
        float s2 = this.scale;
        float x = s2 * 1002.8f;
        float y = s2 * 16.45f;
        float w = s2 * 8.6375f;
        float h = s2 * 5.45f;
        float s = 0.0f;
        float u = (s2 * 27.8f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 6; i++) {
            float px2 = px;
            for (int j = 0; j < 4; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt1043() {
        float s2 = this.scale;
        float x = s2 * 1043.7f;
        float y = s2 * 57.7f;
        float w = s2 * 10.55f;
        float h = s2 * 6.45f;
        // At scale 1, s is 4.3 and the row step 16.0: the same window size and spacing as
        // layoutBlockAt16, placed at a different origin.
        float s = (1058.55f * s2) - (w + x);
        float u = (s2 * 73.7f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 4; i++) {
            float px2 = px;
            for (int j = 0; j < 3; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += w + s;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt1102() {
        float s2 = this.scale;
        float x = s2 * 1102.55f;
        float y = s2 * 29.75f;
        float w = s2 * 6.65f;
        float h = s2 * 5.4f;
        // At scale 1, s = 1111.85 - (1102.55 + 6.65) = 2.65, a column step of 9.3, and rows step
        // 13.4 over 6 rows of 3.
        float s = (s2 * 1111.85f) - (w + x);
        float u = (s2 * 43.15f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 6; i++) {
            float px2 = px;
            for (int j = 0; j < 3; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += w + s;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt1133() {
        float s2 = this.scale;
        float x = s2 * 1133.2f;
        float y = s2 * 55.55f;
        float w = s2 * 9.95f;
        float h = s2 * 4.3f;
        float s = 0.0f;
        float u = (s2 * 64.5f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 4; i++) {
            float px2 = px;
            for (int j = 0; j < 2; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt62() {
        float s2 = this.scale;
        float x = s2 * 62.0f;
        float y = s2 * 52.25f;
        float w = 8.766666f * s2;
        float h = s2 * 4.6f;
        float s = 0.0f;
        float u = (s2 * 61.8f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 4; i++) {
            float px2 = px;
            for (int j = 0; j < 3; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt1166() {
        float s2 = this.scale;
        float x = s2 * 1166.35f;
        float y = s2 * 29.45f;
        float w = s2 * 8.45f;
        float h = s2 * 4.6f;
        // At scale 1, s = 1178.25 - (1166.35 + 8.45) = 3.45 and the row step is 11.45, over 5 rows
        // of 3.
        float s = (s2 * 1178.25f) - (w + x);
        float u = (s2 * 40.9f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 5; i++) {
            float px2 = px;
            for (int j = 0; j < 3; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += w + s;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt94() {
        float s2 = this.scale;
        float x = s2 * 94.25f;
        float y = s2 * 64.3f;
        float w = s2 * 7.4f;
        float h = s2 * 3.95f;
        float s = 0.0f;
        float u = (s2 * 71.55f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 4; i++) {
            float px2 = px;
            for (int j = 0; j < 2; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt131() {
        float s2 = this.scale;
        float x = s2 * 131.4f;
        float y = s2 * 15.25f;
        float w = s2 * 8.75f;
        float h = s2 * 5.8f;
        // At scale 1, s = 143.75 - (131.4 + 8.75) = 3.6, so columns step 12.35, and rows step
        // 14.35 over 6 rows of 3.
        float s = (143.75f * s2) - (w + x);
        float u = (s2 * 29.6f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 6; i++) {
            float px2 = px;
            for (int j = 0; j < 3; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += w + s;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt171() {
        float s2 = this.scale;
        float x = s2 * 171.9f;
        float y = s2 * 42.85f;
        float w = 8.783334f * s2;
        float h = s2 * 4.6f;
        float s = 0.0f;
        float u = (s2 * 52.4f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 5; i++) {
            float px2 = px;
            for (int j = 0; j < 3; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt292() {
        float s2 = this.scale;
        float x = s2 * 292.35f;
        float y = s2 * 28.15f;
        float w = s2 * 7.25f;
        float h = s2 * 3.3f;
        float s = 0.0f;
        float u = (s2 * 34.15f) - (h + y);
        float px = x;
        float py = y;
        // The largest grid: 16 rows of 5 abutting windows, 80 in all, with rows 6.0 apart at scale
        // 1.
        for (int i = 0; i < 16; i++) {
            float px2 = px;
            for (int j = 0; j < 5; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt432() {
        float s2 = this.scale;
        float x = s2 * 432.9f;
        float y = s2 * 28.5f;
        float w = 8.766666f * s2;
        float h = s2 * 4.6f;
        float s = 0.0f;
        float u = (s2 * 37.6f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 7; i++) {
            float px2 = px;
            for (int j = 0; j < 3; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt472() {
        float s2 = this.scale;
        float x = s2 * 472.95f;
        float y = s2 * 45.55f;
        float w = 8.316667f * s2;
        float h = s2 * 5.58f;
        float s = 0.0f;
        float u = (s2 * 53.15f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 4; i++) {
            float px2 = px;
            for (int j = 0; j < 3; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += s + w;
            }
            py += h + u;
        }
    }

    private void layoutBlockAt572() {
        float s2 = this.scale;
        float x = s2 * 572.65f;
        float y = s2 * 48.9f;
        float w = s2 * 7.575f;
        float h = s2 * 4.55f;
        // s is the gap between the two pairs, 589.15 - (2 * 7.575 + 572.65) = 1.35 at scale 1. It
        // is added only once per row, so each row is two pairs, with the right pair starting at
        // 589.15.
        float s = (589.15f * s2) - ((w * 2.0f) + x);
        float u = (s2 * 58.4f) - (h + y);
        float px = x;
        float py = y;
        for (int i = 0; i < 3; i++) {
            float px2 = px;
            for (int j = 0; j < 4; j++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, px2, py, (float) Math.ceil((double) w), (float) Math.ceil((double) h));
                px2 += w;
                // gap between the left and the right pair of windows
                if (j == 1) {
                    px2 += s;
                }
            }
            py += h + u;
        }
    }

    private void addLocationInfo() {
        // Passes the stage model's current location and its info to the controller, then refreshes
        // the layers and tint, so a moment change updates both together.
        this.content.setLocation(this.getStageModel().getLocation());
        this.content.setLocationInfo(this.getStageModel().getLocation().getInfo());
        addBodyLayers();
    }

    private void addBodyLayers() {
        DisplayObjectContainer bodyContainer = getContainer();
        // When the scene has a body_mc, it becomes the ground layer and a snow_mc, if any, goes on
        // the snow layer. Without body_mc the whole part container goes on the ground and snow_mc
        // is never looked up.
        DisplayObject body = bodyContainer.findDob("body_mc");
        if (body == null) {
            body = bodyContainer;
        } else {
            DisplayObject snowMc = bodyContainer.findDob("snow_mc");
            if (snowMc != null) {
                addToLayer(snowMc, 1200.0f, "snow");
            }
        }
        addToGround(body, 1200.0f);
        float[] matrix = VectorUtils.create();
        // The light tint for distance 1200 is recomputed on each call and set as the controller's
        // transform, which is why a light-only update reruns this method.
        this.getStageModel().fillColorForType(matrix, 1200.0f, "light");
        this.content.setTransform(matrix);
    }

    @Override
    protected void doPlay(boolean flag) {
        // Enables or disables the controller with the play state; it relies on doAttach having set
        // content.
        this.content.setEnabled(flag);
    }

    @Override
    protected void doAttach() {
        // The twenty layout calls below add
        // 12+12+8+18+15+80+21+12+12+38+40+18+40+40+24+24+12+18+8+15 = 467 windows, the same number
        // passed here.
        TwilightLightController twilightLightController = new TwilightLightController(467);
        this.content = twilightLightController;
        this.windows = twilightLightController.renderer;
        twilightLightController.locationName = "Ozerki";
        // A missing "body" gives null, which the cast lets through, and the controller then goes
        // on the part's root container; a "body" that is not a container would throw a
        // ClassCastException here.
        DisplayObject child = (DisplayObjectContainer) getContainer().findDob("body");
        DisplayObjectContainer wrapper = (DisplayObjectContainer) child;
        if (wrapper == null) {
            wrapper = getContainer();
        }
        wrapper.addChild(this.content);
        // Must be read before the layout calls, which all multiply by this.scale.
        this.scale = getViewScale();
        layoutBlockAt16();
        layoutBlockAt62();
        layoutBlockAt94();
        layoutBlockAt131();
        layoutBlockAt171();
        layoutBlockAt292();
        layoutBlockAt432();
        layoutBlockAt472();
        layoutBlockAt572();
        layoutBlockAt605();
        layoutBlockAt665();
        layoutBlockAt746();
        layoutBlockAt811();
        layoutBlockAt906();
        layoutBlockAt959();
        layoutBlockAt1002();
        layoutBlockAt1043();
        layoutBlockAt1102();
        layoutBlockAt1133();
        layoutBlockAt1166();
        // Rebuilt once after every addRoom call, and before addLocationInfo sets the controller's
        // transform.
        this.windows.rebuild();
        addLocationInfo();
    }

    /**
     * Detaches the controller from its parent, disposes it and clears it. Any later
     * addLocationInfo or doPlay would need content created again.
     */
    @Override
    protected void doDetach() {
        TwilightLightController twilightLightController = this.content;
        // The parent is the wrapper that doAttach added the controller to; removing it there takes
        // the overlay out of the display tree before it is disposed.
        twilightLightController.parent.removeChild(twilightLightController);
        this.content.dispose();
        this.content = null;
    }

    @Override
    protected void onUpdate(StageChanges delta) {
        // delta.delta is checked for null before moment is read. An all or moment change reapplies
        // both location and layers; only when neither applies does a light change rerun the layer
        // and tint step alone.
        if (delta.all || (delta.delta != null && delta.delta.moment)) {
            addLocationInfo();
        } else if (delta.light) {
            addBodyLayers();
        }
    }
}
