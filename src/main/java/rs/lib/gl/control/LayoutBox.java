/*
 * Sized display container that tracks whether it is on stage and whether it is effectively
 * visible, and that lays itself out in deferred validation passes. setSize stores the box size,
 * the display size fields and the hit area, then fires sizeEvents. When the box is on stage,
 * setSize also calls invalidate, which queues the box with the stage's LayoutBoxManager. The
 * manager later calls validate, which runs onInitialize once and then onValidate. onStage and
 * effectiveVisible are recomputed along the parent LayoutBox chain when the box is added, removed
 * or shown, and each change is pushed down to child boxes.
 */
package rs.lib.gl.control;

import engine.core.Log2;
import rs.lib.mp.event.Signal;
import kotlin.Lazy;
import kotlin.LazyKt;
import rs.lib.mp.Debug;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.util.NumberUtil;
import kotlin.jvm.internal.FloatCompanionObject;

public class LayoutBox extends DisplayObjectContainer {

	public Signal<Event> sizeEvents = new Signal<>();

	private boolean clipToBounds;
	/**
	 * True only while the box is visible, has a parent and a stage, and any LayoutBox parent is on
	 * stage too; see updateOnStage.
	 */
	public boolean onStage;
	protected boolean sizeChanged;
	protected boolean effectiveVisible;

	/**
	 * The clip rectangle is created only on first use, through the shared BoundsFactory.
	 */
	private final Lazy<Rectangle> boundsLazy = LazyKt.lazy(BoundsFactory.INSTANCE);
	/**
	 * False between invalidate and the next validate; it starts true, so a new box is not laid out
	 * until something invalidates it.
	 */
	private boolean validated = true;
	private boolean initialized;

	public final Signal<Event> getListeners() {
		return this.listenersLazy.getValue();
	}

	private final Lazy<Signal<Event>> listenersLazy = LazyKt.lazy(ListenersFactory.INSTANCE);

	/**
	 * NaN until a size is set, so getWidth and getHeight return NaN before then.
	 */
	private float boxWidth = FloatCompanionObject.INSTANCE.getNaN();
	private float boxHeight = FloatCompanionObject.INSTANCE.getNaN();

	protected boolean visibleSelf = true;
	/**
	 * When true, coming on stage calls invalidate so the box gets its first layout.
	 */
	protected boolean validateOnAdd = true;


	/**
	 * The subclass hook runs only on a real change.
	 */
	private void setEffectiveVisible(boolean value) {
		if (this.effectiveVisible != value) {
			this.effectiveVisible = value;
			this.onEffectiveVisibleChanged(value);
		}
	}

	/**
	 * The child count is read once, and a disposed child box ends the pass, so later siblings are
	 * not updated.
	 */
	private void propagateEffectiveVisible() {
		int size = this.getChildren().size();
		for (int i = 0; i < size; i++) {
			DisplayObject child = this.getChildAt(i);
			if (child instanceof LayoutBox) {
				LayoutBox box = (LayoutBox) child;
				if (box.isDisposed()) {
					return;
				}
				box.updateEffectiveVisible();
			}
		}
	}

	private void propagateOnStage() {
		int size = this.getChildren().size();
		for (int i = 0; i < size; i++) {
			DisplayObject child = this.getChildAt(i);
			if (child instanceof LayoutBox) {
				LayoutBox box = (LayoutBox) child;
				if (box.isDisposed()) {
					return;
				}
				box.updateOnStage();
			}
		}
	}

	/**
	 * Needs onStage and visibleSelf, and the parent's effectiveVisible when the parent is a
	 * LayoutBox; any other parent ends the chain. Example: a child with visibleSelf true under a
	 * box whose own visibleSelf is false gets false.
	 */
	private void updateEffectiveVisible() {
		boolean value = this.onStage && this.visibleSelf;
		DisplayObjectContainer parent = this.parent;
		if (parent instanceof LayoutBox) {
			value = value && ((LayoutBox) parent).effectiveVisible;
		}

		if (this.effectiveVisible != value) {
			this.setEffectiveVisible(value);
			this.propagateEffectiveVisible();
		}
	}

