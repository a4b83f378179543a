/*
 * Base node of a 2D display tree that holds local transform, alpha, visibility, color and clip
 * state and derives their world values lazily. Setters only raise dirty flags (matrixDirty,
 * boundsDirty, alphaDirty, visibilityDirty). Getters such as getMatrix, getBounds, getWorldAlpha
 * and isEffectivelyVisible recompute on demand, and they read the parent's getter first, so values
 * flow from root to leaf on read. Attaching to and detaching from a stage run hooks and signals in
 * a fixed order. Coordinate conversions treat the top two rows of the world matrix as an affine
 * transform.
 */
package rs.lib.mp.pixi;

import rs.lib.mp.display.MatrixUtil;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FloatCompanionObject;

import engine.core.Log2;
import rs.lib.mp.RsLib;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

/**
 * if you update transform, matrix is marked dirty,
 * only during matrix update event ie fired
 * <p>
 * matrix update is delayed till it is needed during actual bounds update
 * bounds are marked dirty on:
 * - matrix update
 * - import of bounds-affecting properties: clipRect
 */
public class DisplayObject {

	// shared temporary points for localToGlobalRect and transformDeltaX
	private static final Point tmpMin;
	/**
	 * Together with tmpMin these are static scratch points shared by every instance.
	 * localToGlobalRect and transformDeltaX overwrite them on each call, so values left in them
	 * last only until the next such call.
	 */
	private static final Point tmpMax;

	static {
		new Companion(null);
		tmpMin = new Point();
		tmpMax = new Point();
	}

	/**
	 * The shared guard that update and setStage check the calling thread against. getThreadGuard
	 * returns a different, per-object guard derived from it.
	 */
	private final ThreadController threadGuard;
	public DisplayObjectContainer parent;
	private Stage stage;
	private Stage stageRef;
	private boolean disposed;
	public String name;
	public Object userData;
	protected boolean updatable;
	public float width = FloatCompanionObject.INSTANCE.getNaN();
	public float height = FloatCompanionObject.INSTANCE.getNaN();
	public DisplayObject mask;
	/**
	 * Starts dirty so the first getMatrix computes the world matrix.
	 */
	protected boolean matrixDirty = true;
	protected float[] colorTransform;
	protected boolean alphaDirty = true;
	protected float alpha = 1.0F;
	protected int color;
	protected boolean colorsDirty = false;
	protected boolean visibilityDirty = true;
	protected boolean boundsDirty = true;
	/**
	 * World transform: entries 0–2 give x' = m0·x + m1·y + m2 and entries 3–5 give y' = m3·x +
	 * m4·y + m5. updateMatrix writes entries 6–8 only for a parentless object.
	 */
	protected final float[] matrix = MatrixUtil.Companion.create();
	public boolean touchEnabled = false;
	private boolean interactive = true;
	private boolean stageChanging;
	private Signal<Event> stageAddedSignal;
	private Signal<Event> stageRemovedSignal;
	private Signal<?> initSignal;
	private Signal<?> releaseSignal;
	private Signal<?> transformChangedSignal;
	/**
	 * When non-null, updateMatrix takes its first six entries as the local transform, and x, y,
	 * scale, rotation and pivot are ignored.
	 */
	protected float[] localMatrix;
	private Rectangle hitArea;
	private float[] combinedColors;
	private float worldAlpha = 1.0F;
	private float x;
	private float y;
	private float scaleX = 1.0F;
	private float scaleY = 1.0F;
	private float rotation;
	private float pivotX;
	private float pivotY;
	private boolean visible = true;
	private boolean effectivelyVisible = true;
	private Rectangle clipRect;
	private final Rectangle bounds = new Rectangle(0.0F, 0.0F, 0.0F, 0.0F);

	/**
	 * Throws IllegalStateException when RsLib has no thread guard yet, so instances can only be
	 * created after one is installed.
	 */
	public DisplayObject() {
		ThreadController threadGuard = RsLib.getThreadGuard();
		if (threadGuard == null) {
			throw new IllegalStateException("Required value was null.".toString());
		}
		this.threadGuard = threadGuard;
	}

