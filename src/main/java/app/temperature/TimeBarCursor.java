/*
 * A cursor for TimeBar that combines an image, a border and a highlight, each supplied through a
 * setter, in one container and colors them from the display controller's skin values. rebuild()
 * refills the container in a fixed order, sizes the control to the image and reapplies colors; it
 * runs on stage attach, on a highlight change and on each press, so the image and highlight must
 * be set before the cursor reaches a stage. onLayout puts the pivot at the image centre, so the
 * owner's setX and setY position the cursor's middle.
 */
package app.temperature;

import engine.core.Config;
import app.render.gl.TextureDisplayObject;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.DisplayController;

public class TimeBarCursor extends RsControl {
    private EventListener<Event> colorListener;
    private DisplayObject cursorHighlight;
    private DisplayObject cursorBorder;
    private DisplayObject cursorImage;
    private DisplayObjectContainer container;
    private TimeBar owner;
    /**
     * The owner sets this to the moment's live state; it picks the highlight's tint.
     */
    private Boolean highlighted = false;
    /**
     * Applied in updateColors; setCursorAlpha hides the cursor at 0.
     */
    private float cursorAlpha = 1;

    public TimeBarCursor(TimeBar timeBar) {
        this.colorListener = (Event event) -> updateColors();
        this.owner = timeBar;
        this.name = "cursor";
        this.container = new DisplayObjectContainer();
        addChild(this.container);
    }

    private void updateColors() {
        DisplayController displayController = getStageRef().getDisplayController();
        int minorColor = displayController.getInt("minorColor");
        displayController.getFloat("alpha");
        // With a bordered cursor, the pressed-state colors below override what the highlight
        // branch gave the image.
        applyColorToTransform(minorColor);
        setAlpha(this.cursorAlpha);
        if (this.highlighted) {
            this.cursorHighlight.setColor(0x70a7c3);
            this.cursorImage.setColor(minorColor);
        } else {
            int base = minorColor;
            this.cursorHighlight.setColor(base);
            this.cursorImage.setColor(base);
        }
        if (Config.borderedCursor) {

            int base = this.pressed ? 0xa9e6ff : 0xffffff;
            this.cursorImage.setColor(base);
            this.cursorBorder.setColor(base);
        }
    }

    private void rebuild() {
        getStageRef().getDisplayController().getScale();
        DisplayObject image = this.cursorImage;
        DisplayObjectContainer container = this.container;
        container.removeAllChildren();
        // The highlight is scaled to 60% of the image and centred on it; both offsets use the
        // image width, so it is centred in a square of that width.
        this.cursorHighlight.setScaleX(cursorImage.getScaleX() * 0.6f);
        this.cursorHighlight.setScaleY(cursorImage.getScaleY() * 0.6f);
        float w = DisplayUtil.instance.getWidth(cursorImage);
        DisplayUtil.instance.getHeight(cursorImage);
        this.cursorHighlight.setX(w / 2 - DisplayUtil.instance.getWidth(this.cursorHighlight) / 2);
        this.cursorHighlight.setY(w / 2 - DisplayUtil.instance.getHeight(this.cursorHighlight) / 2);
        // Bordered: the border is added under the image, and the highlight is left out. Otherwise
        // the highlight is added over the image.
        if (Config.borderedCursor) {
            if (this.highlighted) {
                container.addChild(this.cursorBorder);
                container.addChild(this.cursorImage);
            } else {
                container.addChild(this.cursorBorder);
                container.addChild(this.cursorImage);
            }
        } else {
            container.addChild(this.cursorImage);
            container.addChild(this.cursorHighlight);
        }
        this.updateColors();
        // The control takes the image's size, which onLayout also uses for the pivot.
        this.setSize(DisplayUtil.instance.getWidth(image), DisplayUtil.instance.getHeight(image), false);
        markChildrenChanged();
    }

    public void invalidateContainer(DisplayObjectContainer container) {
        markChildrenChanged();
    }

    @Override
    protected void onLayout() {
        if (getStageRef() != null && this.cursorImage != null) {
            DisplayObject image = this.cursorImage;
            setPivotX(DisplayUtil.instance.getWidth(image) / 2);
            setPivotY(DisplayUtil.instance.getHeight(this.cursorImage) / 2);
        }
    }

    @Override
    protected void onStageAdded() {
        super.onStageAdded();
        this.rebuild();
        getStageRef().getDisplayController().getChangedSignal().add(this.colorListener);
    }

    @Override
    protected void onStageRemoved() {
        getStageRef().getDisplayController().getChangedSignal().remove(this.colorListener);
        super.onStageRemoved();
    }

    public void setCursorAlpha(float alpha) {
        if (this.cursorAlpha == alpha) {
            return;
        }
        this.cursorAlpha = alpha;
        this.updateColors();
        // Visibility follows alpha, so a zero alpha hides the cursor completely.
        if (alpha == 0) {
            this.setVisible(false);
        } else {
            this.setVisible(true);
        }
    }

    public void setImage(TextureDisplayObject value) {
        this.cursorImage = value;
        this.markChildrenChanged();
    }

    public void setBorder(TextureDisplayObject value) {
        this.cursorBorder = value;
        this.markChildrenChanged();
    }

    public void setHighlightContainer(DisplayObjectContainer value) {
        this.cursorHighlight = value;
        this.markChildrenChanged();
    }

    public void setHighlighted(boolean highlighted) {
        if (this.highlighted == highlighted) {
            return;
        }
        this.highlighted = highlighted;
        // The child order differs only in the unbordered case, but rebuild also reapplies the
        // colors for the new state.
        this.rebuild();
    }

    @Override
    public void setPressed(boolean value) {
        super.setPressed(value);
        // The owner refreshes its key listener, ticks and colors before the cursor rebuilds with
        // its new pressed colors.
        this.owner.updateAll(value);
        this.rebuild();
    }

}
