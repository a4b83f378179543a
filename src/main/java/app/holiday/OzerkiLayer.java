/*
 * Draws lit windows over a building strip. On attach it creates a twilight light controller, fills
 * its renderer with 205 window rectangles in eight building groups, each with a random warm colour
 * and its own roomIndex step, rebuilds the renderer, and sets date, location and tints. onUpdate
 * later redoes date and tints on a full change, or tints alone on a light change, and doPlay
 * switches the lights on or off. lights and windows exist only between doAttach and doDetach, so
 * play and update calls need an attached part.
 */
package app.holiday;

import app.lights.view.TwilightLightController;
import app.lights.view.LightColors;
import app.lights.view.LightsRenderer;
import app.core.time.StageChanges;

import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.DisplayObject;

import yo.lib.gl.stage.landscape.LandscapePart;

// Lit windows are laid out as grids of rectangles, in units scaled by the vector scale.
public class OzerkiLayer extends LandscapePart {
    /**
     * View scale captured in doAttach; every window coordinate and size is multiplied by it.
     */
    private float scale;
    private TwilightLightController lights;
    private LightsRenderer windows;
    /**
     * The same array is refilled on each light update and passed to lights, so no new buffer is
     * allocated.
     */
    private float[] lightTransform = VectorUtils.create();

    public OzerkiLayer() {
        super("ozerki");
        setZ(1200.0F);
    }

