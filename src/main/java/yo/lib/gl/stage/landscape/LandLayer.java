/*
 * A landscape part that keeps the land's size, horizon, offsets, scale and layer for its display
 * object. doInit sizes it from the manifest's first view, scaled by the view scale. Offset and
 * scale changes reach the display object when one exists, and doAttach applies the stored values
 * once it does. Size, horizon, sky range and layer changes each end in updateLayout.
 */
package yo.lib.gl.stage.landscape;

import lib.core.FloatRange;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;

public class LandLayer extends LandscapePart {

	protected float scale = 1;
	private int offsetX;
	private int offsetY;
	protected int zOrder;
	protected int width = -1;
	protected int height = -1;
	private int horizonLevel = -1;
	private int landY;

	public LandLayer(String name) {
		super(name);
	}
	
	public final int getHeight() {
		return this.height;
	}
	
	public float getScale() {
		return this.scale;
	}

	/** The land's top, its horizon line (y in the layer). */
	public final int getTop() {
		// Without a horizon level (-1) the top falls back to the full height, e.g. height 600 with
		// no horizon gives 600.
		return this.horizonLevel == -1 ? this.height : this.horizonLevel;
	}

	public final int getWidth() {
		return this.width;
	}
	
	public int getOffsetY() {
	    return offsetY;
    }
	
	public final void setSkyLevelRange(FloatRange value) {
		updateLayout();
	}
	
	public final void setHorizonLevel(int value) {
		this.horizonLevel = value;
		updateLayout();
	}
	
	public void setOffsetX(int value) {
		this.offsetX = value;
		if (this.displayObject != null) this.displayObject.setX(value);
	}
	
	public void setOffsetY(int value) {
		this.offsetY = value;
		if (this.displayObject != null) this.displayObject.setY(value);
		
	}

	public void setScale(float value) {
		// Identical values are skipped, so repeated calls don't touch the display object.
		if (this.scale == value) return;
		
		this.scale = value;
		if (this.displayObject != null) {
			this.displayObject.setScaleX(value);
			this.displayObject.setScaleY(value); 
		}
		
	}

	@Override
	protected void doAttach() {
		super.doAttach();
		// Values set before attach were only stored, since displayObject was null then; they are
		// applied here.
		DisplayObject dob = this.displayObject;
		dob.setX(this.offsetX);
		dob.setY(this.offsetY);
		dob.setScaleX(this.scale);
		dob.setScaleY(this.scale);

	}

	@Override
	protected void doInit() {
		super.doInit();
		float k = getViewScale();
		LandscapeProperties info = getLandscape().landscapeInfo.getManifest().getFirstView();
		// Example: a 2000x1000 first view with k 0.5 gives a 1000x500 layer, and a horizon level
		// of 800 becomes 400.
		this.setSize((int)(info.getWidth() * k), (int)(info.getHeight() * k));
		
		// A missing horizon level of -1 stays -1; any other level is scaled by k.
		this.setHorizonLevel(info.getHorizonLevel() == -1 ? -1 : (int)(info.getHorizonLevel() * k));
		if (info.getSkyLevelRange() != null) {
			this.setSkyLevelRange(new FloatRange(info.getSkyLevelRange().getMin() * k, info.getSkyLevelRange().getMax() * k));
		}
	}
	
	/**
	 * Does nothing here; setSize, setHorizonLevel, setSkyLevelRange and setLayer all call it after
	 * a change.
	 */
	public void updateLayout() {
		
	}
	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		updateLayout();
	}

	public Point scaledPoint(float k) {
		return this.getView().getPanOffset(k);
	}

	public void setLayer(int value) {
		if (this.zOrder == value) return;
		this.zOrder = value;
		updateLayout();
	}

	/** The pan height the view reported for the land at its last layout. */
	public int getLandY() {
		return this.landY;
	}

	public void setLandY(int value) {
		this.landY = value;
	}

	/** The land's bottom (y in the layer). */
	public int getBottom() {
		return this.height;
	}

	/** The land's x in its parent. */
	public int getOffsetX() {
		return this.offsetX;
	}
}
