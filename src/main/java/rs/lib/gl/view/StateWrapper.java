package rs.lib.gl.view;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.control.LayoutBox;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.layout.LayoutDirection;

/**
 * Wraps a control and shows an up, down or disabled child behind it, sized to match the wrapped
 * control.
 */
public class StateWrapper extends RsControl {
    protected DisplayObject upChild;
    protected DisplayObject downChild;
    protected DisplayObject disabledChild;
    protected DisplayObject displayed;
    protected boolean pressed2;
    public boolean dirty;
    private boolean updating;
    private RsControl wrapped;
    private FocusSource focusNode;
    public float offsetX;
    public float offsetY;
    private EventListener focusListener = new EventListener<Event>() {
        public void onEvent(Event e) {
			updateFocus();
		}
    };
    private EventListener childListener = new EventListener<Event>() {
        public void onEvent(Event e) {
			// Position changes caused by this wrapper's own layout are ignored, so they do not
			// invalidate it again.
			if (updating) return;
			invalidate();
        }
    };

    StateWrapper() {
        this(null);
    }

    public StateWrapper(RsControl wrapped) {
        this.pressed2 = false;
        this.dirty = false;
        this.updating = false;
        this.offsetX = 0;
        this.offsetY = 0;
        if (wrapped != null) this.setWrapped(wrapped);
    }

    private void updateFocus() {
        if (focusNode == null) return;

        DisplayObject skin = upChild;
		if (!(skin instanceof Highlighter)) return;
		Highlighter highlighter = (Highlighter)skin;
		
        if (highlighter.getWidth() == 0) return;
		
        highlighter.setVisible3(focusNode.getPosition() != -1 && (matrix[5] + getCurrentHeight()) > focusNode.getPosition());
    }

    @Override
    protected void onMatrixChange() {
		super.onMatrixChange();
		updateFocus();
	}

    public void setWrapped(RsControl value) {
        if (this.wrapped == value) return;
		if (wrapped != null) {
			wrapped.sizeListeners.remove(childListener);
			removeChild(wrapped);
        }
		this.wrapped = value;
		if (value != null) {
			addChild(wrapped);
			this.wrapped.sizeListeners.add(this.childListener);
        }
		this.invalidate();
    }

    public void setUpChild(DisplayObject v) {
		if (upChild == v) return;
		upChild = v;
		this.dirty = true;
		this.invalidate();
	}

	public void setDisabledChild(DisplayObject v) {
		this.disabledChild = v;
		this.dirty = true;
		this.invalidate();
	}

	@Override
	public void invalidate() {
		super.invalidate();
		RsControl wrapped = this.getWrapped();
		// Invalidation spreads to the wrapped control, so both are laid out again together.
		if (wrapped != null) wrapped.invalidate();
	}

	@Override
	public void markChildrenChanged() {
		super.markChildrenChanged();
		this.invalidate2();
	}

    protected DisplayObject updateFocusListener() {
        DisplayObject newChild = upChild;
		if (this.pressed2 && this.downChild != null) newChild = this.downChild;
		// The disabled child wins over the down child, which wins over the up child.
		if (pressed && disabledChild != null) newChild = disabledChild;
		return newChild;
	}

    /** The child shown for the current state; subclasses may pick another. */
    protected DisplayObject getCurrentSkin() {
        return updateFocusListener();
    }

    public RsControl getContainer() {
        return wrapped;
    }

    /** The state child is chosen again at the next layout. */
    public void invalidateSkin() {
        invalidate2();
    }

    /** Lays the wrapped content out again, so the wrapper takes its new size. */
    public void updateSize() {
        if (wrapped != null) wrapped.markChildrenChanged();
        markChildrenChanged();
    }

    public RsControl getWrapped() {
		return wrapped;
	}

    public DisplayObject getUpChild() {
		return upChild;
	}

    public void invalidate2() {
        this.dirty = true;
        invalidate();
    }

    public boolean isPressed2() {
        return pressed2;
    }

    protected void updateDisplayedChild() {
        this.dirty = false;
        DisplayObject newChild = getCurrentSkin();
		DisplayObject oldChild = this.displayed;
		if (oldChild == newChild) return;
		if (oldChild != null) this.removeChild(oldChild);
		this.displayed = newChild;
		// The newly shown child takes the current pressed2 state at once.
		if (displayed instanceof Selectable) ((Selectable)displayed).setSelected(pressed2);
		// Index 0 keeps the state child behind the wrapped control.
		if (this.displayed != null) this.addChildAt(this.displayed, 0);        
    }