    /**
     * Two grids, 3 rows × 2 and 3 rows × 3. A gap is the next window's start minus this window's
     * end: gapX = 24 − (8.3 + 14.45) = 1.25 and gapY = 56.1 − 48 = 8.1, times scale, for a pitch
     * of 15.7 across and 15 down. Only sizes are rounded up with Math.ceil; positions keep their
     * fractions.
     */
    private void addFirstWindows() {
        float k = scale;
        float left = 8.3F * k;
        float top = 41.1F * k;
        float width = 14.45F * k;
        float height = 6.9F * k;
        float gapX = 24.0F * k - (left + width);
        float gapY = k * 56.1F - (top + height);
        for (int row = 0; row < 3; row++) {
            float x = left;
            for (int column = 0; column < 2; column++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, x, top, (float) Math.ceil(width), (float) Math.ceil(height));
                x += width + gapX;
            }
            top += height + gapY;
        }
        // Second grid pitch: 60.25 − 44.7 = 15.55 across and 61.75 − 45.75 = 16 down.
        float k2 = scale;
        float left2 = 44.7F * k2;
        float top2 = 45.75F * k2;
        float width2 = 14.3F * k2;
        float height2 = 7.8F * k2;
        float gapX2 = 60.25F * k2 - (left2 + width2);
        float gapY2 = k2 * 61.75F - (top2 + height2);
        for (int row = 0; row < 3; row++) {
            float x = left2;
            for (int column = 0; column < 3; column++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, x, top2, (float) Math.ceil(width2), (float) Math.ceil(height2));
                x += width2 + gapX2;
            }
            top2 += height2 + gapY2;
        }
    }

    /**
     * Ten windows per row share the 95.95-wide span edge to edge, so x advances by exactly one
     * width with no gap; 5 rows, 50 windows.
     */
    private void addSecondWindows() {
        float k = scale;
        float left = 199.65F * k;
        float top = 40.05F * k;
        float width = 95.95F * k / 10;
        float height = 6.95F * k;
        float gapY = k * 55.05F - (top + height);
        for (int row = 0; row < 5; row++) {
            float x = left;
            for (int column = 0; column < 10; column++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, x, top, (float) Math.ceil(width), (float) Math.ceil(height));
                x += 0.0F + width;
            }
            top += height + gapY;
            // The extra 1 is not multiplied by scale; after rows 1 and 2 it pushes all later rows
            // down, so the last two rows end up 2 lower.
            if (row == 1) {
                top += 1.0F;
            }
            if (row == 2) {
                top += 1.0F;
            }
        }
    }

    /**
     * Three rows of eight touching windows across 67.65, with a row pitch of 40.05 − 25.05 = 15.
     */
    private void addThirdWindows() {
        float k = scale;
        float left = 323.0F * k;
        float top = 25.05F * k;
        float width = 67.65F * k / 8;
        float height = 6.65F * k;
        float gapY = k * 40.05F - (top + height);
        for (int row = 0; row < 3; row++) {
            float x = left;
            for (int column = 0; column < 8; column++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, x, top, (float) Math.ceil(width), (float) Math.ceil(height));
                x += 0.0F + width;
            }
            top += height + gapY;
        }
    }

    /**
     * Each of two rows has one window at 506.45 and three touching ones from 525.65, all 9.65
     * wide: 8 windows.
     */
    private void addFourthWindows() {
        float k = scale;
        float left = 506.45F * k;
        float top = 20.5F * k;
        float width = 9.65F * k / 1;
        float height = k * 6.0F;
        float gapY = k * 34.5F - (top + height);
        for (int row = 0; row < 2; row++) {
            windows.roomIndex++;
            int color = LightColors.randomWarmColor();
            windows.addRoom(color, left, top, (float) Math.ceil(width), (float) Math.ceil(height));
            float x = scale * 525.65F;
            for (int column = 0; column < 3; column++) {
                windows.roomIndex++;
                int nextColor = LightColors.randomWarmColor();
                windows.addRoom(nextColor, x, top, (float) Math.ceil(width), (float) Math.ceil(height));
                x += 0.0F + width;
            }
            top += height + gapY;
        }
    }

    /**
     * Three rows of twelve touching windows across 91.5, with a row pitch of 21 − 6 = 15.
     */
    private void addFifthWindows() {
        float k = scale;
        float left = 568.75F * k;
        float top = 6.0F * k;
        float width = 91.5F * k / 12;
        float height = 7.65F * k;
        float gapY = k * 21.0F - (top + height);
        for (int row = 0; row < 3; row++) {
            float x = left;
            for (int column = 0; column < 12; column++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, x, top, (float) Math.ceil(width), (float) Math.ceil(height));
                x += 0.0F + width;
            }
            top += height + gapY;
        }
    }

    /**
     * Four rows of two, with a column pitch of 756.5 − 725.1 = 31.4 and a row pitch of 15.
     */
    private void addSixthWindows() {
        float k = scale;
        float left = 725.1F * k;
        float top = 46.7F * k;
        float width = 22.3F * k;
        float height = 6.5F * k;
        float gapX = 756.5F * k - (left + width);
        float gapY = k * 61.7F - (top + height);
        for (int row = 0; row < 4; row++) {
            float x = left;
            for (int column = 0; column < 2; column++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, x, top, (float) Math.ceil(width), (float) Math.ceil(height));
                x += width + gapX;
            }
            top += height + gapY;
        }
    }

    /**
     * A 4 × 3 grid with a pitch of 15.45 across and 12 down, then a 2 × 2 grid with a pitch of
     * 14.05 across and 12 down.
     */
    private void addSeventhWindows() {
        float k = scale;
        float left = 1009.35F * k;
        float top = 54.45F * k;
        float width = 14.2F * k;
        float height = 6.1F * k;
        float gapX = 1024.8F * k - (left + width);
        float gapY = k * 66.45F - (top + height);
        for (int row = 0; row < 4; row++) {
            float x = left;
            for (int column = 0; column < 3; column++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, x, top, (float) Math.ceil(width), (float) Math.ceil(height));
                x += width + gapX;
            }
            top += height + gapY;
        }
        float k2 = scale;
        float left2 = 1063.95F * k2;
        float top2 = 49.7F * k2;
        float width2 = 12.9F * k2;
        float height2 = 6.0F * k2;
        float gapX2 = 1078.0F * k2 - (left2 + width2);
        float gapY2 = k2 * 61.7F - (top2 + height2);
        for (int row = 0; row < 2; row++) {
            float x = left2;
            for (int column = 0; column < 2; column++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, x, top2, (float) Math.ceil(width2), (float) Math.ceil(height2));
                x += width2 + gapX2;
            }
            top2 += height2 + gapY2;
        }
    }

    /**
     * Six rows of eight touching windows across 55.7, row pitch 54.3 − 40.3 = 14; at 48 windows,
     * the largest group.
     */
    private void addEighthWindows() {
        float k = scale;
        float left = 1142.9F * k;
        float top = 40.3F * k;
        float width = 55.7F * k / 8;
        float height = 7.05F * k;
        float gapY = k * 54.3F - (top + height);
        for (int row = 0; row < 6; row++) {
            float x = left;
            for (int column = 0; column < 8; column++) {
                windows.roomIndex++;
                int color = LightColors.randomWarmColor();
                windows.addRoom(color, x, top, (float) Math.ceil(width), (float) Math.ceil(height));
                x += 0.0F + width;
            }
            top += height + gapY;
        }
    }

    /**
     * Feeds the stage moment and location info to the controller, then recolours; runs on attach
     * and on full updates.
     */
    private void updateLights() {
        lights.setDate(stageModel.moment);
        lights.setLocationInfo(stageModel.getLocation().getInfo());
        updateLight();
    }

    /**
     * Tints for a fixed distance of 1200, the value the constructor sets as z. With a container,
     * its "body" child is tinted and an optional "snow" child gets the snow colour type; without
     * one, the part's own display object is tinted. The light colour goes to the controller
     * through the shared lightTransform buffer.
     */
    private void updateLight() {
        DisplayObject body = displayObject;
        DisplayObjectContainer container = getContainer();
        if (container != null) {
            body = container.findDob("body");
            DisplayObject snow = container.findDob("snow");
            if (snow != null) {
                stageModel.fillColorForType(snow.getColorTransform(), 1200.0F, "snow"); snow.applyColorTransform();
            }
        }
        stageModel.fillColor(body.getColorTransform(), 1200.0F); body.applyColorTransform();
        float[] transform = lightTransform;
        stageModel.fillColorForType(transform, 1200.0F, "light");
        lights.setTransform(transform);
    }

    @Override
    protected void doPlay(boolean play) {
        lights.setEnabled(play);
    }

    @Override
    protected void doAttach() {
        // 205 equals the windows added below: 15 + 50 + 24 + 8 + 36 + 8 + 16 + 48.
        TwilightLightController group = new TwilightLightController(205);
        lights = group;
        windows = group.renderer;
        group.name = "ozerki_lights";
        getContainer().addChild(lights);
        // Read before the add methods, which all use it.
        scale = getViewScale();
        addFirstWindows();
        addSecondWindows();
        addThirdWindows();
        addFourthWindows();
        addFifthWindows();
        addSixthWindows();
        addSeventhWindows();
        addEighthWindows();
        // Rebuilt once after all rooms are added, then dated and tinted.
        windows.rebuild();
        updateLights();
    }

    @Override
    protected void doDetach() {
        // The controller is taken off the container before it is disposed; it is created again
        // only by the next doAttach.
        getContainer().removeChild(lights);
        lights.dispose();
        lights = null;
        displayObject.dispose();
        displayObject = null;
    }

    @Override
    protected void onUpdate(StageChanges delta) {
        // A full change also refreshes date and location; returning here keeps the light-only path
        // from tinting a second time.
        if (delta.all) {
            updateLights();
            return;
        }
        if (delta.light) {
            updateLight();
        }
    }
}
