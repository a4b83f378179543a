/*
 * Display node with an ordered child list that pushes its work down the tree. Invalidation, color
 * combination, update, render, stage changes and disposal walk the children in index order. Each
 * invalidate override stops at a node that is already dirty. addChild and addChildAt detach the
 * child from any old parent, set its parent, invalidate its derived state, recompute its colors,
 * propagate the stage, and end with dispatchInit. removeChild clears the parent and stage before
 * dispatchRelease.
 */
package rs.lib.mp.pixi;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import engine.core.Log2;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

public class DisplayObjectContainer extends DisplayObject {
	private Signal<Event> childSignal = new Signal<>();
	private ArrayList<DisplayObject> children = new ArrayList<>();
	private boolean touchChildren;
	private boolean mouseEnabled;
	private boolean childAdded;
	/**
	 * The color vector children combine with. It is this container's own transform, the parent's
	 * combined colors, or the concatenation of both.
	 */
	private float[] childColors;

	public DisplayObjectContainer() {
		// -1 sets every bit of color, so each channel reads 0xFF. colorTransform itself stays null
		// until set.
		this.color = -1;
	}

	/**
	 * A separate method from DisplayObject's private updateBounds, which getBounds keeps using.
	 * Here it is called only from setStage and does nothing.
	 */
	protected void updateBounds() {
	}

	@Override
	public Stage getStage() {
		return super.getStage();
	}

	@Override
	public void invalidateAlpha() {
		// When this container is already dirty the call does nothing, its children included. The
		// same early return is used for bounds and visibility below.
		if (this.alphaDirty) return;
		super.invalidateAlpha();
		int i = 0;

		for (int n = this.children.size(); i < n; ++i) {
			this.children.get(i).invalidateAlpha();
		}

	}

	@Override
	public void invalidateBounds() {
		if (this.boundsDirty) return;
		super.invalidateBounds();
		int i = 0;

		for (int n = this.children.size(); i < n; ++i) {
			this.children.get(i).invalidateBounds();
		}

	}

	@Override
	public void invalidateVisibility() {
		if (this.visibilityDirty) return;
		super.invalidateVisibility();
		int i = 0;

		for (int n = this.children.size(); i < n; ++i) {
			this.children.get(i).invalidateVisibility();
		}

	}

	@Override
	public void onColorChanged() {
		DisplayObjectContainer parent = this.parent;
		float[] parentCombinedColors = parent != null ? parent.getCombinedColors() : null;


		// Three cases. With no parent colors, children get the own transform, which may be null.
		// With no own transform, they get the parent's vector. With both, the combination is
		// written into the reused combinedColors vector, which is allocated on first need.
		if (parentCombinedColors == null) {
			this.childColors = this.colorTransform;
		}
		else if (this.colorTransform == null) {
			this.childColors = parentCombinedColors;
		}
		else {
			if (super.getCombinedColors() == null) {
				this.setCombinedColors(VectorUtils.Companion.create());
			}

			VectorUtils.concat(this.colorTransform, parentCombinedColors, super.getCombinedColors());
			this.childColors = super.getCombinedColors();
		}

		this.colorsDirty = false;
		int i = 0;

		// applyColorTransform calls each child's onColorChanged, so the whole subtree recomputes
		// its colors.
		for (int n = this.children.size(); i < n; ++i) {
			this.children.get(i).applyColorTransform();
		}

	}

	@Override
	public void update() {
		// The container updates itself before its children, so parents run before descendants.
		super.update();
		int i = 0;

		for (int n = this.children.size(); i < n; ++i) {
			this.children.get(i).update();
		}

	}

	public final ArrayList<DisplayObject> getChildren() {
		return this.children;
	}

	public final Signal<Event> getChildSignal() {
		return this.childSignal;
	}

	public final boolean isMouseEnabled() {
		return this.mouseEnabled;
	}

	public void addChild(DisplayObject child) {
		Intrinsics.checkParameterIsNotNull(child, "child");
		if (!this.childAdded) {
			this.childAdded = true;
		}

		// A child already held here is removed and appended again, which fires its release and
		// init.
		DisplayObjectContainer oldParent = child.parent;
		if (oldParent != null) {
			oldParent.removeChild(child);
		}

		child.parent = this;
		child.invalidateAlpha();
		child.invalidateBounds();
		child.invalidateMatrixAndBounds(true);
		child.invalidateVisibility();

		// Colors are recomputed after parent is set, so the child combines with this container's
		// colors. The child is attached to stageRef before it joins the list, so its stage hooks
		// run while it is not yet among children.
		child.onColorChanged();
		child.setStage(this.getStageRef());
		this.children.add(child);
		child.dispatchInit();
	}

	public boolean isTouchChildren() {
		return this.touchChildren;
	}

	@Override
	public void setStage(Stage stage) {
		super.setStage(stage);
		int i = 0;

		for (int n = this.children.size(); i < n; ++i) {
			DisplayObject child = this.children.get(i);
			Intrinsics.checkExpressionValueIsNotNull(child, "children[i]");
			child.setStage(stage);
			// A child disposed in its own stage callback removes itself from the list, so the
			// index and count step back to reach the child that shifted into its slot.
			if (child.isDisposed()) {
				--i;
				--n;
			}
		}

		if (stage != null) {
			this.updateBounds();
		}

	}

	public final void removeAllChildren() {
		this.getThreadGuard().checkThread();
		int i = 0;

		// The count is taken once and index 0 is removed each time, because every removal shifts
		// the list.
		for (int n = this.children.size(); i < n; ++i) {
			this.removeChild(this.children.get(0));
		}

	}

