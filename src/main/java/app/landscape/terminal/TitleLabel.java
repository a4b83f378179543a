/*
 * Shows the location's name as text on the landscape. doAttach creates the text field and scales
 * it, then updateLabel sets the text and places it. onUpdate reruns updateLabel only on a full
 * update or a location change; a missing name shows as empty text.
 */
package app.landscape.terminal;

import app.core.time.StageChanges;
import n.a.text.glyph.TextField;
import rs.lib.mp.display.font.FontStyle;
import yo.lib.gl.stage.landscape.LandscapePart;

public class TitleLabel extends LandscapePart {
	private TextField label;
	
	private void updateLabel() {
		// The field exists only after doAttach, so earlier updates do nothing.
		if (this.label == null) return;
		String value = getStageModel().getLocation().getInfo().getName();
		if (value == null) {
			value = "";
		}
		float scale = getViewScale();
		this.label.setText(value);
		// Centres the text on 403 times the view scale: at scale 1, a text 100 wide at X scale 0.5
		// gets x = 403 - 25 = 378.
		this.label.setX(403 * scale - (this.label.getTextWidth() * this.label.getScaleX()) / 2);
		// The text's bottom edge sits at 70 times the view scale.
		this.label.setY(70 * scale - this.label.getTextHeight() * this.label.getScaleY());
		
		clearLabel();
	}
	
	private void clearLabel() {
	}

	@Override
	protected void onUpdate(StageChanges delta) {
		// Light-only changes call clearLabel and skip relaying out the text.
		if (!(delta.all || ((delta.delta != null) && (delta.delta.location != null)))) {
			if (delta.light) clearLabel();
			return;
		}
		updateLabel();
	}
	
	@Override
	protected void doAttach() {
		FontStyle stage = getYostage().getTextStyle();
		this.label = new TextField(stage);
		this.label.name = "label_mc";
		float stageScale = stage.getFontSize();
		// Dividing by the stage scale keeps the text at 18 units times getViewScale() in
		// landscape space, whatever the stage scale is.
		float scale = 18 * getViewScale() / stageScale;
		this.label.setLayer(1);
		this.label.setScaleX(scale);
		this.label.setScaleY(scale);
		getContainer().addChild(this.label);
		updateLabel();
	}

	@Override
	protected void doDispose() {
	}
}
