/*
 * Lays its children out with a LayoutAlgorithm and takes the width and height the algorithm
 * reports as its own size. Each RsControl child joins the size listeners when added and leaves
 * them when removed, so a child's size change invalidates the container; inLayout makes it ignore
 * the changes that its own onLayout causes.
 */
package rs.lib.gl.view;

import java.util.ArrayList;

import rs.lib.gl.view.layout.LayoutAlgorithm;
import rs.lib.gl.view.layout.LayoutParams;
import rs.lib.gl.view.layout.LayoutResult;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class LayoutContainer extends RsControl {
    protected LayoutAlgorithm layoutAlgorithm;
    /**
     * When true, hidden children are left out of the layout.
     */
    public boolean visibleOnly = true;
    private boolean inLayout = false;
    /**
     * A list reused on every pass to hold the children given to the algorithm.
     */
    private ArrayList<DisplayObject> children2;
    private LayoutResult layoutResult = new LayoutResult();
    private LayoutParams layoutParams = new LayoutParams();
    private EventListener childListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Without this, children resized by the refresh inside onLayout would ask for yet
            // another layout.
            if (inLayout) return;
            invalidate();
        }
    };

    public LayoutAlgorithm getLayout() {
        return layoutAlgorithm;
    }

    public LayoutContainer(LayoutAlgorithm algorithm) {
        this.layoutAlgorithm = algorithm;
        children2 = new ArrayList<>();
    }

    @Override
    public void addChild(DisplayObject value) {
        super.addChild(value);
        if (value instanceof RsControl) {
            ((RsControl)value).sizeListeners.add(this.childListener);
        }
        invalidate();
    }

	@Override
	public void addChildAt(DisplayObject child, int index) {
		super.addChildAt(child, index);
		if (child instanceof RsControl) {
			((RsControl)child).sizeListeners.add(this.childListener);
        }
		invalidate();
	}

    @Override
    public void removeChild(DisplayObject value) {
        super.removeChild(value);
        if (value instanceof RsControl) {
            ((RsControl)value).sizeListeners.remove(this.childListener);
        }
        invalidate();
    }

    @Override
    protected void onLayout() {
        inLayout = true;
        children2.clear();
        for (int i = 0; i < getChildren().size(); i++) {
			DisplayObject child = getChildAt(i);
			if (this.visibleOnly && !child.isVisible()) continue;
			// Each kept RsControl child is refreshed first, so the algorithm measures current
			// sizes.
			if (child instanceof RsControl) ((RsControl)child).refresh();
            children2.add(child);
        }

        // The container's targets, NaN included, become the layout bounds; the algorithm writes
        // its result into layoutResult.
        layoutParams.width = targetX;
        layoutParams.height = targetY;
        layoutAlgorithm.layout(children2, layoutParams, layoutResult);


		applySize(layoutResult.width, layoutResult.height, false);

		inLayout = false;
    }

	public void setVisibleOnly(boolean v) {
		if (this.visibleOnly == v) return;
		this.visibleOnly = v;
		invalidate();
	}

	public LayoutAlgorithm getLayoutAlgorithm() {
		return layoutAlgorithm;
    }

	/** The least width the container takes. */
	public void setMinWidth(float value) {
		setMinX(value);
	}

	/** The space the layout keeps inside the container's edges. */
	public void setPadding(float value) {
		layoutAlgorithm.setPadding(value);
		// Invalidates so the new padding takes effect at the next layout.
		invalidate();
	}
}
