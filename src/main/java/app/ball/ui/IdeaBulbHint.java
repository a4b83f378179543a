/*
 * Shows a bulb sprite whose tint pulses on a two-second wall-clock cycle while enabled. The pulse
 * listener is attached to the ticker's onTick only when setEnabled turns enabled from false to
 * true, and it is removed when setEnabled disables the bulb. Each call to setEnabled also runs the
 * listener once directly, so the tint is applied at once.
 */
package app.ball.ui;

import app.render.gl.TextureDisplayObject;
import app.session.ThreadSession;

import rs.lib.gl.texture.TextureAtlas;
import kit.core.color.ColorUtil;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.time.Ticker;

public class IdeaBulbHint {

    public TextureDisplayObject bulbSprite;
    private static int IDLE = 1;
    private static int PULSING = 2;

    private int state = IDLE;
    private Ticker stage;
    private boolean enabled = true;


    public IdeaBulbHint(Ticker stage) {
        this.stage = stage;
		TextureAtlas atlas = ThreadSession.current().stage;
        bulbSprite = new TextureDisplayObject(atlas.getTexture("idea-bulb"));
        bulbSprite.applyColorToTransform(0x1577C3);
        state = PULSING;
    }

    private void stopPulse() {
        stage.onTick.remove(this.pulseListener);
    }
    private void startPulse() {
        stage.onTick.add(this.pulseListener);
    }

    public void setEnabled(boolean value) {
        if (enabled == value) return;
        enabled = value;
        if (enabled) startPulse(); else stopPulse();
        bulbSprite.setVisible3(value);
        // Applies the tint immediately, without waiting for a tick.
        this.pulseListener.onEvent(null);
    }

    private EventListener<Event> pulseListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {

            long msec = stage.getTime();
			float p;
			if (state == PULSING) {
				long msec2 = System.currentTimeMillis() % 2000L;
				p = (float)(msec2) / 2000;
				// The tint strength falls from 0.55 at the start of the cycle to 0.2 at 1000 ms,
				// then rises again to 0.55.
				p = (float)(0.2f + 0.7f * Math.abs(p - 0.5));
            	float[] co = bulbSprite.getColorTransform();
                int color = 0x1577C3;
                ColorUtil.tint(co, color, p);
                bulbSprite.applyColorTransform();

            }
        }
    };
}
