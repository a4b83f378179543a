/*
 * Slider from 50 to 10000 that overrides the visibility distance of the host's weather. When added
 * to a stage it takes its first value from the moment model's weather, then listens to its own
 * changes and to options. Each change writes the distance into the weather's visibility and
 * reapplies it. Hiding the slider after an override clears the visibility and reapplies the
 * weather.
 */
package app.forecast.ui;

import rs.lib.gl.view.Slider;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import yo.host.Host;
import yo.host.settings.options.DeviceInfo;
import yo.lib.model.repository.Options;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.SmartVisibility;

public class VisibilitySlider extends Slider {
	private final StageScreen host;
	/** True while a distance set with this slider stands in for the weather's visibility. */
	private boolean overridden;

	public VisibilitySlider (StageScreen host) {
		this.host = host;
	}

	private EventListener optionsListener = (EventListener<Event>) (Event event) -> {
		// Posted through the thread guard; shows or hides the slider following the device setting.
		getThreadGuard().post(() -> {
			setVisible3(DeviceInfo.isVisibilitySliderVisible());
			return null;
		}); };

	@Override
	public void setVisible3 (boolean b) {
		super.setVisible3(b);
		// Restores the weather only when hiding after an override; the flag is cleared first so
		// later hides do nothing.
		if (b || !overridden) {
			return;
		}
		overridden = false;
		MomentWeather weather = Host.getInstance().weather;
		if (weather == null) return;
		SmartVisibility visibility = weather.visibility;
		if (visibility == null) return;
		visibility.clear();
		weather.invalidate();
		weather.apply();
	}

	private EventListener visibilityListener = (event) -> {
		float distance = getValue();
		MomentWeather weather = Host.getInstance().weather;
		if (weather == null) return;
		SmartVisibility visibility = weather.visibility;
		if (visibility == null) return;
		overridden = true;
		visibility.clear();
		// The maximum value 10000 sets unlimited visibility instead of a distance; 2500 is stored
		// as a raw distance of 2500.
		if (distance == 10000) {
			visibility.setUnlimited(true);
		} else {
			visibility.raw.setDistance(distance);
		}
		// Validates, invalidates and applies in that order so the new distance takes effect.
		visibility.validate();
		weather.invalidate();
		weather.apply();
	};

	@Override
	public void onStageAdded () {
		super.onStageAdded();
		setHeight(getStageRef().getUiManager().getDpiScale() * 10);
		setMinValue(50);
		setMaxValue(10000);
		setValue(host.getApp().getModel().getMomentModel().weather.visibility.resolveDistance());
		this.changedSignal.add(visibilityListener);
		// Labels show whole numbers; 1234.6 is shown as 1235.
		setFormatter(new ValueFormatter() {
			@Override
			public String format (float value) {
				return "" + Math.round(value);
			}
		});
		setPrefix(LocaleManager.translate("Visibility") + " ");
		Options.getRead().onChange.add(optionsListener);
		setVisible3(DeviceInfo.isVisibilitySliderVisible());
	}

	@Override
	public void onStageRemoved () {
		Options.getRead().onChange.remove(optionsListener);
		super.onStageRemoved();
	}
}