    @Override
    protected void onLayout() {
		this.updating = true;
		float w = this.targetX;
		float h = this.targetY;
		if (wrapped != null) {
			if (!Float.isNaN(w)) wrapped.setTargetX(w);
			if (!Float.isNaN(h)) wrapped.setTargetY(h);
			wrapped.refresh();
			w = wrapped.getCurrentWidth();
			// This wrapper takes the wrapped control's size once that control has laid itself out.
			applySize(w, wrapped.getCurrentHeight(), false);
		} else {
			doLayout();
		}
		if (this.dirty) updateDisplayedChild();
		boolean hoz = rtlMirroring && LayoutDirection.rtl;
		if (this.displayed != null) {
			float dx = -this.offsetX;
			// In right-to-left layout the insets swap sides, so the child is shifted left by
			// offsetY.
			if (hoz) dx = -this.offsetY;
			this.displayed.setX(dx);
			// The state child is widened by both insets and shifted left by offsetX. For example,
			// a width of 100 with offsets 6 and 4 gives a 110-wide child at x = -6.
			DisplayUtil.instance.setSize(this.displayed, this.currentWidth + (this.offsetX + this.offsetY), this.currentHeight);
			if (this.displayed instanceof LayoutBox) ((LayoutBox) this.displayed).validate();
		}
		this.updating = false;
	}

    public void setPressed2(boolean value) {
        if (pressed2 == value) return;
        pressed2 = value;
        if (displayed instanceof Selectable) ((Selectable)displayed).setSelected(value);
        invalidate2();
    }

    public void setFocusNode(FocusSource value) {
        FocusSource node = this.focusNode;
		if (node == value) return;
		if (node != null) node.changeSignal.remove(focusListener);
		focusNode = value;
		if (value == null) return;
		value.changeSignal.add(focusListener);
		updateFocus();
    }

    /** Brings the displayed state child up to date now. */
    @Override
    public void validate() {
        updateDisplayedChild();
        if (getStage() != null) onValidate();
    }

    // lays out the content when no control is wrapped
    protected void doLayout() {}

    /** Runs after an explicit validate() on stage. */
    protected void onValidate() {}

    /** Runs when the wrapper goes on stage (true) or off it (false). */
    protected void onStageChanged(boolean isTop) {}

    @Override
    protected void onStageAdded() {
        super.onStageAdded();
        onStageChanged(true);
    }

    @Override
    protected void onStageRemoved() {
        onStageChanged(false);
        super.onStageRemoved();
    }

    /** The wrapper's own visible flag, whatever its parents'. */
    public boolean isVisibleSelf() {
        return isVisible();
    }

    /** Whether the wrapper takes touches: visible, interactive and its children touchable. */
    public boolean getTouchable() {
        return isVisible() && isInteractive() && isTouchChildren();
    }

    /** Whether the wrapper is on stage and holds the key focus. */
    public boolean getFocused() {
        return getStage() != null && isFocused();
    }

    /** Asks for a new layout pass. */
    public void revalidate() {
        requestUpdate();
    }

    /** Shows the focus highlight as the focus node's position says, when there is one. */
    protected void updateFocusSafe() {
        updateFocus();
    }

    /** The selected (pressed) state, shown by the state child. */
    public void setSelected(boolean value) {
        setPressed2(value);
    }

    /** Whether the touch in progress is over the wrapper (the touch dispatcher tells it). */
    public boolean isSelectedSafe() {
        return isMouseEnabled();
    }

    public boolean isDisposed2() {
        return isDisposed();
    }

    /** Fades the wrapper to the alpha; at 0 it ends hidden. */
    public void setTargetAlpha(float value) {
        fadeToAlpha(value);
    }

    public boolean getPressed2Flag() {
        return pressed2;
    }

    /** Sets the pressed flag alone; the caller shows it. */
    public void setPressed2Flag(boolean value) {
        pressed2 = value;
    }

    /** Visible and on stage. */
    public boolean isDisplayed() {
        return isVisible() && getStage() != null;
    }

    /** The state child shown now. */
    public DisplayObject getStateTarget() {
        return displayed;
    }

    /** The child shown while pressed. */
    public void setDownChild(DisplayObject v) {
        if (downChild == v) return;
        downChild = v;
        invalidate2();
    }

    /** The background skin: the up-state child. */
    public void setBackground(DisplayObject v) {
        setUpChild(v);
    }

    /** The up-state skin (setUpChild). */
    public void setUpSkin(DisplayObject v) {
        setUpChild(v);
    }

    /** The skin shown while disabled (setDisabledChild). */
    public void setDisabledSkin(DisplayObject v) {
        setDisabledChild(v);
    }
}
