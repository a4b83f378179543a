/*
 * Routes Android motion events to display containers on the stage. A down event hit-tests the
 * tree, takes the nearest container that accepts touch for its children, and captures it together
 * with a pointer id. Later events from that pointer go straight to the captured container until up
 * or cancel. Each delivery fires the stage signal first. It then bubbles up through
 * touch-accepting ancestors' child signals for as long as their handlers consume the event.
 */
package app.render.gl;

import android.view.MotionEvent;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.pixi.StageHolder;

public class TouchDispatcher extends StageHolder {
    /**
     * -1 while no pointer is captured.
     */
    private int pointerId = -1;
    private DisplayObjectContainer draggedSprite = null;

    public TouchDispatcher(Stage stage) {
        super(stage);
    }

    private boolean hitTestLocal(DisplayObject dob, float stageX, float stageY) {
        if (!dob.hasHitArea()) {
            return false;
        }

        // map the stage point into local coordinates with the inverted affine matrix
        float[] matrix = dob.getMatrix();
        float a = matrix[0];
        float b = matrix[3];
        float c = matrix[1];
        float d = matrix[4];
        float tx = matrix[2];
        float ty = matrix[5];
        // For a pure translation (a and d are 1, b and c are 0, tx 10, ty 5), det is 1 and stage
        // point (15, 5) maps to local point (5, 0).
        float det = a * d - b * c;
        float inv = 1 / det;
        float localX = d * inv * stageX - c * inv * stageY + (c * ty - tx * d) * inv;
        float localY = a * inv * stageY - b * inv * stageX + (-ty * a + tx * b) * inv;
        return dob.hitTest(localX, localY);
    }

    public void dispatch(AppMotionEvent appEvent, long ts) {
        MotionEvent event = appEvent.getEvent();
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        // True only when the captured pointer is the one this event's action index refers to.
        boolean sameId = this.pointerId != -1 && event.findPointerIndex(this.pointerId) == actionIndex;

        // Events from the captured pointer skip hit-testing. Up, cancel or pointer-up from that
        // pointer ends the capture after delivery.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN && this.draggedSprite != null && sameId) {
            appEvent.target = this.draggedSprite;
            dispatchTo(this.draggedSprite, appEvent);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP) {
                this.draggedSprite = null;
                this.pointerId = -1;
            }

            return;
        }

        DisplayObjectContainer target = hitTest(event.getX(), event.getY());

        // Climb to the nearest ancestor that accepts touch for its children, with the stage as the
        // fallback.
        while(target != null && !target.isTouchChildren()) {
            target = target.parent;
        }

        if (target == null) {
            target = getStage();
        }

        // A down captures the target under the id of pointer index 0 and enables mouse input on
        // it.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            this.draggedSprite = target;
            this.pointerId = event.getPointerId(0);
            if (target != null) {
                target.setMouseEnabled(true);
            }
        }

        if (target == null) {
            target = this.getStage();
        }

        // With nothing captured, a hit on anything but the stage is dropped.
        if (this.draggedSprite == null && target != this.getStage()) {
            return;
        }

        dispatchTo(target, appEvent);
    }

    public DisplayObjectContainer hitTest(float stageX, float stageY) {
        return this.findHit(this.getStage(), stageX, stageY, false);
    }

    // children are tested from the topmost down before the container itself
    private DisplayObjectContainer findHit(DisplayObjectContainer container, float stageX, float stageY, boolean includeLeaf) {
        if (!container.isVisible() || !container.isInteractive()) {
            return null;
        }

        for (int i = container.getChildren().size() - 1; i >= 0; --i) {
            DisplayObject child = container.getChildAt(i);
            if (child instanceof DisplayObjectContainer) {
                DisplayObjectContainer hit = findHit((DisplayObjectContainer)child, stageX, stageY, container.isTouchChildren() && container != this.getStage() || includeLeaf);
                if (hit != null) {
                    return hit;
                }
            }
        }

        if (container.isTouchChildren() || includeLeaf && container instanceof TextureDisplayObject) {
            if (this.hitTestLocal(container, stageX, stageY)) {
                return container;
            }
        }

        return null;
    }

    /**
     * Bubbling stops at the first touch-accepting ancestor whose handlers leave the event
     * unconsumed. Before each dispatch, mouse input on that ancestor is enabled only if the point
     * lies on it or on a visible descendant.
     */
    private void dispatchTo(DisplayObjectContainer target, AppMotionEvent event) {
        event.target = target;
        this.getSignal().dispatch(event);

        for(DisplayObjectContainer parent = target; parent != null; parent = parent.parent) {
            if (parent.isTouchChildren()) {
                event.consumed = false;
                event.target = parent;
                parent.setMouseEnabled(hitTestRecursive(parent, event.getX(), event.getY()));
                parent.getChildSignal().dispatch(event);
                if (!event.consumed) {
                    break;
                }
            }
        }
    }

    /**
     * Depth-first search that returns true as soon as the object or any visible descendant
     * contains the point. A hidden object cuts off its whole subtree.
     */
    private boolean hitTestRecursive(DisplayObject dob, float x, float y) {
        if (dob == null) {
            return false;
        } else if (!dob.isVisible()) {
            return false;
        } else if (this.hitTestLocal(dob, x, y)) {
            return true;
        } else if (!(dob instanceof DisplayObjectContainer)) {
            return false;
        } else {
            DisplayObjectContainer dc = (DisplayObjectContainer)dob;
            int len = dc.getChildren().size();

            for(int i = 0; i < len; ++i) {
                DisplayObject child = dc.getChildAt(i);
                if (this.hitTestRecursive(child, x, y)) {
                    return true;
                }
            }

            return false;
        }
    }
}
