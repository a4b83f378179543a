/*
 * Lights the downtown towers. On attach it builds one twilight light controller per block, fills
 * it with window rectangles laid out on fixed scaled grids, and pairs it with the block's body
 * clip in a LightsBinding. Light, neon and snow clips found along the way are collected into
 * lists, so applyLighting can recolour them together with the building sprites. A full stage
 * change refreshes every controller's location, date and play state and then the colours; a
 * light-only change just recolours. Detaching unhooks the neon click handler, disposes the
 * bindings and starts the lists afresh.
 */
package app.landscape.districts;

import rs.lib.mp.color.VectorUtils;
import java.util.ArrayList;

import app.lights.LightsBinding;
import app.lights.view.LightColors;
import app.lights.view.LightsRenderer;
import app.lights.view.TwilightLightController;
import app.core.time.StageChanges;
import app.render.gl.DisplayUtil;
import app.render.gl.Engine;
import app.render.gl.TextureDisplayObject;
import app.render.util.web.UrlOpener;

import rs.lib.gl.control.ClickHandler;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.LandscapePart;

public class DowntownPart extends LandscapePart {
    /**
     * Each list is refilled by doAttach and replaced by new lists in doDetach, so a second
     * build does not see stale clips.
     */
    private ArrayList<LightsBinding> buildings = new ArrayList();
    /**
     * Clips that are shown only while the stage light is dark, and are then tinted with the light
     * offset.
     */
    private ArrayList<DisplayObject> lights = new ArrayList();
    // Opens the web page when the neon sign is tapped
    private ClickHandler.Listener linkProvider = event -> UrlOpener.open("http://weatherapp.example?ref=airport_neon");
    /**
     * A single click handler shared by the neon sign; addNeon attaches it and removeNeon detaches
     * it.
     */
    private ClickHandler neonHelper = new ClickHandler();
    /**
     * Neon clips are tinted with the light offset on every lighting pass, dark or not.
     */
    private ArrayList<DisplayObject> neons = new ArrayList();
    /**
     * Snow overlay clips, tinted with the stage colour for the snow type.
     */
    private ArrayList<DisplayObject> snows = new ArrayList();

    /**
     * Only the controllers follow the play state; the clips in the other lists are left as they
     * are.
     */
    @Override
    protected void doPlay(boolean z) {
        for (int i = 0; i < this.buildings.size(); i++) {
            ((LightsBinding) this.buildings.get(i)).lights.setEnabled(z);
        }
    }

    public DowntownPart() {
        super("downtown_mc");
        setZ(1000.0f);
    }

    @Override
    protected void doAttach() {
        // The blocks are built in the order 5, 4, 6, 7, which is also the order of the buildings
        // list.
        buildBlock5();
        buildBlock4();
        buildBlock6();
        buildBlock7();
        // addBuilding has already set location, date and play state on each controller, so this
        // call mainly adds the colour pass that addBuilding leaves out.
        updateBuildings();
    }

    @Override
    protected void doDetach() {
        // The neon click handler is released first; detachNeon looks the neon clip up again
        // through b4_mc.
        detachNeon();
        // Each binding is disposed before the list holding it is dropped.
        int n = this.buildings.size();
        for (int i = 0; i < n; i++) {
            ((LightsBinding) this.buildings.get(i)).dispose();
        }
        this.buildings = new ArrayList();
        this.lights = new ArrayList();
        this.neons = new ArrayList();
        this.snows = new ArrayList();
    }

    private void detachNeon() {
        removeNeon((DisplayObjectContainer) ((DisplayObjectContainer) getContainer().findDob("b4_mc")).findDob("neon_mc"));
    }

    @Override
    protected void onUpdate(StageChanges stageChanges) {
        // A full change refreshes controllers and colours and returns, so the light branch is not
        // run twice.
        if (stageChanges.all) {
            updateBuildings();
            return;
        }
        if (stageChanges.light) {
            applyLighting();
        }
    }