	/**
	 * Bounds are in global space. With a parent whose bounds have area, they equal the parent's
	 * bounds, or the intersection of those with the clip rect in global space. Example: parent
	 * (0,0,100,100) and global clip (50,50,100,100) give x0=50, y0=50, x1=100, y1=100, so the
	 * bounds are (50,50,50,50). Rectangles that do not overlap give a negative width or height. A
	 * parentless object keeps whatever the bounds held (initially all zero), and only the flag is
	 * cleared.
	 */
	private void updateBounds() {
		if (!this.boundsDirty) return;
		DisplayObject parent = this.parent;
		Rectangle clip = this.clipRect;
		if (parent != null) {
			Rectangle parentBounds = parent.getBounds();
			//bounds change depends from parent validity

			if (parentBounds.getArea() > 0) {
				if (clip == null) {
					bounds.setX(parentBounds.getX());
					bounds.setY(parentBounds.getY());
					bounds.setWidth(parentBounds.getWidth());
					bounds.setHeight(parentBounds.getHeight());
				}
				else {
					// Maps the local clip through this object's own matrix, which may first be
					// recomputed by getMatrix.
					localToGlobalRect(clip, bounds);
					float x0 = Math.max(parentBounds.getX(), bounds.getX());
					float y0 = Math.max(parentBounds.getY(), bounds.getY());
					float x1 = Math.min(parentBounds.getX() + parentBounds.getWidth(), bounds.getX() + bounds.getWidth());
					float y1 = Math.min(parentBounds.getY() + parentBounds.getHeight(), bounds.getY() + bounds.getHeight());

					bounds.setX(x0);
					bounds.setY(y0);
					bounds.setWidth(x1 - x0);
					bounds.setHeight(y1 - y0);
				}
			}
			else {
				// Parent bounds have no area, so the clip alone decides the bounds; with no clip
				// they collapse to zero.
				if (clip != null) {
					localToGlobalRect(clip, bounds);
				}
				else {
					bounds.setX(0);
					bounds.setY(0);
					bounds.setWidth(0);
					bounds.setHeight(0);
				}
			}
		}
		boundsDirty = false;
	}

	public Stage getStage() {
		return this.stage;
	}

	public final ThreadController getThreadGuard() {
		// Returns the lazily created per-object guard, not the shared threadGuard that update and
		// setStage check.
		return guard();
	}

	private ThreadController ownGuard;

	/** This object's own guard on its thread: what it posts there, only it can clear. */
	private ThreadController guard() {
		// Created once on first use and reused after that.
		if (ownGuard == null) ownGuard = threadGuard.createGuard();
		return ownGuard;
	}

	/**
	 * World alpha is the product of own alpha and every ancestor's alpha. Example: alpha 0.5 under
	 * a parent whose world alpha is 0.4 gives 0.2.
	 */
	public final float getWorldAlpha() {
		if (this.alphaDirty) {
			updateWorldAlpha();
		}
		return this.worldAlpha;
	}

	public final Rectangle getBounds() {
		if (boundsDirty) {
			updateBounds();
		}
		return this.bounds;
	}

	public final float[] getMatrix() {
		if (this.matrixDirty) {
			updateMatrix();
		}

		return this.matrix;
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}

	public void invalidateAlpha() {
		this.alphaDirty = true;
	}

	public void invalidateBounds() {
		this.boundsDirty = true;
	}

	protected final void markTransformDirty() {
		invalidateMatrixAndBounds(false);
	}

	public void invalidateVisibility() {
		this.visibilityDirty = true;
	}

