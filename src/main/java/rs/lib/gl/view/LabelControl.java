package rs.lib.gl.view;

import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;
import rs.lib.gl.view.layout.LabelLayout;
import rs.lib.util.ObjectUtil;

/**
 * Label made of an optional texture content plus a text field, laid out by LabelLayout.
 */
public class LabelControl extends LayoutContainer {
	
	private TextField textModel;
	public TextField getTextModel () { return textModel; }

	public LabelControl(TextField model) {
		this(null, model);
	}

	public LabelControl(TextureDisplayObject content, TextField model) {
		super(new LabelLayout());

		LabelLayout l = (LabelLayout)layoutAlgorithm;
		// Alignment value 2 passed to LabelLayout as the default for every label.
		l.setAlign(2);
		if (content != null) {
			addChild(content);
		}
		addChild(model);
		textModel = model;
	}
	
	public void setText(String value) {
		// Unchanged text does not request a layout update.
		if (ObjectUtil.equal(textModel.getText(), value)) return;
		textModel.setText(value);
		requestUpdate();
	}
	
	public void setScale(float value) {
		((LabelLayout)layoutAlgorithm).setScale(value);
	}
	
	/** The text field. */
	public TextField getLabel() {
		return textModel;
	}

	/** The least height the label takes (applied as its min height when it lays out). */
	public float minHeight;

	@Override
	protected void onLayout() {
		if (minHeight > 0) setMinHeight(minHeight);
		super.onLayout();
	}

	/** The text field (getLabel). */
	public TextField getTextField() {
		return textModel;
	}

	/** Pressed by a touch too: the touch dispatcher marks the label while the finger is on it. */
	@Override
	public boolean isPressed() {
		return super.isPressed() || isMouseEnabled();
	}
}