    /**
     * Pushes the stage's current location, moment and play state into every controller, then
     * recolours; runs on attach and on full stage changes.
     */
    private void updateBuildings() {
        for (int i = 0; i < this.buildings.size(); i++) {
            TwilightLightController lights2 = ((LightsBinding) this.buildings.get(i)).lights;
            lights2.setLocation(stageModel.getLocation());
            lights2.setDate(stageModel.moment);
            lights2.setEnabled(isPlay());
        }
        applyLighting();
    }

    /**
     * Lays out 23 floors of windows for block 4 and registers its neon sign and its light and snow
     * clips. The binding gets b4_mc's body_mc child when b4_mc is a container, otherwise whatever
     * the b4_mc lookup returned.
     */
    private void buildBlock4() {
        DisplayObject body = getContainer().findDob("b4_mc");
        if (body instanceof DisplayObjectContainer) {
            DisplayObjectContainer holder = (DisplayObjectContainer) body;
            addNeon((DisplayObjectContainer) holder.findDob("neon_mc"));
            DisplayObject light = holder.findDob("lights_mc");
            if (light != null) {
                this.lights.add(light);
            }
            // The snow clip is collected only when the block has a body_mc child.
            body = holder.findDob("body_mc");
            if (body != null) {
                DisplayObject snow = holder.findDob("snow_mc");
                if (snow != null) {
                    this.snows.add(snow);
                }
            }
        }
        float s = getViewScale();
        TwilightLightController lights3 = new TwilightLightController(438);
        LightsRenderer renderer = lights3.renderer;
        lights3.name = "Downtown 4";
        renderer.name2 = "Downtown 4";
        lights3.mode = 2;
        LightsBinding binding = new LightsBinding(body, lights3);
        // Windows are 4.45s wide and 4.65s high, the two windows of a pair sit 5.85s apart, and
        // the first floor starts at y = 20.45s.
        float v = s * 4.45f;
        float h = s * 4.65f;
        float x1 = s * 2.7f;
        float x2 = 5.85f * s;
        float y = 20.45f * s;
        // One row of windows per floor
        for (int i2 = 0; i2 < 23; i2++) {
            // roomIndex is bumped once per pair, so both windows of a pair share one room number
            // and one random cool colour.
            renderer.roomIndex++;
            int color = LightColors.randomCoolColor();
            renderer.addRoom(color, x1, y, v, h);
            renderer.addRoom(color, x1 + x2, y, v, h);
            renderer.roomIndex++;
            int color2 = LightColors.randomCoolColor();
            int color3 = color2;
            float x3 = 14.4f * s;
            renderer.addRoom(color2, x3, y, v, h);
            renderer.addRoom(color3, x3 + x2, y, v, h);
            renderer.roomIndex++;
            int color4 = LightColors.randomCoolColor();
            int color5 = color4;
            float x4 = 26.05f * s;
            renderer.addRoom(color4, x4, y, v, h);
            renderer.addRoom(color5, x4 + x2, y, v, h);
            renderer.roomIndex++;
            int color6 = LightColors.randomCoolColor();
            int color7 = color6;
            float x5 = 37.7f * s;
            renderer.addRoom(color6, x5, y, v, h);
            renderer.addRoom(color7, x5 + x2, y, v, h);
            renderer.roomIndex++;
            int color8 = LightColors.randomCoolColor();
            int color9 = color8;
            float x6 = 49.35f * s;
            renderer.addRoom(color8, x6, y, v, h);
            // The right window of the fifth pair is narrower, 2.65s instead of 4.45s.
            float w = 2.65f * s;
            renderer.addRoom(color9, x6 + x2, y, w, h);
            renderer.roomIndex++;
            int color10 = LightColors.randomCoolColor();
            int color11 = color10;
            float x7 = 59.45f * s;
            renderer.addRoom(color10, x7, y, v, h);
            // From the sixth pair on, the two windows of a pair sit 5.15s apart instead of 5.85s.
            float x8 = 5.15f * s;
            renderer.addRoom(color11, x7 + x8, y, v, h);
            renderer.roomIndex++;
            int color12 = LightColors.randomCoolColor();
            int color13 = color12;
            float x9 = 70.1f * s;
            renderer.addRoom(color12, x9, y, v, h);
            renderer.addRoom(color13, x9 + x8, y, v, h);
            renderer.roomIndex++;
            int color14 = LightColors.randomCoolColor();
            int color15 = color14;
            float x10 = 80.8f * s;
            renderer.addRoom(color14, x10, y, v, h);
            renderer.addRoom(color15, x10 + x8, y, v, h);
            renderer.roomIndex++;
            int color16 = LightColors.randomCoolColor();
            int color17 = color16;
            float x11 = 91.5f * s;
            renderer.addRoom(color16, x11, y, v, h);
            renderer.addRoom(color17, x11 + x8, y, v, h);
            renderer.roomIndex++;
            // The last column is a single window with a room number of its own.
            float x12 = 102.15f * s;
            renderer.addRoom(LightColors.randomCoolColor(), x12, y, v, h);
            // After floors 19 and 21 the step shrinks by 1.5s: with s = 1 the next floor comes
            // 7.05 later instead of 8.55.
            if (i2 == 19 || i2 == 21) {
                y -= 1.5f * s;
            }
            y += 8.55f * s;
        }
        addBuilding(binding);
    }

