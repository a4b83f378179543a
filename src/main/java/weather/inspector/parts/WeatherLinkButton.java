/*
 * Shows a button that names the weather provider with an antenna icon and, when pressed, opens the
 * provider's weather link through an Android view intent. The button is built in the constructor
 * rather than in create, so create and dispose only connect and disconnect the press listener and
 * set the font. refresh shows the button only for present, unexpired weather and enables it only
 * when a link URL exists.
 */
package weather.inspector.parts;

import android.content.Intent;
import android.net.Uri;

import app.main.App;
import engine.core.Log2;
import app.render.gl.TextureDisplayObject;
import app.render.gl.Engine;

import app.session.ThreadSession;

import rs.lib.gl.view.ButtonView;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;

import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.WeatherLink;

public class WeatherLinkButton extends InfoItem {

    private ButtonView button;
    private TextureDisplayObject antenna;
    /**
     * A press is ignored when the host disallows links or no link exists. The URL is read here and
     * used later inside the dispatcher task, where a null URL is only logged.
     */
    private EventListener<Event> onClick = (event) -> {
        if (!host.isLinkAllowed()) return;
        WeatherLink link = host.getModel().weather.link;
        if (link == null) return;
        String url = link.getUrl();
        App.getInstance().dispatcher.invokeLater(() -> {
            if (url == null) {
                Log2.warn("url missing");
                return null;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The view intent is started with the new-task flag through the application's current
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            App.getInstance().getActivity().startActivity(intent);
            return null;
        });
    };

    public WeatherLinkButton() {
        float scale = Engine.getInstance().getDisplay().getScale();
        button = new ButtonView();
        button.name = "yo-transparent-button";
        button.init();
        button.eventConsumed = true;
        button.setAlignment(ButtonView.ALIGN_RIGHT);
        button.setAlphaName("alpha");
        button.setColorName("color");
        button.setPaddingTop(scale);
        button.setPaddingBottom(scale);
        button.setOffsetX(scale);
        button.setOffsetY(scale);
        button.setMinY(0);
        button.setMinX(0);
        // The hit height is 50 scaled units, for example 100 at display scale 2.
        button.hitHeight = 50 * scale;
    }

    private TextureDisplayObject getAntenna() {
        // The antenna texture is created on first use and reused on every later refresh.
        if (antenna == null) {
            antenna = ThreadSession.current().stage.createTexture("antenna");
            antenna.setCachedFrame(1);
        }
        return antenna;
    }

    @Override
    public void create() {
        button.pressedSignal.add(onClick);
        button.atlas = host.subtitleFont;
    }

    @Override
    public void dispose() {
        button.pressedSignal.remove(onClick);
    }

    @Override
    public DisplayObject getView() {
        return button;
    }

    @Override
    public void refresh() {
        MomentWeather weather = host.getModel().weather;
        boolean visible = weather.have && !weather.isExpired();
        if (visible) {
            String providerId = weather.providerId;
            WeatherLink link = host.getModel().weather.link;
            String url = link != null ? link.getUrl() : null;
            button.setEnabled(url != null);
            String provider = WeatherManager.getShortProviderName(providerId);
            // A provider id without a short name shows the translated word Unknown.
            String title = provider != null ? provider : LocaleManager.translate("Unknown");
            button.getOrCreateLabel().setText(title);
            TextureDisplayObject icon = getAntenna();
            button.setIcon(icon);
            button.refresh();
        }
        // Visibility is set last; when the button is hidden, its label, icon and enabled state
        // keep their previous values.
        button.setVisible3(visible);
    }
}