	/**
	 * A change is pushed to child boxes before effective visibility is recomputed, because
	 * effective visibility reads onStage.
	 */
	private void updateOnStage() {
		boolean value = this.isVisible() && this.parent != null && this.getStageRef() != null;
		DisplayObjectContainer parent = this.parent;
		if (parent instanceof LayoutBox) {
			value = value && ((LayoutBox) parent).isOnStage();
		}

		if (this.onStage != value) {
			this.setOnStage(value);
			this.propagateOnStage();
			this.updateEffectiveVisible();
		}
	}

	@Override
	public boolean isVisible() {
		return super.isVisible();
	}

	/**
	 * A NaN width or height is only logged, and nothing moves; otherwise position and size are set
	 * only when some value differs.
	 */
	public final void setBounds(float x, float y, float w, float h) {
		if (Float.isNaN(w)) {
			Log2.log("width is NaN " + this.getClass().getName() + ", skipped");
		} else if (Float.isNaN(h)) {
			Log2.log("height is NaN " + this.getClass().getName() + ", skipped");
		} else if (!NumberUtil.isEqual(this.getX(), x) || !NumberUtil.isEqual(this.getY(), y) || !NumberUtil.isEqual(this.boxWidth, w) || !NumberUtil.isEqual(this.boxHeight, h)) {
			this.setX(x);
			this.setY(y);
			this.setSize(w, h);
		}
	}

	/**
	 * Example: setSize(100, 40) on a 100x40 box returns at once with no event, while setSize(100,
	 * 50) stores the new height, resizes the hit area and fires sizeEvents.
	 */
	public void setSize(float newWidth, float newHeight) {
		if (NumberUtil.isEqual(this.boxWidth, newWidth) && NumberUtil.isEqual(this.boxHeight, newHeight)) {
			return;
		}

		if (Debug.enabled && newHeight < 0) {
			Log2.warn("height is less than zero");
		}

		this.sizeChanged = true;
		this.boxWidth = newWidth;
		this.boxHeight = newHeight;
		// The display object's size fields follow, as a stage's do.
		this.width = newWidth;
		this.height = newHeight;
		// A touch-enabled box without a hit area gets one covering the box; any hit area is then
		// resized to match.
		if (this.isTouchChildren() && this.getHitArea() == null) {
			this.setHitArea(new Rectangle(0.0F, 0.0F, newWidth, newHeight));
		}

		Rectangle hitArea = this.getHitArea();
		if (hitArea != null) {
			hitArea.setWidth(newWidth);
			hitArea.setHeight(newHeight);
		}

		// Off stage nothing is queued here; setOnStage invalidates on arrival when validateOnAdd
		// is set.
		if (this.onStage) {
			this.invalidate();
		}

		// Fired after the new size is stored, with a null event.
		this.sizeEvents.dispatch((Event) null);
	}

