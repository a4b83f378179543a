/*
 * Row with a button naming the weather provider that opens the provider's link. The constructor
 * builds and styles the button once. Each attach sets its atlas and subscribes the press handler,
 * and detach unsubscribes it, so the handler is live only while attached. refresh sets the label,
 * the icon and whether the button is enabled.
 */
package app.weather.details.rows;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.model.part.WeatherLink;

import app.render.gl.TextureDisplayObject;
import app.render.gl.Engine;
import engine.core.App;
import app.render.util.web.UrlOpener;
import app.session.ThreadSession;
import rs.lib.gl.view.ButtonView;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

public class ProviderItem extends DetailItem {
	private ButtonView button;
	private TextureDisplayObject antennaIcon;

	public ProviderItem () {
		Engine engine = Engine.getInstance();
		float density = engine.getScreen().getDensity();

		button = new ButtonView();
		button.name = "yo-transparent-button";
		button.init();
		// The button takes its taps; its release is cancelled for the switcher under it.
		button.setTouchChildren(true);
		button.eventConsumed = true;

		button.setAlignment(ButtonView.ALIGN_RIGHT);

		button.setAlphaName("alpha");
		button.setColorName("color");
		float padding = density * 1f;
		button.setPaddingTop(padding);
		button.setPaddingBottom(padding);

		button.setOffsetX(padding);
		button.setOffsetY(padding);
		button.setMinY(0);
		button.setMinX(0);
		// Gives the row a minimum touch height of 50 density units.
		button.minHeight = density * 50;
	}

	/**
	 * The antenna texture is created on first use and reused on later refreshes.
	 */
	private TextureDisplayObject getAntennaIcon() {
		if (antennaIcon == null) {
			antennaIcon = ThreadSession.current().stage.create("antenna");
			antennaIcon.setCachedFrame(1);
		}
		return antennaIcon;
	}

	@Override
	public void createContent () {
		button.atlas = host.valueParent;
		// The add here is matched by the remove in releaseContent; without it a detached row would
		// still answer presses.
		button.pressedSignal.add(linkHandler);
	}

	@Override
	public void releaseContent () {
		button.pressedSignal.remove(linkHandler);
	}

	@Override
	public DisplayObject getDisplayObject() {
		return button;
	}

	@Override
	public void refresh () {
		String providerId = host.getMomentModel().weather.providerId;
		WeatherLink link = host.getMomentModel().weather.link;
		String url = link != null ? link.getUrl() : null;
		// The button is enabled only when the weather has a link with a URL.
		button.setEnabled(url != null);

		// Falls back to the translated "Unknown" when there is no provider id or no short name for
		// it.
		String detail = providerId != null ? WeatherManager.getShortProviderName(providerId) : null;
		if (detail == null) {
			detail = LocaleManager.translate("Unknown");
		}

		button.getOrCreateLabel().setText(detail);

		TextureDisplayObject icon = getAntennaIcon();
		button.setIcon(icon);
		button.validate();
	}

	/**
	 * Reads the link again at press time, so it opens the current URL. Returns early if the host
	 * is no longer alive or the link is gone, and posts the open call to the main thread.
	 */
	private EventListener<Event> linkHandler = event -> {
		if (!host.isAlive()) {
			return;
		}
		WeatherLink link = host.getMomentModel().weather.link;
		if (link == null) {
			return;
		}
		final String url = link.getUrl();

		App.getInstance().mainThread.post(() -> {
			UrlOpener.open(url);
			return null;
		});
	};
}
