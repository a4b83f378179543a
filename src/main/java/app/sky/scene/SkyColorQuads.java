/*
 * Draws a SkyModel's mist gradient as up to three stacked color quads. Each quad blends from one
 * gradient stop's color at its top to the next stop's color at its bottom. Model events only
 * toggle the group's visibility and invalidate; the layout itself happens in onValidate. The group
 * is hidden while the box is off stage or once the overcast transition phase equals exactly 1.
 */
package app.sky.scene;

import java.util.ArrayList;

import app.sky.model.SkyModel;
import engine.core.color.gradient.ColorStop;
import app.render.gl.ColorQuad;
import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class SkyColorQuads extends LayoutBox {
    private final SkyModel model;
    private DisplayObjectContainer quadGroup;
    private ColorQuad[] quads;
    private EventListener<Event> eventListener = (event)->{
    	updateVisibility();
    };

    public SkyColorQuads(SkyModel model) {
        this.model = model;
        this.quadGroup = new DisplayObjectContainer();
        this.addChild(this.quadGroup);
        // These sizes are read before any layout has run; onValidate later sets each shown quad's
        // width and height again.
        float w = this.getWidth();
        float h = this.getHeight();
        // Three quads cover a gradient of at most four stops, because onValidate uses quads[i - 1]
        // for each stop after the first. The gradient also needs at least one stop.
        this.quads = new ColorQuad[3];

        for(int i = 0; i < 3; ++i) {
            ColorQuad quad = new ColorQuad();
            quad.name = "quad_" + i;
            quad.setWidth(w);
            quad.setHeight(h);
            this.quads[i] = quad;
            this.quadGroup.addChild(quad);
        }

    }

    private void updateVisibility() {
        // Any overcast phase other than exactly 1.0 keeps the quads shown, provided the box is on
        // stage.
        boolean visible = this.model.momentModel.weather.sky.getOvercastTransitionPhase() != 1.0F && this.isOnStage();
        this.quadGroup.setVisible3(visible);
        if(visible) {
            // Invalidation is requested only when shown, so hidden quads are not laid out again.
            this.invalidate();
        }

    }

    @Override
    protected void onValidate() {
        float h = this.getHeight();
        ArrayList<ColorStop> list = this.model.getMistGradient();
        int n = list.size();
        float prevY = 0.0F;
        ColorStop stop = list.get(0);
        int prevColor = stop.color;

        int i;
        ColorQuad quad;
        int j;
        // each quad fills the band between two neighbouring gradient stops
        for(i = 1; i < n; ++i) {
            stop = list.get(i);
            quad = this.quads[i - 1];
            quad.setVisible3(true);
            j = stop.color;
            // Vertices 0 and 1 take the upper stop's color and vertices 2 and 3 take the lower
            // one's, which gives a vertical blend.
            quad.setVertexColor(0, prevColor);
            quad.setVertexColor(1, prevColor);
            quad.setVertexColor(2, j);
            quad.setVertexColor(3, j);
            quad.setX(0.0F);
            quad.setY(prevY);
            quad.setWidth((float)Math.round(this.getWidth()));
            // Stop positions use a 0..255 scale. With h = 400 and position 128, the bottom edge is
            // floor(128*400/255) = floor(200.78) = 200, so the height is 200 minus prevY.
            quad.setHeight((float)Math.round((int)Math.floor((double)(stop.position * h / 255.0F)) - prevY));
            // Adding the drawn height makes the next quad start exactly where this one ends.
            prevY += quad.getScaledHeight();
            prevColor = stop.color;
        }

        // Unused quads are hidden. With three stops, quads 0 and 1 are drawn and this loop hides
        // quad 2.
        for(i = n - 1; i < this.quads.length; ++i) {
            quad = this.quads[i];
            quad.setVisible3(false);
        }

    }

    @Override
    public void onStageAdded() {
        super.onStageAdded();
        // The listener is added on stage entry; onStageRemoved removes the same instance before
        // calling super.
        this.model.dispatcher.add(eventListener);
    }

    @Override
    public void onStageRemoved() {
        this.model.dispatcher.remove(eventListener);
        super.onStageRemoved();
    }

    @Override
    protected void onOnStageChanged(boolean value) {
        if(value) {
            this.updateVisibility();
        }
    }
}
