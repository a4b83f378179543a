/*
 * Shows the moment's temperature as one large-font text label, formatted by the weather utility
 * and tinted with the host's color and alpha.
 */
package weather.inspector.parts;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;

public class Temperature extends InfoItem {

    private TextField label;

    private void layoutLabel() {
        label.setColor(host.getColor3());
        label.setAlpha(host.getAlpha2());
    }

    @Override
    public void create() {
        // The label is created only once; later calls keep the existing one and do nothing else.
        if (label != null) return;
        label = new TextField(host.largeFont);
    }

    @Override
    public DisplayObject getView() {
        return label;
    }

    @Override
    public void relayout() {
      layoutLabel();
    }

    @Override
    public void refresh() {
        MomentWeather weather = host.getModel().weather;
        String labelText = WeatherUtil.formatTemperature(weather, false);
        label.setText(labelText);
        layoutLabel();
    }

    @Override
    public void dispose() {
    }
}
