/*
 * Water tower part that shows the current location's name as a two-line label on its body.
 * doAttach creates the label and lays it out. A full stage update rebuilds the layout, while a
 * light-only update just recolours the body, label and snow. Layout fixes a base scale from the
 * font size, splits the name into at most two lines and shrinks the scale as the widest line
 * grows. It then centres the text on a fixed point of the tower.
 */
package app.holiday;

import app.core.time.StageChanges;
import n.a.text.glyph.TextField;
import java.util.ArrayList;
import java.util.List;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.display.font.FontStyle;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.horselight.HorseLightPart;

public class WaterTower extends LandscapePart {
	private TextField labelNode;
	private DisplayObject bodyNode;
	private DisplayObject snowNode;
    private float[] transform = VectorUtils.Companion.create();

    public WaterTower () {
        super("waterTower");

        HorseLightPart lightPart = new HorseLightPart("garland");
        lightPart.transformDeltaX(1200);
        lightPart.setLightMode(4);
        lightPart.lightOffsetY = 0.5f;
        this.addChild(lightPart);
    }
    
    private void updateLabel () {
        String text = this.stageModel.getLocation().getInfo().getName();
        // A missing location name gives an empty label.
        if (text == null) text = "";

        this.labelNode.setText(text);
        float format = this.labelNode.style.getFontSize();
        float w = this.getViewScale();
        // Scales the text to 12 view units regardless of font size. Example: font size 24 at view
        // scale 1 gives 0.5.
        float scale = 12.0f * w / format;
        this.labelNode.setText(text);
        this.labelNode.setScaleX(scale);
        this.labelNode.setScaleY(scale);
        int width = (int)(this.labelNode.getTextWidth() * scale);

        // Split the title into two lines at a space, a dash or, when too wide, in the middle
        List<String> parts = new ArrayList<String>();
        int i = text.indexOf(" ");
        // Splitting only happens at the first space, which is dropped. "New York City" becomes
        // "New" and "York City".
        if (i != -1) {
            parts.add(text.substring(0, i));
            i += 1;
            parts.add(text.substring(i));
        } else {
            i = text.indexOf("-");
            if (i != -1) {
                // A dash stays at the end of the first line: "Saint-Malo" becomes "Saint-" and
                // "Malo".
                i += 1;
                parts.add(text.substring(0, i));
                parts.add(text.substring(i));
            } else {
                // With no space or dash, the name is halved by character count when the product
                // width times scale exceeds 62 view units. Otherwise it stays on one line.
                if (width * scale > 62 * w) {
                    i = (int)(text.length() / 2.0f);
                    parts.add(text.substring(0, i));
                    parts.add(text.substring(i));
                } else {
                    parts.add(text);
                }
            }
        }

        i = 0;
        width = 0;
        text = "";
        // Joins the lines with newlines and records the widest scaled line in width.
        for (String part : parts) {
            if (i != 0) text += "\n";
            i = 1;
            this.labelNode.setText(part);
            float partWidth = this.labelNode.getTextWidth();
            partWidth *= scale;
            if (partWidth > width) width = (int)partWidth;
            text += part;
        }

        // The point size starts at 14 and steps down as the widest line grows. Example: 55 at view
        // scale 1 passes 36 and 50 but not 60, so va is 10 and the scale is multiplied by 10/14.
        float va = 14f;
        if (width > 36 * w) va = 12f;
        if (width > 50 * w) va = 10f;
        if (width > 60 * w) va = 8f;
        else if (width > 120 * w) va = 4f;

        scale = scale * va / 14;
        this.labelNode.setScaleX(scale);
        this.labelNode.setScaleY(scale);
        float x = 40 * this.getViewScale();
        float y = 43 * this.getViewScale();
        this.labelNode.setText(text);
        // Subtracting half the scaled text size centres the label on the point (40, 43) times view
        // scale.
        this.labelNode.setX(x - this.labelNode.getTextWidth() * scale / 2f);
        this.labelNode.setY(y - this.labelNode.getTextHeight() * scale / 2f);

        // The label gets its colour here because layout also recolours.
        this.updateSnow();
    }
    
    private void updateSnow () {
        this.stageModel.fillColor(this.transform, 1200);
        this.bodyNode.setColorTransform(this.transform);

        this.stageModel.fillColor(this.transform, 1200);
        float[] lcct = this.labelNode.getColorTransform();
        // The label colour is reset to 0 and then combined with the stage's light transform, so
        // the text darkens with the tower.
        VectorUtils.setColor(lcct, 0);
        VectorUtils.concat(lcct, this.transform);

        this.labelNode.applyColorTransform();
        this.labelNode.setAlpha(0.4f);

        DisplayObject dob = this.snowNode;
        if (dob != null) {
			this.stageModel.fillColorForType(this.transform, 1200, "snow");
            dob.setColorTransform(this.transform);

        }
    }

    @Override
    protected void onUpdate (StageChanges uiUpdate) {
        // A full update relays out the label, which also recolours. A light-only update just
        // recolours.
        if (uiUpdate.all) {
            this.updateLabel();
        } else if (uiUpdate.light) {
            this.updateSnow();
        }
    }

    @Override
    protected void doAttach () {
        this.bodyNode = this.getContainer().findDob("body");
        this.snowNode = this.getContainer().findDob("snow");
        
        FontStyle stage = this.getYostage().getTextStyle();
        // A new label is created on every attach, using the stage's text style.
        this.labelNode = new TextField(stage);
        this.labelNode.name = "label";
        this.labelNode.setColor(0);
        this.labelNode.setLayer(1);
        this.getContainer().addChild(this.labelNode);
        this.updateLabel();
    }

    @Override
    protected void doDetach () {
        DisplayObjectContainer container = this.getContainer();
        // Detaches the label added in doAttach.
        container.removeChild(this.labelNode);
    }

}
