/*
 * Configures SymbolBase as the "HarleySymbol" vehicle with its wheel size, scaled size, headlight
 * and two sound names. Rider offsets are multiplied by the view scale times 0.35, the same factor
 * passed to CarSprite.
 */
package symbols;

import app.landscape.actors.StreetLife;
import rs.lib.mp.pixi.Point;

public class HarleySymbolView extends SymbolBase {
	public HarleySymbolView(StreetLife landscape7) {
        super(landscape7, "HarleySymbol");

        this.setWheelSize(204.0f);

        float scale = this.landscapeView.getViewScale() * 0.35f;
        this.topOffset = new Point(-57.0f * scale, -60.0f * scale);
        this.bottomOffset = new Point(-85.0f * scale, -62.0f * scale);

        this.setScaledSize(0.06f, 0.15f);

        this.createHeadLight(48.0f, -83.0f);
        this.setHeadLightOffset(120.0f, 40.0f);

        this.defaultSoundNames = new String[] { "harley-01", "harley-02" };
    }
}
