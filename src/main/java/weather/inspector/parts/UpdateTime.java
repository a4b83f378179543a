/*
 * Shows when the weather was last updated, formatted in the moment's time zone, in a subtitle-font
 * label whose width follows the display scale. The item owns a one-second timer that is reset on
 * each refresh and on dispose.
 */
package weather.inspector.parts;

import app.render.gl.Engine;
import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.time.Timer;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherUtil;

public class UpdateTime extends  InfoItem {
    private TextField label;
    private Timer timer = new Timer(1000);

    private void layoutLabel() {
        label.setColor(host.getColor3());
        label.setAlpha(host.getAlpha2());
    }

    @Override
    public void create() {
        if (label != null) return;
        float scale = Engine.getInstance().getDisplay().getScale();
        label = new TextField(host.subtitleFont);
        // At display scale 1.5 the text width is 412.5.
        label.setTextWidth(275 * scale);
        label.align = 0;
    }

    @Override
    public void dispose() {
        timer.reset();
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
        timer.reset();
        MomentModel model = host.getModel();
        String text = WeatherUtil.formatUpdateTime(model.weather, model.moment.getTimeZone());
        label.setText(text);
        layoutLabel();
    }
}