	public boolean isDisposed() {
		return this.disposed;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public final boolean isEffectivelyVisible() {
		if (this.visibilityDirty) {
			updateEffectiveVisibility();
		}

		return this.effectivelyVisible;
	}

	public final float[] getColorTransform() {
		// Allocated on first access, so the getter never returns null and setColor can write into
		// it right away.
		if (this.colorTransform == null) {
			this.colorTransform = VectorUtils.Companion.create();
		}

		float[] value = this.colorTransform;
		if (value == null) {
			throw new IllegalStateException("Required value was null.".toString());
		}
		else {
			return value;
		}
	}

	/**
	 * Updates display list, its logic.
	 */
	public void update() {
		// The thread check runs even when updatable is false. updatable starts false, so onUpdate
		// runs only after a subclass sets it.
		this.threadGuard.checkThread();
		if (this.updatable) {
			this.onUpdate();
		}
	}

	protected final void updateWorldAlpha() {
		if (!this.alphaDirty) return;
		DisplayObject parent = this.parent;
		this.worldAlpha = parent != null ? this.alpha * parent.getWorldAlpha() : this.alpha;
		this.alphaDirty = false;
	}

	/**
	 * For a parentless object the matrix is reset to identity, but matrixDirty stays set. Every
	 * getMatrix therefore repeats this reset, and neither transformChangedSignal nor
	 * onMatrixChange runs.
	 */
	protected void updateMatrix() {
		DisplayObject parent = this.parent;
		if (parent == null) {
			float[] matrix = this.matrix;
			matrix[0] = 1;
			matrix[1] = 0;
			matrix[2] = 0;
			matrix[3] = 0;
			matrix[4] = 1;
			matrix[5] = 0;
			matrix[6] = 0;
			matrix[7] = 0;
			matrix[8] = 1;
		}
		else {
			if (parent == null) throw new IllegalStateException("Required value was null.".toString());
			float[] parentMatrix = parent.getMatrix();
			float a0 = parentMatrix[0];
			float b0 = parentMatrix[1];
			float c0 = parentMatrix[2];
			float d0 = parentMatrix[3];
			float e0 = parentMatrix[4];
			float f0 = parentMatrix[5];
			float[] localMatrix = this.localMatrix;
			float a;
			float b;
			float c;
			float d;
			float e;
			float f;
			if (localMatrix != null) {
				a = localMatrix[0];
				b = localMatrix[1];
				c = localMatrix[2];
				d = localMatrix[3];
				e = localMatrix[4];
				f = localMatrix[5];
			}
			else {
				float cos;
				float sin;
				// Rotation is in radians, because it is passed straight to Math.cos and Math.sin.
				// The zero case skips both calls.
				if (this.rotation == 0) {
					cos = 1.0F;
					sin = 0.0F;
				}
				else {
					cos = (float) Math.cos((double) this.rotation);
					sin = (float) Math.sin((double) this.rotation);
				}

				// The local transform is a = cos·sx, b = −sin·sy, d = sin·sx, e = cos·sy. The
				// offsets c and f move the pivot onto (x, y). Example with no rotation: x=10,
				// pivotX=5, scaleX=2 give a=2 and c=10−5·2=0, so local x 5 maps to 10.
				a = cos * this.getScaleX();
				b = -sin * this.getScaleY();
				c = this.getX() - this.pivotX * a - this.pivotY * b;
				d = sin * this.getScaleX();
				e = cos * this.getScaleY();
				f = this.getY() - this.pivotY * e - this.pivotX * d;
			}

			float[] matrix = this.matrix;
			// World = parent × local as a 2×3 affine product. The parent's matrix comes from its
			// getter, so ancestors are brought up to date first.
			matrix[0] = a0 * a + b0 * d;
			matrix[1] = a0 * b + b0 * e;
			matrix[2] = a0 * c + b0 * f + c0;
			matrix[3] = d0 * a + e0 * d;
			matrix[4] = d0 * b + e0 * e;
			matrix[5] = d0 * c + e0 * f + f0;
			this.matrixDirty = false;
			if (this.transformChangedSignal != null) {
				Signal signal = this.transformChangedSignal;
				if (signal == null) {
					throw new IllegalStateException("Required value was null.".toString());
				}

				// The signal fires after the new matrix is stored and before onMatrixChange, so
				// listeners see the updated values.
				signal.dispatch(null);
			}
			onMatrixChange();

		}
	}

	protected final void updateEffectiveVisibility() {
		if (!this.visibilityDirty) return;
		DisplayObject parent = this.parent;
		// Effectively visible only when this object and every ancestor have visible set.
		this.effectivelyVisible = parent != null
				? (this.isVisible() && parent.isEffectivelyVisible())
				: this.isVisible();
		this.visibilityDirty = false;
	}

	/**
	 * Whether the object takes touches: the hit test passes over one that does not, with what it
	 * holds, to the object under it.
	 */
	public void setInteractive(boolean value) {
		this.interactive = value;
	}

	public boolean isInteractive() {
		return this.interactive;
	}

	public boolean hasHitArea() {
		return this.hitArea != null;
	}

	public void onColorChanged() {
	}

	public void setColor(int value) {
		// The early return needs an existing colorTransform, so the first call builds the
		// transform even when the value equals the default color 0.
		if (this.color == value && this.colorTransform != null) return;
		this.color = value;
		float[] colorTransform = this.getColorTransform();
		// Entries 0–2 and 7 are zeroed and entry 3 is set to 1. Entries 4–6 take the red, green
		// and blue bytes scaled to 0–1. Example: 0xFF8000 gives 1.0, 128/255 ≈ 0.502 and 0. The
		// top byte of value is ignored.
		colorTransform[0] = 0.0F;
		colorTransform[1] = 0.0F;
		colorTransform[2] = 0.0F;
		colorTransform[3] = 1.0F;
		colorTransform[4] = ((value >> 16) & 0xff) / 255.0F;
		colorTransform[5] = ((value >> 8) & 0xff) / 255.0F;
		colorTransform[6] = (value & 0xff) / 255.0F;
		colorTransform[7] = 0.0F;
		onColorChanged();
	}

	public void setAlpha(float value) {
		// Changes smaller than 1e-8 are dropped without invalidating anything. The transform
		// setters below use the same threshold.
		if (Math.abs(value - this.alpha) < 1.0E-08F) return;
		this.alpha = value;
		invalidateAlpha();
	}

	protected void setDisposed(boolean value) {
		this.disposed = value;
	}

	public final void setPivotY(float value) {
		if (Math.abs(value - this.pivotY) < 1.0E-08F) return;
		this.pivotY = value;
		// Marks matrix and bounds dirty. In a container this also walks into the children unless
		// its matrix is already dirty.
		markTransformDirty();
	}

	public final void setRotation(float value) {
		if (Math.abs(value - this.rotation) < 1.0E-08F) return;
		this.rotation = value;
		markTransformDirty();
	}

	public void setScaleX(float value) {
		if (Math.abs(value - this.getScaleX()) < 1.0E-08F) return;
		this.scaleX = value;
		markTransformDirty();
	}

	public void setScaleY(float value) {
		if (Math.abs(value - this.getScaleY()) < 1.0E-08F) return;
		this.scaleY = value;
		markTransformDirty();
	}

	public void setX(float value) {
		if (Math.abs(value - this.getX()) < 1.0E-08F) return;
		this.x = value;
		markTransformDirty();
	}

	public void setY(float value) {
		if (Math.abs(value - this.getY()) < 1.0E-08F) return;
		this.y = value;
		markTransformDirty();
	}

	protected void onInit() {
	}


	protected void onDispose() {
	}

	protected final boolean isStageChanging() {
		return this.stageChanging;
	}

	protected void onRelease() {
	}

	protected void onStageAdded() {
	}

	protected void onStageRemoved() {
	}

	/** Called after the world matrix is recomputed. */
	protected void onMatrixChange() {
	}

	protected void onUpdate() {
	}

	public void onRender() {
	}

	public float getAlpha() {
		return this.alpha;
	}

	public int getColor() {
		return this.color;
	}

	public float[] getCombinedColors() {
		return this.combinedColors;
	}

	public final float[] getLocalMatrix() {
		return this.localMatrix;
	}

	public final Rectangle getHitArea() {
		return this.hitArea;
	}

	public final Signal<Event> getStageAddedSignal() {
		if (this.stageAddedSignal == null) {
			this.stageAddedSignal = new Signal<>();
		}

		return this.stageAddedSignal;
	}

	public final Signal<Event> getStageRemovedSignal() {
		if (this.stageRemovedSignal == null) {
			this.stageRemovedSignal = new Signal<>();
		}

		Signal<Event> value = this.stageRemovedSignal;
		if (value == null) {
			throw new IllegalStateException("Required value was null.".toString());
		}
		else {
			return value;
		}
	}

	public final float getPivotX() {
		return this.pivotX;
	}

	public final float getPivotY() {
		return this.pivotY;
	}

	public final float getRotation() {
		return this.rotation;
	}

	public float getScaleX() {
		return this.scaleX;
	}

	public float getScaleY() {
		return this.scaleY;
	}

	public final Stage getStageRef() {
		return this.stageRef;
	}

	public final void setPivotX(float value) {
		if (!(Math.abs(value - this.pivotX) < 1.0E-08F)) {
			this.pivotX = value;
			this.markTransformDirty();
		}
	}

	/**
	 * A call with the current stage does nothing. On attach, stage and stageRef are set before
	 * onStageAdded and the added signal run, and isStageChanging returns true only during those
	 * two steps. On detach, the removed signal and onStageRemoved run while the stage is still
	 * set, and it is cleared afterwards.
	 */
	public void setStage(Stage value) {
		this.threadGuard.checkThread();
		if (this.getStage() == value) return;
		if (value != null) {
			this.stage = value;
			this.stageRef = value;
			this.stageChanging = true;
			this.onStageAdded();
			if (this.stageAddedSignal != null) {
				Signal signal = this.stageAddedSignal;
				if (signal == null) {
					throw new IllegalStateException("Required value was null.".toString());
				}

				signal.dispatch(null);
			}

			this.stageChanging = false;
		}
		else {
			if (this.stageRemovedSignal != null) {
				Signal signal = this.stageRemovedSignal;
				if (signal == null) {
					throw new IllegalStateException("Required value was null.".toString());
				}

				signal.dispatch(null);
			}

			this.onStageRemoved();
			this.stage = null;
			this.stageRef = null;
		}
	}

	/** The form most callers use; subclasses override setVisible3. */
	public void setVisible(boolean value) {
		setVisible3(value);
	}

	public void setTouchEnabled(boolean value) {
		this.touchEnabled = value;
	}

	/** The thread this object lives on. */
	public final ThreadController getThreadController() {
		return getThreadGuard();
	}

	/** The stage, which must be set. */
	public Stage requireStage() {
		Stage s = getStage();
		if (s == null) {
			throw new IllegalStateException("No stage, " + this);
		}
		return s;
	}

	public void setVisible3(boolean value) {
		// An unchanged value causes no invalidation.
		if (this.isVisible() == value) return;
		this.visible = value;
		invalidateVisibility();
	}

	/**
	 * A second call only logs an error. Otherwise the disposed flag is set first, then the object
	 * is removed from its parent (which clears its stage and dispatches release), and onDispose
	 * runs last.
	 */
	public void dispose() {
		if (this.isDisposed()) {
			Log2.error(("DisplayObject() Attempt to dispose for the second time, name=" + this.name));
		}
		else {
			this.setDisposed(true);
			DisplayObjectContainer parent = this.parent;
			if (parent != null) {
				parent.removeChild(this);
			}

			this.onDispose();
		}
	}

	public final void setLocalMatrix(float[] value) {
		// Stores the array reference itself, so later writes into it take effect only after the
		// next invalidateTransform.
		this.localMatrix = value;
		invalidateTransform();
	}

	public final void applyColorTransform() {

		this.onColorChanged();
	}

	public final void invalidateTransform() {
		this.markTransformDirty();
	}

	public final void setColorTransform(float[] value) {
		// Null drops the color transform. Otherwise the values are copied into this object's own
		// vector, so the caller may reuse its array. onColorChanged runs in both cases.
		if (value == null) {
			this.colorTransform = null;
		}
		else {
			if (this.colorTransform == null) {
				this.colorTransform = VectorUtils.Companion.create();
			}

			float[] colorTransform = this.colorTransform;
			if (colorTransform == null) {
				throw new IllegalStateException("Required value was null.".toString());
			}
			else {
				VectorUtils.Companion.copy(value, colorTransform);
			}
		}

		this.onColorChanged();
	}

	public final void setHitArea(Rectangle value) {
		this.hitArea = value;
	}

	protected void setCombinedColors(float[] value) {
		this.combinedColors = value;
	}

	public final void setStageRef(Stage value) {
		this.stageRef = value;
	}

	/**
	 * The base version ignores recursive. DisplayObjectContainer uses the flag to decide whether
	 * to walk its children.
	 */
	public void invalidateMatrixAndBounds(boolean recursive) {
		this.matrixDirty = true;
		this.boundsDirty = true;
	}

	public boolean hitTest(float x, float y) {

		Rectangle hitArea = this.hitArea;
		// Returns false when no hit area is set. The coordinates go to hitArea.contains unchanged,
		// so they must already be in the space the hit area uses.
		return hitArea != null ? hitArea.contains(x, y) : false;
	}

	public final void setClipRect(Rectangle rect) {
		// The rect is kept by reference, in local coordinates. updateBounds maps it to global
		// space.
		this.clipRect = rect;
		invalidateBounds();
	}

	public final void applyColorToTransform(int color) {
		VectorUtils.setColor(this.getColorTransform(), color);
		this.onColorChanged();
	}

	public final void dispatchInit() {
		// The onInit hook runs before the init signal listeners.
		this.onInit();
		if (this.initSignal != null) {
			Signal signal = this.initSignal;
			if (signal == null) {
				throw new IllegalStateException("Required value was null.".toString());
			}

			signal.dispatch(null);
		}

	}

	public final void dispatchRelease() {
		// The onRelease hook runs before the release signal listeners.
		this.onRelease();
		if (this.releaseSignal != null) {
			Signal signal = this.releaseSignal;
			if (signal == null) {
				throw new IllegalStateException("Required value was null.".toString());
			}

			signal.dispatch(null);
		}

	}

	/**
	 * This picks up a local coordinate inside of the given object from the global space given.
	 *
	 * @param source Global point that might be on the local space inside the object passed in.
	 * @param target Point that will be modified and returned with the results. If null, a
	 *               new point will be created.
	 * @return A Point object consisting of a coordinate inside the local space.
	 */
	public final Point globalToLocal(Point source, Point target) {
		Intrinsics.checkParameterIsNotNull(source, "source");
		if (target == null) {
			target = new Point(0.0F, 0.0F);
		}

		float a0 = this.getMatrix()[0];
		float a1 = this.getMatrix()[3];
		float b = this.getMatrix()[1];
		float b1 = this.getMatrix()[4];
		float c0 = this.getMatrix()[2];
		float ty = this.getMatrix()[5];
		float x = source.getX();
		float y = source.getY();
		// Solves x = a·lx + b·ly + c and y = d·lx + e·ly + f by eliminating lx, then recovers lx
		// from the first equation. Example: matrix (2,0,10; 0,2,20) and global (30,40) give ly =
		// (40−20)/2 = 10 and lx = (30−10)/2 = 10. When matrix[0] is 0, as at a 90-degree rotation,
		// the divisions give infinite or NaN results.
		target.setY((y - (a1 / a0) * x + (a1 / a0) * c0 - ty) / (b1 - (a1 * b) / a0));
		target.setX((x - b * target.getY() - c0) / a0);
		return target;
	}

	/**
	 * This picks up a global point inside of the local space given.
	 *
	 * @param source Local point that might be on the local space inside the object passed in.
	 * @param target Point that will be modified and returned with the results. If null, a
	 *               new point will be created.
	 * @return A global point relative to this object.
	 */
	public final Point localToGlobal(Point source, Point target) {
		Intrinsics.checkParameterIsNotNull(source, "source");
		if (target == null) {
			target = new Point(0.0F, 0.0F);
		}

		float a = this.getMatrix()[0];
		float a1 = this.getMatrix()[3];
		float b = this.getMatrix()[1];
		float b1 = this.getMatrix()[4];
		float c = this.getMatrix()[2];
		float ty = this.getMatrix()[5];
		float x = source.getX();
		float y = source.getY();
		// Example: with matrix (2,0,10; 0,2,20), local (10,10) maps to (30,40).
		target.setX(a * x + b * y + c);
		target.setY(b1 * y + a1 * x + ty);
		return target;
	}

	public final Point globalToLocal(Point src) {
		Intrinsics.checkParameterIsNotNull(src, "source");
		return globalToLocal(src, null);
	}

	/**
	 * Only the two corners are converted, so under rotation the result is not the bounding box of
	 * the rotated rectangle, and a flip gives a negative width or height. New points are allocated
	 * on every call.
	 */
	public final Rectangle globalToLocalRect(Rectangle src, Rectangle dst) {
		Intrinsics.checkParameterIsNotNull(src, "src");
		Point p0 = new Point(src.getX(), src.getY());
		Point p1 = new Point(src.getX() + src.getWidth(), src.getY() + src.getHeight());
		p0 = globalToLocal(p0, p0);
		p1 = globalToLocal(p1, p1);

		if (dst == null) {
			dst = new Rectangle(p0.getX(), p0.getY(), p1.getX() - p0.getX(), p1.getY() - p0.getY());
		}
		else {
			dst.setX(p0.getX());
			dst.setY(p0.getY());
			dst.setWidth(p1.getX() - p0.getX());
			dst.setHeight(p1.getY() - p0.getY());
		}

		return dst;
	}

	public final Point localToGlobal(Point src) {
		Intrinsics.checkParameterIsNotNull(src, "source");
		return localToGlobal(src, null);
	}

	public final Rectangle localToGlobalRect(Rectangle src, Rectangle dst) {
		Intrinsics.checkParameterIsNotNull(src, "src");
		// src is read fully into the scratch points before dst is written, so src and dst may be
		// the same rectangle.
		tmpMin.setX(src.getX());
		tmpMin.setY(src.getY());
		tmpMax.setX(src.getX() + src.getWidth());
		tmpMax.setY(src.getY() + src.getHeight());
		Point p0 = tmpMin;
		Point p1 = tmpMax;
		p0 = localToGlobal(p0, p0);
		p1 = localToGlobal(p1, p1);
		if (dst == null) {
			dst = new Rectangle(p0.getX(), p0.getY(), p1.getX() - p0.getX(), p1.getY() - p0.getY());
		}
		else {
			dst.setX(p0.getX());
			dst.setY(p0.getY());
			dst.setWidth(p1.getX() - p0.getX());
			dst.setHeight(p1.getY() - p0.getY());
		}

		return dst;
	}

	public final float transformDeltaX(float dx) {
		tmpMin.setX(0.0F);
		tmpMin.setY(0.0F);
		tmpMax.setX(dx);
		tmpMax.setY(0.0F);
		// The one-argument localToGlobal allocates fresh points here, so min and max are separate
		// objects. The result is matrix[0]·dx; for example, matrix[0]=2 and dx=5 give 10. Any
		// change in y that rotation causes is ignored.
		Point min = localToGlobal(tmpMin);
		Point max = localToGlobal(tmpMax);
		return max.getX() - min.getX();
	}

	/** The object's width as drawn or laid out (scaled texture, text, control or box size). */
	public float getBoundsWidth() {
		return rs.lib.gl.control.DisplayUtil.instance.getWidth(this);
	}

	/** The object's height as drawn or laid out. */
	public float getBoundsHeight() {
		return rs.lib.gl.control.DisplayUtil.instance.getHeight(this);
	}

	/** The width with the object's scale applied, as {@link #getBoundsWidth()}. */
	public float getScaledWidth() {
		return getBoundsWidth();
	}

	/** The point in global space converted to this object's space, in a new point. */
	public final Point toLocal(Point global) {
		return globalToLocal(global, new Point());
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	/** The display controller of the object's stage (scale, styles); null off stage. */
	public rs.lib.mp.stage.controller.DisplayController getDisplayController() {
		Stage stage = getStage();
		return stage == null ? null : stage.getDisplayController();
	}
}
