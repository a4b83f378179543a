/*
 * Animates a wind sock from a WindSpeedGenerator's value. setWindSpeed retargets the generator
 * through updateDirection, and each valueChanged event runs applyWind. applyWind turns the
 * container by the generator value and sets the clip player's frame rate from the wind speed. The
 * generator's enabled state decides whether the player runs. stop detaches the listener, then
 * disposes the generator and the player.
 */
package app.smoke2;

import rs.lib.mp.Debug;

import app.appdata.WindSpeedGenerator;
import engine.core.Log2;
import app.render.gl.FrameAnimation;
import rs.lib.gl.control.MovieClipPlayer;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.MathUtil;

/**
 * Drives a wind-sock animation: a WindSpeedGenerator sets the clip's rotation and frame rate, and
 * setWindSpeed only retargets that generator.
 */
public class WindSock {
    /**
     * Kept in a field so that stop can remove the same listener the constructor added.
     */
    private EventListener<Event> updateListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            applyWind();
        }
    };
    private WindSpeedGenerator windGenerator;
    private MovieClipPlayer sockPlayer;
    private FrameAnimation container;
    private float windSpeed = 0;

    /**
     * The stub named "sock_mc" is swapped for head at the same child index, so draw order stays
     * the same. With no stub, head is left where it was.
     */
    public WindSock(DisplayObjectContainer stubContainer, FrameAnimation head) {
        this.container = head;
        this.windGenerator = new WindSpeedGenerator();
        this.windGenerator.setFrequency(25);
        this.windGenerator.valueChanged.add(this.updateListener);
        DisplayObject mc = stubContainer.findDob("sock_mc");
        if (mc != null) {
            int i = stubContainer.getChildren().indexOf(mc);
            stubContainer.removeChild(mc);
            stubContainer.addChildAt(head, i);
            head.name = "sock_mc";
        }
        FrameAnimation fa = this.container;
        if (fa != null) {
            // The clip's own playback is stopped before the MovieClipPlayer takes it over.
            fa.stop();
        }
        this.sockPlayer = new MovieClipPlayer(head);
        this.sockPlayer.setLoop(true);
        // Starting frame rate. The divide by DENSITY is also used for the wind-driven rate below.
        this.sockPlayer.setFrameRate((int)(20.0F / Debug.timeScale));
        // The generator is set for the current windSpeed before the first applyWind reads its
        // value.
        this.updateDirection();
        this.applyWind();
        this.updateVisibility();
    }

    private void applyWind() {
        // e.g. value -3 gives 9 * 1.7 = 15.3, the sign turns it into -15.3, and the turn is 105.3
        // degrees, passed on in radians.
        float i = this.windGenerator.getValue();
        // Tilt grows with the square of the generator value and stops at 90 degrees. For example,
        // a value of 5 gives 5*5*1.7 = 42.5.
        float i2 = Math.min(90.0F, i * i * 1.7F);
        // The square loses the sign, so it is put back here to tilt the other way in opposite
        // wind.
        float f = i < 0.0F ? -i2 : i2;
        // A tilt of 0 gives 90 degrees. Rotation is set in radians.
        this.container.setRotation((float)(((90 - f) * Math.PI) / 180.0));
        // Wind speeds from 2 to 12 map to 0 to 100. When the result is 0 the frame rate is left as
        // it was, so it never drops to zero.
        int t = (int) MathUtil.map(Math.abs(this.windSpeed), 2.0F, 12.0F, 0.0F, 100.0F);
        // e.g. windSpeed -7 is taken as 7 and maps to 50, so the rate becomes 50 /
        // Debug.timeScale.
        if (t != 0) {
            this.sockPlayer.setFrameRate((int) (t / Debug.timeScale));
        }
        this.updateVisibility();
    }

    /**
     * Range and curve grow with the wind. For example, windSpeed 10 gives range 2, fr 1.5 and fl
     * 0.375.
     */
    private void updateDirection() {
        WindSpeedGenerator f = this.windGenerator;
        float maxPower = Math.abs(this.windSpeed);
        // The target keeps the sign of the wind; range and curve use only its size.
        f.setTarget(this.windSpeed);
        float r = maxPower / 5.0F;
        f.setRange(r);
        float fr = Math.abs((maxPower + 5.0F) / 10.0F);
        float fl = fr / 4.0F;
        f.setCurve(new WindSpeedGenerator.QuadraticCurve(fl, fr));
    }

    private void updateVisibility() {
        boolean ea = this.windGenerator.isEnabled();
        // The player advances only while the generator is enabled.
        this.sockPlayer.setRunning(ea);
    }

    /**
     * The listener is removed before dispose, so applyWind cannot run on a disposed player.
     */
    public void stop() {
        this.windGenerator.valueChanged.remove(this.updateListener);
        this.windGenerator.dispose();
        this.sockPlayer.dispose();
    }

    public void setEnabled(boolean enabled) {
        this.windGenerator.setEnabled(enabled);
        this.updateVisibility();
    }

    public void setWindSpeed(float windSpeed) {
        // NaN is rejected because it would reach the rotation and the frame rate. Also, NaN never
        // equals itself, so the check below would not catch a repeat.
        if (Float.isNaN(windSpeed)) {
            Log2.error("Smoke.setWindSpeed(), windSpeed is Float.NaN");
            return;
        }
        // A repeated value is skipped so the generator curve is not rebuilt for nothing.
        if (this.windSpeed == windSpeed) return;
        this.windSpeed = windSpeed;
        this.updateDirection();
        this.applyWind();
    }
}
