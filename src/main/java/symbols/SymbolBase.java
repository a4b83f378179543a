/*
 * A CarSprite at scale 0.35 that can carry two ManCreature riders, placed at topOffset and
 * bottomOffset; subclasses must set these offsets in their constructors before any rider is
 * assigned. Each rider setter disposes the rider it replaces, and onDispose disposes both riders
 * before the base cleanup. advance moves the sprite only while getState2 is 0, using a
 * travelLength that each motion event cycles through three values.
 */
package symbols;

import app.render.gl.AppMotionEvent;
import app.scene.state.CarSprite;
import app.creature2.ManCreature;
import app.landscape.actors.StreetLife;
import app.ui.symbol.VehicleColors;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.util.RandomUtil;

public class SymbolBase extends CarSprite {
    private ManCreature topSymbol;
    private ManCreature bottomSymbol;
    protected Point topOffset;
    protected Point bottomOffset;
    private int frameCounter = 0;

    public SymbolBase(StreetLife landscape7, String symbolName) {
        super(landscape7, symbolName, 0.35f);
    }

    @Override
	public void resetMoving() {
        super.resetMoving();

        // -1 marks that no colour has been chosen yet, so a colour set elsewhere is kept.
        if (this.bodyColor == -1) {
            this.bodyColor = RandomUtil.randomItem(VehicleColors.paletteWithNeutrals);
        }
    }

    @Override
	public void advance(long deltaMs) {
        super.advance(deltaMs);

        if (this.getState2() == 0) {
            float dt = deltaMs;
            moveValueTowards(dt, travelLength, lightRange);
            updatePosition(dt);
        }
    }

    /**
     * value must not be null; passing the current rider again does nothing, and the offset is read
     * from bottomOffset at the time of the call.
     */
    public void setBottomSymbol(ManCreature value) {
        DisplayObjectContainer symbol = this.bottomSymbol;

        if (symbol == value) {
            return;
        }

        if (symbol != null) {
            symbol.dispose();
        }

        this.bottomSymbol = value;
        value.setMappedX(this.bottomOffset.getX());
        value.setMappedY(this.bottomOffset.getY());
        this.addChild(value);
    }

    @Override
    public void onDispose() {
        if (this.topSymbol != null) {
            DisplayObjectContainer symbol = this.topSymbol;

            // Skips riders already disposed elsewhere, so each is disposed here at most once.
            if (!symbol.isDisposed()) {
                symbol.dispose();
            }

            this.topSymbol = null;
        }

        if (this.bottomSymbol != null) {
            DisplayObjectContainer symbol = this.bottomSymbol;

            if (!symbol.isDisposed()) {
                symbol.dispose();
            }

            this.bottomSymbol = null;
        }

        super.onDispose();
    }

    public void setTopSymbol(ManCreature value) {
        DisplayObjectContainer symbol = this.topSymbol;
        if (symbol == value) {
            return;
        }

        if (symbol != null) {
            symbol.dispose();
        }

        this.topSymbol = value;
        value.setMappedX(this.topOffset.getX());
        value.setMappedY(this.topOffset.getY());
        this.addChild(value);
    }

    @Override
    protected void onMotionEvent(AppMotionEvent e) {
        super.onMotionEvent(e);

        float baseSize = this.getScaledSize().getMin();
        // Cycles on frameCounter mod 3: 0 and 1 give half the base size and 2 gives four times it;
        // e.g. a base of 0.06 yields 0.03, 0.03, 0.24.
        float size0 = this.frameCounter % 3 == 0 ? baseSize / 2 : baseSize / 1;
        float size1 = this.frameCounter % 3 == 1 ? baseSize / 2 : size0;
        this.travelLength = this.frameCounter % 3 == 2 ? baseSize * 4 : size1;
        this.frameCounter++;
    }

    /** A random colour from the vehicle palette, for the riders' helmets. */
    public int randomColor() {
        return RandomUtil.randomItem(VehicleColors.paletteWithNeutrals);
    }
}