	public final DisplayObject getChildAt(int index) {
		DisplayObject item = this.children.get(index);
		Intrinsics.checkExpressionValueIsNotNull(item, "children[index]");
		return item;
	}

	public final void setMouseEnabled(boolean value) {
		this.mouseEnabled = value;
	}

	public void setTouchChildren(boolean value) {
		if (this.touchChildren == value) return;
		this.touchChildren = value;
	}

	/**
	 * A container takes touches as a target of its own, with its touchChildren.
	 */
	@Override
	public void setInteractive(boolean value) {
		super.setInteractive(value);
		setTouchChildren(value);
	}

	protected final void setTouchChildrenInternal(boolean value) {
		this.touchChildren = value;
	}

	@Override
	public void onRender() {
		int i = 0;

		// Children render before the container's own onRender.
		for (int n = this.children.size(); i < n; ++i) {
			this.children.get(i).onRender();
		}

		super.onRender();
	}

	@Override
	public float[] getCombinedColors() {
		if (this.colorsDirty) {
			this.onColorChanged();
		}

		// May return null when neither this container nor any ancestor has a color transform.
		return this.childColors;
	}

	@Override
	public void dispose() {
		if (this.isDisposed()) {
			Log2.error(("DisplayObjectContainer() Attempt to dispose for the second time, name=" + this.name));
		}
		else {
			this.onBeforeDispose();
			int i = 0;

			// onBeforeDispose has already run. Each child's dispose removes it from this list via
			// removeChild, so index 0 always holds the next child. super.dispose then detaches
			// this container itself.
			for (int n = this.children.size(); i < n; ++i) {
				this.children.get(0).dispose();
			}

			super.dispose();
		}
	}

	protected void onBeforeDispose() {
	}

	@Override
	protected void setCombinedColors(float[] value) {
		super.setCombinedColors(value);
		// Keeps childColors aligned with the combined vector whenever it is replaced.
		this.childColors = value;
	}

	public final int getChildIndexByName(String cname) {
		Intrinsics.checkParameterIsNotNull(cname, "name");
		int i = 0;

		for (int n = this.children.size(); i < n; ++i) {
			DisplayObject item = this.children.get(i);
			Intrinsics.checkExpressionValueIsNotNull(item, "children[i]");
			// Returns the first direct child whose name matches; children with a null name never
			// match, and -1 means no match.
			if (Intrinsics.areEqual(item.name, cname)) {
				return i;
			}
		}

		return -1;
	}

	public void removeChild(DisplayObject child) {
		Intrinsics.checkParameterIsNotNull(child, "child");
		this.getThreadGuard().checkThread();
		int index = this.children.indexOf(child);
		if (index != -1) {
			// Parent is cleared before the stage, so the removed hooks run with parent already
			// null. Release fires only after the child is off the list.
			child.parent = null;
			if (child.getStage() != null) {
				child.setStage((Stage) null);
			}

			this.children.remove(index);
			child.dispatchRelease();
		}
		else {
			throw (new RuntimeException(("child not found, child=" + child + ", this=" + this)));
		}
	}

	public void addChildAt(DisplayObject child, int index) {
		Intrinsics.checkParameterIsNotNull(child, "child");
		this.getThreadGuard().checkThread();
		// Valid indices run from -1 to size, and both -1 and size mean append.
		if (index < -1 || index > this.children.size()) {
			throw new IndexOutOfBoundsException();
		}

		// A child already here is only reordered, with no invalidation, stage change, release or
		// init. Example: moving A in [A,B,C] to index 2 removes it first, giving [B,C,A].
		if (child.parent == this) {
			boolean append = index == -1 || index == this.children.size();
			this.children.remove(child);
			if (append) {
				this.children.add(child);
			}
			else {
				this.children.add(index, child);
			}

		}
		else {
			DisplayObjectContainer oldParent = child.parent;
			if (oldParent != null) {
				oldParent.removeChild(child);
			}

			if (index == -1 || index == this.children.size()) {
				this.children.add(child);
			}
			else {
				this.children.add(index, child);
			}

			child.parent = this;
			child.invalidateAlpha();
			child.invalidateBounds();
			child.invalidateMatrixAndBounds(true);
			child.invalidateVisibility();

			child.onColorChanged();
			// Unlike addChild, the child is already in the list when its stage hooks run, and it
			// gets getStage rather than getStageRef.
			child.setStage(this.getStage());
			child.dispatchInit();
		}

	}

	@Override
	public void invalidateMatrixAndBounds(boolean recursive) {
		// A non-recursive call, such as one from markTransformDirty, stops at a container whose
		// matrix is already dirty. A recursive call always walks the whole subtree.
		if (recursive || !this.matrixDirty) {
			super.invalidateMatrixAndBounds(recursive);
			int i = 0;

			for (int n = this.children.size(); i < n; ++i) {
				this.children.get(i).invalidateMatrixAndBounds(recursive);
			}

		}
	}

	public final DisplayObject findDob(String name) {
		Intrinsics.checkParameterIsNotNull(name, "name");
		int index = this.getChildIndexByName(name);
		// Searches only direct children and returns null when none matches.
		return index != -1 ? this.children.get(index) : null;
	}

	/** The touch events dispatched on this container (the touch dispatcher's child signal). */
	public final Signal<Event> getMotionSignal() {
		return getChildSignal();
	}

	public final Signal<Event> getOnMotion() {
		// Returns the same signal object as getChildSignal and getMotionSignal.
		return getChildSignal();
	}
}
