/*
 * Adjusts the base projection's y for a landscape view. Points at or above a threshold scaled by
 * the view scale pass through unchanged, and lower points get an extra shift read from the land
 * layer's depth scaling. The constructor subscribes to the view's size changes and re-fires them
 * through changed, so dispose must be called to unsubscribe.
 */
package app.holiday;

import gfx.core.Projector;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.MathUtil;

import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapeView;

public class AmericanaProjector extends Projector {
    private final EventListener onViewChange = (EventListener<Event>) event -> this.changed.dispatch(null);
    private LandscapeView landscapeView;

    public AmericanaProjector(LandscapeView landscapeView) {
        this.landscapeView = landscapeView;
        landscapeView.sizeChangedEvent.add(onViewChange);
    }

    @Override
    public void dispose() {
        landscapeView.sizeChangedEvent.remove(onViewChange);
    }

    @Override
    public float projectY(float x, float y) {
        float projected = super.projectY(x, y);
        float scale = landscapeView.getViewScale();
        float threshold = 975.0F * scale;
        if (y <= threshold) {
            return projected;
        }
        // below the threshold the depth grows from 220 to 275, shift by the projected difference
        float distance = MathUtil.map(y, threshold, scale * 1095.0F, 220.0F, 275.0F);
        LandLayer landLayer = landscapeView.landPart;
        // Subtracting the y at depth 220 makes the shift zero at the threshold, where the mapped
        // distance starts at 220, so the result joins the plain projection without a jump.
        float baseY = landLayer.scaledPoint(220.0F).getY();
        return projected + (landLayer.scaledPoint(distance).getY() - baseY);
    }
}
