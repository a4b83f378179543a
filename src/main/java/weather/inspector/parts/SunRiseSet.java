/*
 * Shows the day's sunrise and sunset times as two icon-and-text controls placed in one layout
 * container. create builds both controls once and sizes the spacing, icon scale and text width
 * from the display scale. refresh formats both times from the day model and then reapplies the
 * host's color and alpha to each control.
 */
package weather.inspector.parts;

import java.util.Locale;

import app.main.App;
import app.render.gl.TextureDisplayObject;
import app.render.gl.Engine;
import n.a.text.glyph.TextField;

import app.session.ThreadSession;

import rs.lib.gl.view.LabelControl;
import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.layout.LayoutAlgorithm;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

public class SunRiseSet extends InfoItem {

    private LayoutContainer root;
    private LabelControl sunriseIcon;
    private LabelControl sunsetIcon;

    private void layoutIcons() {
        int color = host.getColor3();
        float alpha = host.getAlpha2();
        sunriseIcon.setColor(color);
        sunriseIcon.setAlpha(alpha);
        sunsetIcon.setColor(color);
        sunsetIcon.setAlpha(alpha);
    }

    @Override
    public void create() {
        if (root != null) return;
        // At display scale 2 this gives spacing 20, icon scale 8 and a text width of 150 for each
        // label.
        float scale = Engine.getInstance().getDisplay().getScale();
        LayoutAlgorithm layout = new LayoutAlgorithm();
        layout.setSpacing(10 * scale);
        root = new LayoutContainer(layout);
        float iconScale = 4f * scale;
        float width = 75 * scale;

        TextField label = new TextField(host.textFont);
        label.align = 0;
        label.setTextWidth(width);
        TextureDisplayObject icon = ThreadSession.current().stage.createTexture("sunrise");
        LabelControl control = new LabelControl(icon, label);
        sunriseIcon = control;
        root.addChild(control);
        control.setScale(iconScale);
        // The control's layout algorithm, so its mode can be set.
        LayoutAlgorithm itemLayout = control.getLayout();
        // The same mode is set on the sunset control below, so both controls arrange their icon
        // and text alike.
        itemLayout.setMode(2);


        // The label, icon and control variables are reused for the second control; the first one
        // stays reachable through sunriseIcon.
        label = new TextField(host.textFont);
        label.align = 0;
        label.setTextWidth(width);
        icon = ThreadSession.current().stage.createTexture("sunset");
        control = new LabelControl(icon, label);
        sunsetIcon = control;
        root.addChild(control);
        control.setScale(iconScale);
        itemLayout = control.getLayout();
        itemLayout.setMode(2);
    }

    @Override
    public void dispose() {
    }

    @Override
    public DisplayObject getView() {
        return root;
    }

    @Override
    public void relayout() {
        layoutIcons();
    }

    @Override
    public void refresh() {
        long value = host.getModel().day.getSunRiseSetTime().getRiseTime();
        // A zero time counts as absent and is shown as the translated word Absent, lowercased for
        // the default locale.
        String text = value != 0L?
                App.getInstance().getFormatter().formatTime(value, false, true):
                LocaleManager.translate("Absent").toLowerCase(Locale.getDefault());
        sunriseIcon.setText(text);

        value = host.getModel().day.getSunRiseSetTime().getSetTime();
        text = value != 0L?
                App.getInstance().getFormatter().formatTime(value, false, true):
                LocaleManager.translate("Absent").toLowerCase(Locale.getDefault());
        sunsetIcon.setText(text);
        // The text lengths may change, so the container is laid out again before the colors are
        // reapplied.
        root.requestUpdate();
        layoutIcons();
    }
}
