/*
 * Shows the moon phase as a translated caption with a percentage, next to an arrow set to a fixed
 * angle. create builds, once, a layout container holding the label and a compass view made from
 * the arrow1 texture. refresh rewrites the text and turns the arrow to one of two static angles,
 * chosen by whether the moon is growing. It then applies the host's color and alpha to the whole
 * container.
 */
package weather.inspector.parts;

import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;

import app.session.ThreadSession;
import app.scene.indicator.CompassView;

import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.layout.LayoutAlgorithm;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

public class MoonPhase extends InfoItem {

    private LayoutContainer root;
    private TextField label;
    private CompassView arrow;
    public static float waxingAngle = -155;
    /**
     * Both angles are public and static, so changing them affects every instance at its next
     * refresh.
     */
    public static float waningAngle = -25;

    private void layoutRoot() {
        root.setColor(host.getColor3());
        root.setAlpha(host.getAlpha2());
    }

    @Override
    public void create() {
        if (root != null) return;
        LayoutAlgorithm layout = new LayoutAlgorithm();
        layout.setMode(2);
        root = new LayoutContainer(layout);
        root.name = "moonPhase";

        TextField label = new TextField(host.textFont);
        this.label = label;
        label.align = 0;
        root.addChild(label);

        TextureDisplayObject arrowTexture = ThreadSession.current().stage.createTexture("arrow1");
        arrowTexture.setCachedFrame(1);
        CompassView arrow = new CompassView(arrowTexture);
        this.arrow = arrow;
        root.addChild(arrow);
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
        layoutRoot();
    }

    @Override
    public void refresh() {
        String text = LocaleManager.translate("Moon Phase");
        // The model phase is a fraction: 0.456 becomes 45.6 and rounds to 46, so the label reads
        // the translated caption followed by 46%.
        double percent = host.getModel().astro.sunMoonState.moonPhase * 100.0;
        String percentText = Math.round(percent) + "%";
        text += " " + percentText;
        label.setText(text);
        CompassView arrow = this.arrow;
        // the arrow angle is given in degrees, the heading in radians
        double angle = host.getModel().day.isMoonGrowing() ? waxingAngle : waningAngle;
        // With the waxing angle of -155 degrees this gives a heading of about -2.705 radians.
        arrow.setHeading((float)(Math.PI * angle/180));
        // The text has just changed, so the container is asked to lay out its children again
        // before the colors are reapplied.
        root.requestUpdate();
        layoutRoot();
    }
}
