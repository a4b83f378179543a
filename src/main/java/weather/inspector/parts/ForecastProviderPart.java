/*
 * Shows which provider answered the last forecast request, as the label of a right-aligned
 * transparent button. The button is built and styled once in the constructor, create only hands it
 * the host's atlas, and refresh writes the provider label and refreshes the button.
 */
package weather.inspector.parts;

import engine.base.text.render.Renderer;

import rs.lib.gl.view.ButtonView;
import rs.lib.mp.pixi.DisplayObject;

import yo.lib.model.weather.WeatherUtil;

public class ForecastProviderPart extends InfoItem {
	private ButtonView linkButton;

	public ForecastProviderPart() {
		// Paddings, offsets and minimum height scale with the dpi factor; at scale 2 the button is
		// at least 100 tall.
		float g = Renderer.getInstance().getUiManager().getDpiScale();
		this.linkButton = new ButtonView();
		this.linkButton.name = "yo-transparent-button";
		this.linkButton.init();
		this.linkButton.eventConsumed = true;
		this.linkButton.setAlignment(ButtonView.ALIGN_RIGHT);
		this.linkButton.setAlphaName("alpha");
		this.linkButton.setColorName("color");
		this.linkButton.setPaddingTop(g);
		this.linkButton.setPaddingBottom(g);
		this.linkButton.setOffsetX(g);
		this.linkButton.setOffsetY(g);
		this.linkButton.setMinY(0.0F);
		this.linkButton.setMinX(0.0F);
		this.linkButton.minHeight = (50.0F * g);
	}

	@Override
	public void create() {
		this.linkButton.atlas = this.host.atlas;
	}

	@Override
	public void dispose() {
	}

	@Override
	public DisplayObject getView() {
		return this.linkButton;
	}

	@Override
	public void refresh() {
		String providerId = this.host.getMoment().location.weather.forecast.getLastResponseProviderId();
		// A missing provider id falls back to "default" so formatForecastProvider is never given
		// null.
		if (providerId == null) {
			providerId = "default";
		}
		String s = WeatherUtil.formatForecastProvider(providerId);
		this.linkButton.getOrCreateLabel().setText(s);
		this.linkButton.refresh();
	}
}