    /**
     * Lays out 26 floors for block 5, starting at y = 43.7s and 7s apart, using the body_mc clip
     * when b5_mc is a container.
     */
    private void buildBlock5() {
        DisplayObject body = getContainer().findDob("b5_mc");
        if (body instanceof DisplayObjectContainer) {
            DisplayObjectContainer holder = (DisplayObjectContainer) body;
            body = holder.findDob("body_mc");
            if (body != null) {
                DisplayObject lights = holder.findDob("lights_mc");
                if (lights != null) {
                    this.lights.add(lights);
                }
                DisplayObject snow = holder.findDob("snow_mc");
                if (snow != null) {
                    this.snows.add(snow);
                }
            }
        }
        float s = getViewScale();
        TwilightLightController lights2 = new TwilightLightController(283);
        LightsRenderer renderer = lights2.renderer;
        lights2.name = "Downtown 5";
        renderer.name2 = "Downtown 5";
        lights2.mode = 2;
        LightsBinding binding = new LightsBinding(body, lights2);
        float h = s * 4.65f;
        float y = 43.7f * s;
        for (int i2 = 0; i2 < 26; i2++) {
            // The first room of a floor is five windows 7.25s wide, spaced 8.95s from x = 1.9s,
            // plus a wide 11.45s window at 46.65s, all under one number and colour; with s = 1 the
            // narrow ones start at 1.9, 10.85, 19.8, 28.75 and 37.7.
            int color = LightColors.randomCoolColor();
            renderer.roomIndex++;
            float x = 0.0f;
            for (int i = 0; i < 5; i++) {
                renderer.addRoom(color, (1.9f * s) + x, y, 7.25f * s, h);
                x += 8.95f * s;
            }
            float y2 = y + 0.0f;
            renderer.addRoom(color, s * 46.649998f, y2, 11.45f * s, h);
            int color2 = LightColors.randomCoolColor();
            renderer.roomIndex++;
            renderer.addRoom(color2, s * 61.65f, y2, 11.45f * s, h);
            renderer.addRoom(color2, s * 74.7f, y2, 11.45f * s, h);
            // Only floors 0 to 23 get the three windows from 87.75s on; the last two floors end
            // with the pair at 61.65s and 74.7s.
            if (i2 < 24) {
                int color3 = LightColors.randomCoolColor();
                renderer.roomIndex++;
                renderer.addRoom(color3, s * 87.75f, y2, 11.45f * s, h);
                renderer.addRoom(color3, s * 100.8f, y2, 11.45f * s, h);
                int color4 = LightColors.randomCoolColor();
                renderer.roomIndex++;
                renderer.addRoom(color4, s * 113.85f, y2, 11.45f * s, h);
            }
            // y advances 7s per floor, computed in double and narrowed back to float.
            double d = (double) y;
            double d2 = (double) s;
            y = (float) (d + (d2 * 7.0d));
        }
        addBuilding(binding);
    }

