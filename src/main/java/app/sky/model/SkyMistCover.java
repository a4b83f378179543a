/*
 * Builds a two-stop colour and alpha gradient over the sky height, at positions 0 and 255, from
 * the stage fog model sampled at 2000 and 7000. The stops are rebuilt lazily in getGradient after
 * invalidate, which runs on full or air stage changes and when SkyModel's size changes; invalidate
 * also flags the model's pending delta. getAlphaColor turns a y coordinate into a gradient
 * position and interpolates colour and alpha there. SkyModel.getMistGradient uses the same stops
 * to tint its sky gradient.
 */
package app.sky.model;

import java.util.ArrayList;

import app.core.time.FogModel;
import app.core.time.StageChanges;
import engine.core.Log2;
import engine.core.color.ColorAlpha;
import engine.core.color.gradient.ColorStop;
import engine.core.color.gradient.GradientUtil;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public final class SkyMistCover {
    /**
     * Stays false until getGradient next rebuilds the stops from the fog model.
     */
    private boolean cacheValid = false;
    /**
     * Two stops at positions 0 and 255, overwritten on each rebuild. getGradient returns this same
     * list every time, so callers share it.
     */
    private ArrayList<ColorStop> gradient;
    private SkyModel model;
    private EventListener<Event> modelListener = new EventListener<Event>() {
        public void onEvent(Event e) {
            StageChanges stageChanges = (StageChanges) ((DataEvent) e).data;
            // Only full changes or air changes mark the cover stale.
            if (stageChanges.all || stageChanges.air) {
                SkyMistCover.this.invalidate();
            }
        }
    };
    private ColorAlpha tmpColor = new ColorAlpha();

    public SkyMistCover(SkyModel model2) {
        this.model = model2;
        // Registered here and removed in dispose, which the owner has to call.
        model2.stage.changeEvents.add(this.modelListener);
        ArrayList<ColorStop> g = new ArrayList<>();
        // Placeholder stops; their colour and alpha are replaced on the first getGradient call.
        g.add(new ColorStop(16777215, 0.0f, 0.0f));
        g.add(new ColorStop(16777215, 255.0f, 0.0f));
        this.gradient = g;
    }

    public void dispose() {
        this.model.stage.changeEvents.remove(this.modelListener);
    }

    public ArrayList<ColorStop> getGradient() {
        if (!isSupported()) {
            return null;
        }
        if (!this.cacheValid) {
            this.cacheValid = true;
            ArrayList<ColorStop> g = this.gradient;
            FogModel fog = this.model.stage.fog;
            // The bottom stop (position 0) takes the fog state at 2000, and the top stop (255)
            // takes the state at 7000.
            fog.fillFogState(2000.0f, this.tmpColor);
            g.get(0).color = this.tmpColor.color;
            g.get(0).position = 0.0f;
            g.get(0).alpha = this.tmpColor.alpha;
            fog.fillFogState(7000.0f, this.tmpColor);
            g.get(1).color = this.tmpColor.color;
            g.get(1).position = 255.0f;
            g.get(1).alpha = this.tmpColor.alpha;
        }
        return this.gradient;
    }

    private boolean isSupported() {
        return true;
    }

    public void invalidate() {
        this.cacheValid = false;
        // Also flags mistChanged on the model's pending delta, so the model's listeners learn of
        // the change.
        this.model.invalidateMist();
    }

    public ColorAlpha getAlphaColor(float y, ColorAlpha resultAlphaColor) {
        float skyHeight = this.model.getHeight();
        // y is clamped to the sky height and mapped to 0..255. With a height of 400, y = 100 gives
        // 63.75 and y = -5 gives 0.
        if (y < 0.0f) {
            y = 0.0f;
        } else if (y > skyHeight) {
            y = skyHeight;
        }
        return getAlphaColorForRatio(255.0f * (y / skyHeight), resultAlphaColor);
    }

    private ColorAlpha getAlphaColorForRatio(float ratio, ColorAlpha resultAlphaColor) {
        ColorAlpha alphaColor;
        ArrayList<ColorStop> g = getGradient();
        if (g == null) {
            return null;
        }
        ColorAlpha alphaColor2 = GradientUtil.interpolate(g, ratio, resultAlphaColor);
        if (alphaColor2 != null) {
            alphaColor = alphaColor2;
        } else {
            // When interpolation finds no point, the result is a new colour with zero alpha rather
            // than resultAlphaColor, so callers must use the returned object.
            Log2.warning("SkyMistCover.getAlphaColorForRatio(), alpha-gradient point not found, ratio=" + ratio + ", gradient array...\n" + g);
            alphaColor = new ColorAlpha(16777215, 0.0f);
        }
        return alphaColor;
    }
}
