/*
 * Configures SymbolBase as the "VespaSymbol" vehicle with its own wheel size, headlight and four
 * sounds. Rider offsets are scaled by the view scale times 0.35, and the light range is
 * proportional to the view scale.
 */
package symbols;

import app.landscape.actors.StreetLife;
import rs.lib.mp.pixi.Point;

public class VespaSymbolView extends SymbolBase {
	public VespaSymbolView(StreetLife landscape7) {
        super(landscape7, "VespaSymbol");

        float l = landscape7.getView().getViewScale();
        float scaleFactor = l * 0.35f;

        this.setWheelSize(160.0f);
        this.setScaledSize(0.06f, 0.15f);
        this.createHeadLight(42.0f, -91.0f);
        this.setHeadLightOffset(140.0f, 50.0f);

        this.topOffset = new Point(-30.0f * scaleFactor, -72.0f * scaleFactor);
        this.bottomOffset = new Point(-60.0f * scaleFactor, -72.0f * scaleFactor);

        // E.g. a view scale of 2 gives 0.0002, which advance passes to moveValueTowards.
        this.lightRange = 0.0001f * l;
        this.defaultSoundNames = new String[] { "vespa-01", "vespa-02", "vespa-03", "vespa-04" };
    }
}
