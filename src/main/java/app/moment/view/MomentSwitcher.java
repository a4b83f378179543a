/*
 * Shows one of two panels at a time, a moment panel (primary) or a temperature indicator
 * (secondary), with an optional highlight box behind it that tracks the shown panel's bounds.
 * Touches reaching any child toggle a pressed state that drives the highlight, and a press
 * released while still pressed dispatches selectSignal. A switch runs in a fixed order:
 * moveToPrimary or moveToSecondary sets up tweens and puts the state in moving, setProgress drives
 * those tweens, and completeTransition settles the panels. setPrimaryEnabled picks which panel
 * onLayout places and hitTest uses, and which one finishTransition keeps. An optional time source
 * decides whether the highlight is visible.
 */
package app.moment.view;

import android.view.MotionEvent;

import app.scene.indicator.MomentTextView;
import app.scene.indicator.TemperatureIndicator;

import engine.core.Config;
import rs.lib.mp.platform.Platform;
import app.render.gl.AppMotionEvent;
import rs.lib.mp.event.Signal;
import engine.core.tween.IndicatorTween;
import engine.core.tween.PositionTween;
import engine.core.tween.PropertyTween;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.control.LayoutBox;
import rs.lib.gl.view.FocusSource;
import rs.lib.gl.view.Highlighter;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class MomentSwitcher extends RsControl {
    /**
     * Dispatched by onTouchEnd when a press ends while the switcher is still pressed and the
     * release is not a cancel.
     */
    public Signal selectSignal = new Signal();
    /**
     * Dispatched by setPrimaryEnabled each time the active panel really changes.
     */
    public Signal stateSignal = new Signal();
    /**
     * Chooses the panel that is laid out, hit-tested and kept visible by finishTransition.
     */
    private boolean primaryActive = false;
    private static int STATE_SETTLED = 1;
    private static int STATE_MOVING = 2;
    /**
     * Moving runs from a moveTo call until finishTransition. While moving, onLayout leaves the
     * child and the highlight where the tweens put them.
     */
    private int state = STATE_SETTLED;
    private int spacing;
    private boolean active = false;
    /**
     * True only inside onLayout, so size changes raised by the refresh calls there do not request
     * another update through relayoutListener.
     */
    private boolean layouting = false;
    private FocusSource timeSource;
    /**
     * A shared point that both move methods overwrite for each local/global conversion; it holds
     * no value between calls.
     */
    private Point scratchVector = new Point();
    private RsControl activeChild;
    private MomentBaseView primaryPanel;
    private TemperatureIndicator secondaryPanel;
    private PropertyTween primaryFade;
    private PropertyTween secondaryFade;
    private IndicatorTween layoutTween;
    public Highlighter indicator;
    /**
     * setPrimaryEnabled attaches this listener to the active panel's sizeListeners, so a change in
     * that panel's size lays the switcher out again.
     */
    private EventListener<Event> relayoutListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            if (!layouting) requestUpdate();
        }
    };
    /**
     * onInitialize registers this on the child signal. Every event is marked consumed, including
     * those that are neither down, move nor up.
     */
    private EventListener<Event> touchListener = (Event event) -> {
        AppMotionEvent me = (AppMotionEvent) event;
        if (me.isDown()) {
            onTouchDown(me);
        } else if (me.isMove()) {
            onTouchMove(me);
        } else if (me.isUp()) {
            onTouchEnd(me);
        }
        me.consumed = true;
    };
    /**
     * Non-null only after a move that found no pager items. It carries the primary content between
     * the two panels' content positions.
     */
    private PositionTween transitionTween;
    /**
     * The parent the primary content was taken from; finishTransition hands the content back to
     * it.
     */
    private RsControl transitionTarget;
    private EventListener<Event> styleListener = (Event event) -> updateProgressIndicator();

    /**
     * Both fades run from alpha 0 to alpha 1. setEnabled(true) also makes the switcher
     * interactive.
     */
    public MomentSwitcher(MomentBaseView primaryPanel, TemperatureIndicator secondaryPanel) {
        super();
        this.primaryPanel = primaryPanel;
        this.secondaryPanel = secondaryPanel;
        primaryFade = new PropertyTween(this.primaryPanel, "alpha");
        primaryFade.setStart(0);
        primaryFade.setEnd(1);
        secondaryFade = new PropertyTween(this.secondaryPanel, "alpha");
        secondaryFade.setStart(0);
        secondaryFade.setEnd(1);
        setEnabled(true);
    }

    private void updateIndicator() {
        // The highlight is selected only while the switcher is pressed and its mouse input is
        // enabled.
        boolean isSelected = active && isMouseEnabled();
        indicator.setSelected(isSelected);
    }

    private void onTouchEnd(AppMotionEvent me) {
        // setActive(false) runs after every release, so a cancelled gesture clears the pressed
        // state without selecting.
        if (active && isMouseEnabled() && !me.cancelled && me.getEvent().getAction() != MotionEvent.ACTION_CANCEL) {
            selectSignal.dispatch(null);
        }
        setActive(false);
    }

    private void onTouchMove(AppMotionEvent me) {
        updateIndicator();
    }

    /**
     * When the moment panel already has pager items, the moves skip carrying the content over.
     */
    private boolean hasLayoutItems() {
        return primaryPanel.getChildCount() > 0;
    }

    /**
     * Settles a move. Content that was carried over goes back to its parent at offset 0,0, and the
     * secondary content is shown again.
     */
    private void finishTransition() {
        if (transitionTween != null) {
            // put the moved content back into its original parent
            DisplayObject target = primaryPanel.getContent();
            secondaryPanel.getContent().setVisible(true);
            target.setX(0);
            target.setY(0);
            transitionTarget.addChild(target);
            transitionTarget.requestUpdate();
            transitionTarget.refresh();
        }
        primaryPanel.setEnabled(true);
        primaryPanel.requestUpdate();
        primaryPanel.refresh();
        // The active panel ends fully opaque and the other one is hidden, whatever alpha the fades
        // left on them.
        if (primaryActive) {
            primaryPanel.setAlpha(1);
            secondaryPanel.setVisible(false);
        } else {
            secondaryPanel.setAlpha(1);
            primaryPanel.setVisible(false);
        }
        state = STATE_SETTLED;
    }

    private void updateProgressIndicator() {
        // matrix[5] (the y) is added to the current height; the indicator shows only while that sum is below
        // the source position, and a position of -1 means none.
        boolean isVisible = (timeSource != null && timeSource.getPosition() != -1) && (this.matrix[5] + getCurrentHeight() > timeSource.getPosition());
        // Example: with a y of 100, a height of 40 and a source position of 120, the sum 140 is
        // greater than 120, so the highlight shows; with a source position of 150 it is hidden.
        indicator.setVisibleSelf(isVisible);
    }

    @Override
    protected void updateMatrix() {
        super.updateMatrix();
        // Each matrix update re-checks the highlight's visibility, so it follows the switcher's
        // vertical moves.
        updateProgressIndicator();
    }

    public void setSpacing(int value) {
        if (spacing == value) {
            return;
        }
        spacing = value;
        requestUpdate();
    }

    @Override
    protected void onInitialize() {
        // The highlight is optional, but layoutTween exists only when it was set. setProgress and
        // both move methods use layoutTween and the highlight.
        if (indicator != null) {
            this.addChildAt(indicator, 0);
            layoutTween = new IndicatorTween(indicator);
        }
        getChildSignal().add(touchListener);
    }

    @Override
    protected void onLayout() {
        // Example: with the primary panel active, a width of 400 and spacing of 10, a phone gets
        // currX 10 and width 380. A tablet with a 200-wide panel gets currX 400-200-10=190. The
        // secondary panel is right-aligned the same way.
        int currX;
        int width;

        layouting = true;
        if (primaryActive) {
            currX = spacing;
            if (Platform.isTablet) {
                activeChild.refresh();
                width = (int) activeChild.getWidth();
                currX = (int) (getWidth() - width - spacing);
            } else {
                width = (int) getWidth() - spacing * 2;
                activeChild.refresh();
            }
            activeChild.setTargetX(width);
        } else {
            activeChild.refresh();
            currX = (int) (getWidth() - activeChild.getWidth() - spacing);
            width = (int) activeChild.getWidth();
        }
        // The current height of the active child is used as the height for the indicator box and for
        // applySize.
        int height = (int) activeChild.getCurrentHeight();
        // Placement happens only when settled, so a layout pass during a move does not undo the
        // tween positions.
        if (state == STATE_SETTLED) {
            activeChild.setX(currX);
            activeChild.setY(0);
            DisplayUtil.INSTANCE.placeAt(this.indicator, currX, 0, width, height);
            if (this.indicator instanceof LayoutBox) {
                ((LayoutBox) this.indicator).validateNow();
            }
        }
        // The switcher keeps its width and takes the active panel's current height.
        applySize(getWidth(), height, false);
        layouting = false;
        updateProgressIndicator();
    }

    @Override
    protected void onDispose() {
        getChildSignal().remove(touchListener);
        // Both panels are disposed here, including the one that is not attached at that moment.
        if (!primaryPanel.isDisposed()) {
            primaryPanel.dispose();
        }
        if (!secondaryPanel.isDisposed()) {
            secondaryPanel.dispose();
        }
    }

    @Override
    protected void onStageAdded() {
        super.onStageAdded();
        // onLayout and hitTest dereference activeChild, which is set here or by setPrimaryEnabled
        // and cleared again when the switcher leaves the stage.
        activeChild = (RsControl) (primaryActive ? primaryPanel : secondaryPanel);
        addChild(activeChild);
    }

    @Override
    protected void onStageRemoved() {
        if (activeChild.parent == this) {
            removeChild(activeChild);
        }
        activeChild = null;
        super.onStageRemoved();
    }

    public void setShowPrimary(boolean value) {
        // The moment panel stays disabled for the whole move; finishTransition enables it again.
        primaryPanel.setEnabled(false);
        if (value) {
            moveToPrimary();
        } else {
            moveToSecondary();
        }
    }

    @Override
    public void onRender() {
        super.onRender();
        // Each render clears the pressed state, so the highlight is deselected after every frame.
        deactivate();
    }

    public void setProgress(float value) {
        // primary fades in over the last sixteenth, secondary fades out over the first eighth
        primaryFade.setValue(Math.max((float) 0, ((1F * value) - 0.9375F) / 0.0625F));
        secondaryFade.setValue(Math.min(1, Math.max((float) 0, ((1F * (-value)) + 0.125F) / 0.125F)));
        // Progress is reversed when the primary panel is active: a value of 0.25 sets the tweens
        // to 0.75.
        layoutTween.setProgress(primaryActive ? 1 - value : value);
        if (transitionTween != null) {
            transitionTween.setProgress(primaryActive ? 1 - value : value);
        }
    }

    public void deactivate() {
        setActive(false);
    }

    public void completeTransition() {
        finishTransition();
    }

    public MomentBaseView getPrimaryPanel() {
        return this.primaryPanel;
    }

    public RsControl getActiveChild() {
        return this.activeChild;
    }

    public boolean isPrimaryActive() {
        return primaryActive;
    }

    /**
     * Adds and shows the moment panel, sizes it as onLayout does, and aims the highlight tween
     * from its current bounds to the panel's target bounds.
     */
    public void moveToPrimary() {
        state = STATE_MOVING;
        if (primaryPanel.parent != this) {
            addChild(primaryPanel);
        }
        primaryPanel.setVisible(true);
        int targetX = spacing;
        int targetWidth;
        if (Platform.isTablet) {
            primaryPanel.refresh();
            targetWidth = (int) primaryPanel.getWidth();
            targetX = (int) (getWidth() - targetWidth - spacing);
        } else {
            targetWidth = (int) getWidth() - spacing * 2;
            primaryPanel.refresh();
        }
        primaryPanel.setX((float) targetX);
        primaryPanel.setTargetX((float) targetWidth);
        primaryPanel.refresh();
        int targetHeight = (int) primaryPanel.getCurrentHeight();
        // Starting from the highlight's present bounds means a switch made in the middle of a move
        // begins where the box is now.
        layoutTween.setFromBounds(indicator.getX(), indicator.getY(), indicator.getWidth(), indicator.getHeight());
        layoutTween.setToBounds((float) targetX, 0, (float) targetWidth, targetHeight);
        DisplayObject primaryTarget = primaryPanel.getContent();
        DisplayObject secondaryTarget = secondaryPanel.getContent();
        // Without pager items, the primary content is lifted into the switcher at the secondary
        // content's spot, and the tween's offset is set to where that content just was.
        if (hasLayoutItems()) {
            transitionTween = null;
        } else {
            scratchVector.setX((float) 0);
            scratchVector.setY(0);
            // The old position must be read before removeChild, because the global position
            // depends on the parent the content still has.
            primaryTarget.localToGlobal(scratchVector, scratchVector);
            globalToLocal(scratchVector, scratchVector);
            float posX = scratchVector.getX();
            float posY = scratchVector.getY();
            transitionTarget = (RsControl) primaryTarget.parent;
            transitionTarget.removeChild(primaryTarget);
            addChild(primaryTarget);
            scratchVector.setX((float) 0);
            scratchVector.setY(0);
            secondaryTarget.localToGlobal(scratchVector, scratchVector);
            globalToLocal(scratchVector, scratchVector);
            primaryTarget.setX(scratchVector.getX());
            primaryTarget.setY(scratchVector.getY());
            if (transitionTween == null) {
                transitionTween = new PositionTween(primaryTarget);
            }
            transitionTween.setOrigin(primaryTarget.getX(), primaryTarget.getY());
            transitionTween.setOffset(posX, posY);
            secondaryTarget.setVisible(false);
        }
        // The moment panel starts transparent, and primaryFade brings it in near the end of the
        // progress.
        primaryPanel.setAlpha(0);
        requestUpdate();
    }

    /**
     * The reverse move: the secondary panel is right-aligned at its own width, and any carried
     * content starts at its current spot with an offset toward the secondary content's spot.
     */
    public void moveToSecondary() {
        state = STATE_MOVING;
        if (secondaryPanel.parent != this) {
            addChild(secondaryPanel);
        }
        secondaryPanel.setVisible(true);
        secondaryPanel.refresh();
        int targetX = (int) (getWidth() - secondaryPanel.getWidth() - spacing);
        int targetWidth = (int) secondaryPanel.getWidth();
        int targetHeight = (int) secondaryPanel.getCurrentHeight();
        secondaryPanel.setX((float) targetX);
        secondaryPanel.setY((float) 0);
        layoutTween.setFromBounds(indicator.getX(), indicator.getY(), indicator.getWidth(), indicator.getHeight());
        layoutTween.setToBounds((float) targetX, 0, (float) targetWidth, targetHeight);
        if (hasLayoutItems()) {
            transitionTween = null;
        } else {
            DisplayObject primaryTarget = primaryPanel.getContent();
            DisplayObject secondaryTarget = secondaryPanel.getContent();
            secondaryTarget.setVisible(false);
            scratchVector.setX((float) 0);
            scratchVector.setY(0);
            primaryTarget.localToGlobal(scratchVector, scratchVector);
            globalToLocal(scratchVector, scratchVector);
            primaryTarget.setX(scratchVector.getX());
            primaryTarget.setY(scratchVector.getY());
            transitionTarget = (RsControl) primaryTarget.parent;
            transitionTarget.removeChild(primaryTarget);
            addChild(primaryTarget);
            scratchVector.setX((float) 0);
            scratchVector.setY(0);
            secondaryTarget.localToGlobal(scratchVector, scratchVector);
            globalToLocal(scratchVector, scratchVector);
            if (transitionTween == null) {
                transitionTween = new PositionTween(primaryTarget);
            }
            transitionTween.setOrigin(primaryTarget.getX(), primaryTarget.getY());
            transitionTween.setOffset(scratchVector.getX(), scratchVector.getY());
        }
        // During this move the moment panel stays fully visible while the temperature indicator
        // starts transparent.
        primaryPanel.setVisible(true);
        primaryPanel.setAlpha(1);
        secondaryPanel.setAlpha(0);
        requestUpdate();
    }

    @Override
    public boolean hitTest(float globalX, float globalY) {
        // Hit testing goes only to the active panel, with its offset taken away from the
        // coordinates.
        return activeChild.hitTest(globalX - activeChild.getX(), globalY - activeChild.getY());
    }

    /**
     * Swaps the active panel. The relayout listener moves from the old panel to the new one, and
     * the old one is hidden.
     */
    public void setPrimaryEnabled(boolean value) {
        if (primaryActive == value) {
            return;
        }
        primaryActive = value;
        RsControl nextActiveChild = (RsControl) (primaryActive ? primaryPanel : secondaryPanel);
        if (activeChild != nextActiveChild) {
            if (activeChild != null) {
                activeChild.sizeListeners.remove(relayoutListener);
                activeChild.setVisible(false);
            }
            if (nextActiveChild != null && nextActiveChild.parent != this) {
                addChild(nextActiveChild);
            }
            nextActiveChild.setVisible(true);
            nextActiveChild.setAlpha(1);
            activeChild = nextActiveChild;
            activeChild.sizeListeners.add(relayoutListener);
        }
        requestUpdate();
        invalidate();
        stateSignal.dispatch(null);
    }

    private void onTouchDown(AppMotionEvent me) {
        // A cancelled down event leaves the switcher unpressed.
        if (!me.cancelled) {
            setActive(true);
        }
    }

    public void setActive(boolean value) {
        // Repeated calls with the same value do not touch the highlight.
        if (active == value) {
            return;
        }
        active = value;
        updateIndicator();
    }

    /**
     * Moves the change listener from the old source to the new one. A null source only detaches
     * the old one.
     */
    public void setTimeSource(FocusSource value) {
        if (timeSource == value) {
            return;
        }
        if (timeSource != null) {
            timeSource.changeSignal.remove(styleListener);
        }
        timeSource = value;
        if (value == null) {
            return;
        }
        timeSource.changeSignal.add(styleListener);
        updateProgressIndicator();
    }

    public void reset() {
    }

    /** Shows or hides the moment's time line at the top of the moment panel. */
    public void setShowMoment(boolean value) {
        // The header may be null, and then nothing changes.
        MomentTextView header = primaryPanel.getMomentTextView();
        if (header != null) header.setVisible(value);
    }

    public MomentBaseView getPanel() {
        return getPrimaryPanel();
    }

    /** The moment panel is the one shown. */
    public boolean isExpanded() {
        return isPrimaryActive();
    }

    /** Dispatched when the switcher is tapped (selectSignal). */
    public final Signal onTap = selectSignal;
    /** The moment panel's pages were set up: the switcher is laid out again. */
    public void onPanelsInitialized() {
        requestUpdate();
    }

    /** The control the switcher shows when open (the moment panel); a button below goes under it. */
    public RsControl getMuteButton() {
        return primaryPanel;
    }

    /** An enabled switcher takes touches: a tap toggles it (selectSignal). */
    @Override
    public void setEnabled(boolean value) {
        // Interactivity follows the enabled flag, so a disabled switcher takes no touches.
        super.setEnabled(value);
        setInteractive(value);
    }

    /** Settles the move the switcher was set on: the active panel shows, the other hides. */
    public void commitState() {
        completeTransition();
    }

    /** The panel the switcher shows now: the moment panel when open, else the temperature indicator. */
    public RsControl getSwitchView() {
        return primaryActive ? primaryPanel : secondaryPanel;
    }
}