    /**
     * Lays out 11 floors of warm-coloured windows for block 6, using narrow 2.9s windows on the
     * left and 4.05s windows from x = 76.35s on.
     */
    private void buildBlock6() {
        DisplayObject parent = getContainer().findDob("b6_mc");
        if (parent instanceof DisplayObjectContainer) {
            DisplayObjectContainer holder = (DisplayObjectContainer) parent;
            DisplayObject body = holder.findDob("body_mc");
            if (body != null) {
                DisplayObject snow = holder.findDob("snow_mc");
                if (snow != null) {
                    this.snows.add(snow);
                }
                // When b6_mc has no body_mc child, the binding keeps b6_mc itself.
                parent = body;
            }
        }
        float s = getViewScale();
        TwilightLightController lights = new TwilightLightController(129);
        LightsRenderer renderer = lights.renderer;
        lights.name = "Downtown 6";
        renderer.name2 = "Downtown 6";
        lights.mode = 2;
        LightsBinding binding = new LightsBinding(parent, lights);
        float v = 2.9f * s;
        float v2 = 4.05f * s;
        // Height of the ground floor, about twice the 4.65s of the upper floors.
        float h0 = 9.4f * s;
        float h = 4.65f * s;
        float y = 7.05f * s;
        for (int i = 0; i < 11; i++) {
            // The ground floor is taller than the others
            float h2 = i == 0 ? h0 : h;
            renderer.roomIndex++;
            int color = LightColors.resolveRandomWarmColor();
            float x1 = 4.45f * s;
            renderer.addRoom(color, x1, y, v, h2);
            float x2 = 11.1f * s;
            renderer.addRoom(color, x2, y, v, h2);
            renderer.roomIndex++;
            renderer.addRoom(LightColors.resolveRandomWarmColor(), 18.45f * s, y, v, h2);
            renderer.roomIndex++;
            // Some windows take the default colour instead of a random warm colour.
            renderer.addRoom(LightColors.getDefaultColor(), 31.05f * s, y, v, h2);
            renderer.roomIndex++;
            renderer.addRoom(LightColors.getDefaultColor(), 76.35f * s, y, v2, h2);
            renderer.roomIndex++;
            renderer.addRoom(LightColors.resolveRandomWarmColor(), 93.95f * s, y, v2, h2);
            renderer.roomIndex++;
            int color2 = LightColors.resolveRandomWarmColor();
            renderer.addRoom(color2, 104.25f * s, y, v2, h2);
            renderer.addRoom(color2, 113.55f * s, y, v2, h2);
            // The ground floor has no windows from 141.9s on.
            if (i != 0) {
                renderer.roomIndex++;
                renderer.addRoom(LightColors.resolveRandomWarmColor(), 141.9f * s, y, v2, h2);
                renderer.roomIndex++;
                int color3 = LightColors.resolveRandomWarmColor();
                renderer.addRoom(color3, 151.0f * s, y, v2, h2);
                renderer.addRoom(color3, 159.25f * s, y, v2, h2);
                renderer.roomIndex++;
                renderer.addRoom(LightColors.getDefaultColor(), 170.75f * s, y, v2, h2);
            }
            // After the ground floor y is set to 21.65s rather than 7.05 + 9.95 = 17.0 (s = 1);
            // the later floors step 9.95s from there.
            y += 9.95f * s;
            if (i == 0) {
                y = 21.65f * s;
            }
        }
        addBuilding(binding);
    }

