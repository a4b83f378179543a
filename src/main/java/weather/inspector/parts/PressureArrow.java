/*
 * Shows atmospheric pressure as a text label with an arrow whose tilt and tint follow the pressure
 * trend. refresh reads the moment's weather and decides whether the row is visible, what the label
 * says and whether the arrow shows. It stores a color and an alpha factor in fields, and
 * layoutRoot combines those fields with the host's color and alpha. angleFor maps a trend to one
 * of three tilt steps in degrees, and colorFor picks a highlight color only for the strongest
 * trends.
 */
package weather.inspector.parts;

import engine.core.Log2;
import app.render.gl.TextureDisplayObject;
import app.render.gl.Engine;
import n.a.text.glyph.TextField;

import app.session.ThreadSession;
import app.scene.indicator.CompassView;
import app.weather.skyicon.ValueFormatter;

import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.layout.LayoutAlgorithm;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Pressure;

public class PressureArrow extends InfoItem {

    private LayoutContainer root;
    private TextField label;
    private CompassView arrow;
    /**
     * Both thresholds are compared with the absolute trend using strict greater-than, so a trend
     * exactly at a threshold falls into the lower step.
     */
    private static float lowTrend = 0.23333333f;
    private static float highTrend = 0.6666667f;
    private static float mediumAngle = 25;
    private static float highAngle = 70;
    private int color = 0xffffff;
    private float scale = 1.0f;

    // Arrow angle in degrees for the given pressure trend
    public static float angleFor(float trend) {
        // Trend 0.5 exceeds only lowTrend and gives 25, which is negated to -25 for a positive
        // trend and shifted to -115. Trend -1 gives 70, then -20. Trend 0.1 gives 0, then -90. A
        // NaN trend is logged and returned as NaN.
        if (Float.isNaN(trend)) {
            Log2.warn("PressureArrow, trend is Float.NaN, trend=" + trend);
            return Float.NaN;
        }
        float absTrend = Math.abs(trend);
        float angle = 0;
        if (absTrend > highTrend) {
            angle = highAngle;
        }
        else
        if (absTrend > lowTrend) {
            angle = mediumAngle;
        }
        if (trend > 0) angle = -angle;
        angle -= 90;
        return angle;
    }

    private void layoutRoot() {
        label.setColor(host.getColor3());
        label.setAlpha(host.getAlpha2());
        // The arrow alpha is the stored factor times the host alpha, so a strong trend with factor
        // 0.7 and host alpha 0.8 draws the arrow at 0.56.
        arrow.getImage().setColor(color);
        arrow.getImage().setAlpha(scale * host.getAlpha2());
    }

    @Override
    public void create() {
        if (root != null) return;
        float scale = Engine.getInstance().getDisplay().getScale();
        LayoutAlgorithm layout = new LayoutAlgorithm();
        layout.setSpacing(7.5f * scale);
        root = new LayoutContainer(layout);

        TextField label = new TextField(host.textFont);
        this.label = label;
        label.align = 0;
        label.setTextWidth(200 * scale);
        root.addChild(label);

        TextureDisplayObject arrowTexture = ThreadSession.current().stage.createTexture("arrow1");
        arrowTexture.setCachedFrame(1);
        CompassView arrow = new CompassView(arrowTexture);
        this.arrow = arrow;
        // This is the starting heading until refresh sets one from the trend.
        arrow.setHeading((float)(Math.PI / 6));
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
        ValueFormatter formatter = ThreadSession.current().loader;
        MomentWeather weather = host.getModel().weather;
        Pressure pressure = weather.pressure;
        String itemName = LocaleManager.translate("Pressure");
        boolean visible = weather.have;
        boolean arrowVisible = false;
        String labelText = null;
        // These are the defaults when no trend is shown; the branches below replace them.
        color = host.getColor3();
        scale = host.getAlpha2();
        if (visible) {
            String warning = pressure.error;
            if (warning != null) {
                // An error that the formatter treats as not provided hides the whole row; any
                // other error replaces the value text.
                if (formatter.isNotProvided(warning)) {
                    visible = false;
                }
                else {
                    labelText = formatter.formatValue(itemName, warning);
                }
            }
            else {
                labelText = itemName + " " + WeatherUtil.formatPressureValue(weather);
                // With a valid reading the arrow starts at full factor in the host color.
                scale = 1;
                float trend = pressure.trend;
                if (!Float.isNaN(trend)) {
                    int color = colorFor(trend);
                    // 0xffffffff from colorFor means no highlight, so only trends beyond highTrend
                    // switch to the 0xfc5052 color with factor 0.7.
                    if (color != 0xffffffff) {
                        this.color = color;
                        this.scale = 0.7f;
                    }
                    arrowVisible = true;
                    arrow.setHeading((float) Math.toRadians(angleFor(trend)));
                }
            }
        }
        root.setVisible3(visible);
        // Returning here leaves the label text and the arrow visibility as they were while the
        // container stays hidden.
        if (!visible) return;
        label.setText(labelText);
        root.requestUpdate();
        arrow.setVisible3(arrowVisible);
        layoutRoot();
    }

    private int colorFor(float trend) {
        int out = 0xffffffff;
        if (Math.abs(trend) > highTrend) {
            out = 0xfc5052;
        }
        return out;
    }
}
