/*
 * Draws a colored background quad with a label over it that acts as the pointer. When aligned
 * right, the label sits just above the top edge. When aligned left, the label is mirrored
 * vertically and sits below the bottom edge. setAlign and setPosition store their value and then
 * relayout, but layout only does work once a width is set and the bubble is on a stage.
 */
package rs.lib.gl.view;

import app.render.gl.ColorQuad;
import app.render.gl.TextureDisplayObject;
import rs.lib.gl.control.SizeableImage;

public class Bubble extends SizeableImage {
	
	private int align;
	/**
	 * NaN centers the label; any other value is clamped in layout to the range from half the label
	 * width to the bubble width minus half the label width.
	 */
	private float preferredPosition;
	private TextureDisplayObject label;
	private ColorQuad background;

	public Bubble (TextureDisplayObject label) {
		this.preferredPosition = Float.NaN;
		this.align = Tooltip.alignRight;
		
		this.background = new ColorQuad();
		this.addChild(this.background);
		this.label = label;
		this.addChild(label);
	}
	
	@Override
	public void setColor (int color) {
		this.background.setColor(color);
		// The label takes the same color through its transform, so the pointer matches the
		// background.
		this.label.applyColorToTransform(color);
	}

	
	public void setAlign (int value) {
		if (this.align == value) {
			return;
		}
		this.align = value;
		this.layout();
	}
	
	@Override
	protected void layout () {
		if (Float.isNaN(this.width)) {
			return;
		}
		if (this.getStageRef() == null) return;
		if (this.align == Tooltip.alignRight) {
			this.label.setScaleY(1);
			this.label.setY((int) -this.label.getScaledHeight());
		}
		else if (this.align == Tooltip.alignLeft) {
			this.label.setScaleY(-1);
			this.label.setY((int) (this.height + this.label.getScaledHeight()));
		}
		else {
			throw new Error("Unexpected align=" + this.align);
		}
		float labelWidth = (float) this.label.getScaledWidth();
		// Example: width 100, label width 20 and preferred 95 give min(95, 90) = 90, then max(90,
		// 10) = 90, so label x is 90. With NaN, label x is 100 / 2 - 20 / 2 = 40.
		float labelPos = Float.isNaN(this.preferredPosition) ? (this.width / 2 - labelWidth / 2) : (float) Math.max(Math.min(this.preferredPosition, this.width - labelWidth / 2), labelWidth / 2);
		this.label.setX((int) labelPos);
		this.background.setFrameSize(this.width, this.height);
	}
	
	public TextureDisplayObject getLabel () {
		return this.label;
	}
	
	public void setPosition (float position) {
		this.preferredPosition = position;
		this.layout();
	}
}