    /**
     * Lays out 23 floors for block 7, 7s apart from y = 14.3s; its body_mc child is cast to
     * TextureDisplayObject.
     */
    private void buildBlock7() {
        DisplayObject parent = getContainer().findDob("b7_mc");
        if (parent instanceof DisplayObjectContainer) {
            DisplayObjectContainer holder = (DisplayObjectContainer) parent;
            TextureDisplayObject body = (TextureDisplayObject) holder.findDob("body_mc");
            if (body != null) {
                DisplayObject lights = holder.findDob("lights_mc");
                if (lights != null) {
                    this.lights.add(lights);
                }
                DisplayObject snow = holder.findDob("snow_mc");
                if (snow != null) {
                    this.snows.add(snow);
                }
                parent = body;
            }
        }
        float s = getViewScale();
        TwilightLightController lights2 = new TwilightLightController(254);
        LightsRenderer renderer = lights2.renderer;
        lights2.name = "Downtown 7";
        renderer.name2 = "Downtown 7";
        lights2.mode = 2;
        LightsBinding binding = new LightsBinding(parent, lights2);
        float v = 6.05f * s;
        float v2 = 5.7f * s;
        float h = s * 4.0f;
        float y = 14.3f * s;
        // Each floor has 4 windows 5.7s wide from x = 3.45s, stepping 10.2s, then 7 windows 6.05s
        // wide from 49.75s, stepping 10.85s; every window gets its own room number and its own
        // cool colour.
        for (int i = 0; i < 23; i++) {
            float x = 3.45f * s;
            for (float i2 = 0.0f; i2 < 4.0f; i2 += 1.0f) {
                renderer.roomIndex++;
                renderer.addRoom(LightColors.randomCoolColor(), x, y, v2, h);
                x += 10.2f * s;
            }
            float x2 = 49.75f * s;
            for (float i3 = 0.0f; i3 < 7.0f; i3 += 1.0f) {
                renderer.roomIndex++;
                renderer.addRoom(LightColors.randomCoolColor(), x2, y, v, h);
                x2 += 10.849998f * s;
            }
            y += 7.0f * s;
        }
        addBuilding(binding);
    }

    private void applyLighting() {
        // The dark flag decides only whether the light clips are shown.
        boolean on = stageModel.light.isDark();
        float[] matrix = VectorUtils.create();
        // The base stage colour at 1000 goes to the building sprites; the light offset at 200 goes
        // to the window controllers, light clips and neons.
        stageModel.fillColor(matrix, 1000.0f);
        float[] lightOffset = VectorUtils.create();
        stageModel.fillColorForType(lightOffset, 200.0f, "light");
        for (int i = 0; i < this.buildings.size(); i++) {
            LightsBinding building = (LightsBinding) this.buildings.get(i);
            DisplayUtil.propagateMatrix(building.sprite, matrix);
            building.lights.setTransform(lightOffset);
        }
        // Light clips are hidden by day and tinted only while shown.
        for (int i2 = 0; i2 < this.lights.size(); i2++) {
            DisplayObject light = (DisplayObject) this.lights.get(i2);
            light.setVisible3(on);
            if (on) {
                DisplayUtil.propagateMatrix(light, lightOffset);
            }
        }
        for (int i3 = 0; i3 < this.neons.size(); i3++) {
            DisplayUtil.propagateMatrix((DisplayObject) this.neons.get(i3), lightOffset);
        }
        // The base matrix array is refilled with the snow colour only after every building sprite
        // has received it; moving this refill earlier would hand the snow colour to the buildings.
        stageModel.fillColorForType(matrix, 1000.0f, "snow");
        for (int i4 = 0; i4 < this.snows.size(); i4++) {
            DisplayUtil.propagateMatrix((DisplayObject) this.snows.get(i4), matrix);
        }
    }

    /**
     * Collects a neon clip for tinting, lets touches reach its children, and hooks the shared
     * click handler to it.
     */
    private void addNeon(DisplayObjectContainer neon) {
        this.neons.add(neon);
        neon.setTouchChildren(true);
        // The handler is attached only when the stage mode is not 4; removeNeon applies the same
        // test before detaching.
        if (getYostage().getMode() != 4) {
            this.neonHelper.attach(neon, this.linkProvider);
        }
    }

    /**
     * Detaches the single shared click handler from whatever it was attached to.
     */
    private void removeNeon(DisplayObjectContainer neon) {
        if (getYostage().getMode() != 4) {
            this.neonHelper.detach();
        }
    }

    /**
     * Registers a binding, rebuilds its renderer from the rooms the caller has just added, and
     * sets the controller's play state, location and moment.
     */
    private void addBuilding(LightsBinding binding) {
        this.buildings.add(binding);
        TwilightLightController lights = binding.lights;
        lights.renderer.rebuild();
        lights.setEnabled(isPlay());
        lights.setLocation(stageModel.getLocation());
        lights.setDate(stageModel.moment);
    }
}
