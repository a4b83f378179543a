/*
 * Animates one pine: the trunk and each other layer rotate back and forth by a sine of their own
 * phase, while colour and snow tinting follow the stage model. setWind turns the signed wind speed
 * into an amplitude, a tilt, a gain and a speed. animate, called once per timer tick, advances
 * each phase by an amount scaled from the wind and applies the rotations. onStateChange reapplies
 * both wind and tint on weather changes, and only the tint on light changes.
 */
package app.landscape.pine;

import rs.lib.mp.Debug;

import java.util.ArrayList;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;
import engine.core.Log2;
import app.render.gl.Engine;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.color.VectorUtils;
import rs.lib.util.MathUtil;
import rs.lib.util.ObjectUtil;

import yo.lib.model.location.climate.SeasonMap;

public class SwayingPine {
    private float scale;
    private float windStrength;
    private float swayAmplitude;
    private float swayTilt;
    private float swayGain;
    private float swaySpeed;
    private float[] snowOffsets;

    private ArrayList<PineBranch> branches;
    private PineBranch trunk;
    private YoStageModel host;

    public SwayingPine(YoStageModel host, DisplayObjectContainer mc, float scale) {
        this.scale = 1;
        windStrength = 0;
        swayAmplitude = 0;
        swayTilt = 0;
        swayGain = 1;
        swaySpeed = 1;
        snowOffsets = VectorUtils.create();
        this.host = host;
        this.scale = scale;

        branches = new ArrayList<>();
        ArrayList<DisplayObject> layers = new ArrayList<>();
        // block_mc is the trunk; null children and p_mc are skipped, and every other child becomes
        // a branch with a random starting phase in [0, 2π).
        DisplayObject trunkMc = mc.findDob("block_mc");
        int n = mc.getChildren().size();
        for(int i = 0; i < n; i++) {
            DisplayObject layer = mc.getChildAt(i);
            if (layer == trunkMc || layer == null ||ObjectUtil.equals(layer.name, "p_mc")) continue;
            layers.add(layer);
        }
        n = layers.size();
        for(int i = 0; i < n; i++) {
            DisplayObject layer = (DisplayObject)layers.get(i);
            PineBranch branch = new PineBranch(layer);
            float angle = (float)(Math.random()*3.141592653589793*2);
            branch.angle = angle;
            branches.add(branch);
        }
        // With no block_mc, the whole clip serves as the trunk.
        DisplayObjectContainer clip = (DisplayObjectContainer)trunkMc;
        DisplayObject r = (DisplayObject)(clip != null? clip: mc);
        trunk = new PineBranch(r);
        float angle = (float)(Math.random()*3.141592653589793*2);
        trunk.angle = angle;
        refresh();
    }

    private void refresh() {
        float wind = host.getSignedWindSpeed();
        setWind(wind);
        updateSnow();
    }

    private void updateSnow() {
        float[] transform = Engine.instance.requestColorTransform();
        float distance = 400;
        host.fillColor(transform, distance);
        String seasonId = host.getDay().getSeasonId();
        // Snow offsets are refilled only in winter; in other seasons they keep their last values.
        if (ObjectUtil.equals(seasonId, SeasonMap.SEASON_WINTER)) host.fillColorForType(snowOffsets, distance, "snow");
        trunk.applyTransform(transform, snowOffsets);
        
        int n = branches.size();
        for(int i = 0; i < n; i++) {
            PineBranch branch = branches.get(i);
            branch.applyTransform(transform, snowOffsets);
        }
        
        
    }

    public void dispose() {
        branches = null;
    }

    public void animate() {
        // The speed is taken unsigned and divided by Debug.timeScale, so a larger time scale gives
        // a smaller phase step.
        float wind = Math.abs(windStrength)/Debug.timeScale;
        double angle = trunk.angle;
        double f = wind*swayGain;
        
        // to radians
        f *= 3.1415926535897931;
        f /= 180;
        
        // Example: with wind 10, gain 0.75 and scale 1, the step is 7.5 degrees, about 0.131
        // radians, added to the trunk phase each tick.
        angle += f;
        trunk.angle = (float)angle;
        double a = swayAmplitude*Math.sin(trunk.angle);
        trunk.rotate((float)a);
        f = wind*swaySpeed;
        
        // to radians
        f *= 3.1415926535897931;
        f /= 180;
        
        int n = branches.size();
        for(int i = 0; i < n; i++) {
            PineBranch branch = branches.get(i);
            branch.angle += (float)f;
            a = swayTilt*Math.sin(branch.angle);
            branch.rotate((float)a);
        }
    }

    public void setWind(float value) {
        // An unchanged wind skips the recompute, which keeps refresh cheap on repeated weather
        // updates.
        if (windStrength == value) return;
        windStrength = value;
        float s = Math.abs(value);
        // Below 5 the trunk does not sway; from 5 up, the speed is mapped from the range 5 to 10
        // onto 0 to 2 degrees, then converted to radians and multiplied by scale.
        float a = s < 5? 0: MathUtil.map(s, 5, 10, 0, 2);
        double e = a;
        
        // to radians
        e *= Math.PI;
        e /= 180;
        
        e *= scale;
        swayAmplitude = (float)e;
        // The branch tilt is a fixed 5 degrees, in radians and times scale, and does not depend on
        // the wind.
        e = 5;
        
        // to radians
        e *= Math.PI;
        e /= 180;
        
        e *= scale;
        swayTilt = (float)e;
        // Gain and speed come from the same mapping: wind 5 gives 0.5 and 1, and wind 10 gives
        // 0.75 and 1.5, both before scaling.
        float g = MathUtil.map(s, 5, 10, 0.5f, 0.75f);
        swayGain = g*scale;
        float h = MathUtil.map(s, 5, 10, 1, 1.5f);
        swaySpeed = h*scale;
    }

    public void onStateChange(StageChanges changes) {

        // A weather change refreshes both wind and tint; a light change alone only retints.
        if (changes.all || changes.weather) refresh();
        else if (changes.light) updateSnow();
    }



}