	public final void setBoundsFrom(Rectangle b) {
		this.setBounds(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	public final void validateNow() {
		this.validate();
	}

	protected void onOnStageChanged(boolean onStage) {
	}

	@Override
	public void setVisible3(boolean value) {
		// Only a real change updates onStage, which cascades to effective visibility and child
		// boxes before onVisibilityChange fires.
		if (this.isVisible() != value) {
			super.setVisible3(value);
			this.updateOnStage();
			if (this.onVisibilityChange != null) this.onVisibilityChange.dispatch(null);
		}
	}

	protected void onBeforeValidate() {
	}

	protected void onEffectiveVisibleChanged(boolean effectiveVisible) {
	}

	/**
	 * The hooks, the sizeChanged reset and the layout signal run only on stage, but the clip is
	 * refreshed whenever clipToBounds is set.
	 */
	protected void onValidate() {
		if (this.onStage) {
			this.onBeforeValidate();
			this.sizeChanged = false;
			this.getListeners().dispatch((Event) null);
		}

		if (this.clipToBounds) {
			// With clipToBounds, children are clipped to the box's own bounds.
			this.getClipBounds().set(0.0F, 0.0F, this.getWidth(), this.getHeight());
			this.setClipRect(this.getClipBounds());
		}

	}

	public final float getLayoutHeight() {
		return this.boxHeight;
	}

	/** Runs once, before the first validation, when the box has its first size. */
	protected void onInitialize() {
	}

	public final float getHeight() {
		return this.boxHeight;
	}

	public final float getWidth() {
		return this.boxWidth;
	}

	/**
	 * Leaving the stage on dispose gives subclasses onOnStageChanged(false).
	 */
	@Override
	protected void onDispose() {
		this.setOnStage(false);
	}

	/**
	 * Only scaleX is compared, so scaleY is left alone when scaleX already equals val.
	 */
	public final void setUniformScale(float val) {
		if (!NumberUtil.isEqual(this.getScaleX(), val)) {
			this.setScaleX(val);
			this.setScaleY(val);
		}
	}

	/**
	 * updateOnStage touches effective visibility only when onStage changes, so the second call
	 * covers the case where it did not.
	 */
	@Override
	public void onStageAdded() {
		this.updateOnStage();
		this.updateEffectiveVisible();
	}

	/**
	 * The box is marked dirty even when there is no stage or manager; then nothing is queued now.
	 */
	public final void invalidate() {
		this.validated = false;
		Stage stage = this.getStageRef();
		LayoutBoxManager manager = (LayoutBoxManager) (stage != null ? stage.getLayoutBoxManager() : null);
		if (manager != null) {
			manager.scheduleValidation(this);
		}

	}

	@Override
	public void onStageRemoved() {
		this.updateOnStage();
		this.updateEffectiveVisible();
	}

	public boolean isOnStage() {
		return this.onStage;
	}

	/**
	 * Subclasses hear of the change before the invalidate that validateOnAdd asks for.
	 */
	protected void setOnStage(boolean value) {
		if (this.onStage != value) {
			this.onStage = value;
			this.onOnStageChanged(value);
			if (value && this.validateOnAdd) {
				this.invalidate();
			}
		}
	}

	public final boolean isVisibleSelf() {
		return this.visibleSelf;
	}

	public final void setWidth(float value) {
		this.setSize(value, this.boxHeight);
	}

	/**
	 * Does nothing off stage or when already valid, and must run on the stage thread; a disposed
	 * box stays marked invalid. validated is set before the hooks, so an invalidate from inside
	 * onValidate queues a fresh pass.
	 */
	public final void validate() {
		if (this.getStageRef() == null) {
			return;
		}
		this.getThreadGuard().checkThread();
		if (!this.validated) {
			if (this.isDisposed()) {
				return;
			}
			this.validated = true;
			if (!this.initialized) {
				this.initialized = true;
				this.onInitialize();
			}
			this.onValidate();
		}

	}

	/**
	 * Changes effective visibility only, not onStage; child boxes follow through
	 * updateEffectiveVisible.
	 */
	public final void setVisibleSelf(boolean value) {
		if (this.visibleSelf != value) {
			this.visibleSelf = value;
			this.updateEffectiveVisible();
		}

	}

	public final void setHeight(float value) {
		this.setSize(this.boxWidth, value);
	}

	/**
	 * Invalidates so the next onValidate applies the clip when clipping is on.
	 */
	public final void setClipToBounds(boolean value) {
		if (this.clipToBounds != value) {
			this.clipToBounds = value;
			this.invalidate();
		}

	}

	private final Rectangle getClipBounds() {
		return this.boundsLazy.getValue();
	}

	/** On stage, visible, and so is every LayoutBox above it. */
	public boolean isEffectiveVisible() {
		return effectiveVisible;
	}

	private boolean focusable;

	/** Whether the box takes key focus (focus navigation on TV and keyboards). */
	public void setFocusable(boolean value) {
		focusable = value;
	}

	public boolean isFocusable() {
		return focusable;
	}

	/** Lays the box out again on the next validation (invalidate). */
	public void invalidateLayout() {
		invalidate();
	}

	/** Marks this box and every layout box below it for validation. */
	public void invalidateAll() {
		invalidate();
		for (rs.lib.mp.pixi.DisplayObject child : getChildren()) {
			if (child instanceof LayoutBox) {
				((LayoutBox) child).invalidateAll();
			}
		}
	}

	/** Validates the box now, laying out what invalidate marked. */
	public void applyLayout() {
		validate();
	}

	/** Fires on every size change of the box (sizeEvents). */
	public Signal<Event> getResizeSignal() {
		return sizeEvents;
	}

	/** Dispatched after each validation while on stage (the layout pass, getListeners). */
	public Signal<Event> getOnLayout() {
		return getListeners();
	}

	/** Dispatched when the box is shown or hidden (setVisible). */
	public final Signal<Event> onVisibilityChange = new Signal<>();
}
