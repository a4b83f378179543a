/*
 * Turns a moment's weather into a sky icon in two steps: getSkyIconName reduces the sky model to
 * one of a fixed set of condition names, and getIconIndexByName maps that name, plus a day or
 * night flag, to an index constant of WeatherIconView. getIconIndex chains both. Both steps
 * tolerate missing data: no weather gives -1, and any condition they cannot classify gives
 * "unsupported" or its index.
 */
package app.weather.skyicon;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.WeatherSky;

import engine.core.Log2;

public class SkyIconPicker {
	public void reset() {
	}

	public int getIconIndex(MomentWeather momentWeather, boolean night) {
		return getIconIndexByName(getSkyIconName(momentWeather), night);
	}

	/**
	 * Only the four cloud-cover names have separate night icons; every other condition uses one
	 * index for day and night. Unknown names fall through to unsupported, the same as
	 * "unsupported" itself, while null alone yields -1.
	 */
	public int getIconIndexByName(String name, boolean night) {
		if (name == null) {
			return -1;
		}
		if ("clear".equals(name)) {
			return night ? WeatherIconView.clearNight : WeatherIconView.clearDay;
		} else if ("fair".equals(name)) {
			return night ? WeatherIconView.fairNight : WeatherIconView.fairDay;
		} else if ("partlyCloudy".equals(name)) {
			return night ? WeatherIconView.partlyCloudyNight : WeatherIconView.partlyCloudyDay;
		} else if ("mostlyCloudy".equals(name)) {
			return night ? WeatherIconView.mostlyCloudyNight : WeatherIconView.mostlyCloudyDay;
		} else if ("cloudy".equals(name)) {
			return WeatherIconView.cloudy;
		} else if ("mist".equals(name)) {
			return WeatherIconView.fog;
		} else if ("thickMist".equals(name)) {
			return WeatherIconView.thickMist;
		} else if ("thunderstorm".equals(name)) {
			return WeatherIconView.thunderstorm;
		} else if ("lightRain".equals(name)) {
			return WeatherIconView.lightRain;
		} else if ("rain".equals(name)) {
			return WeatherIconView.rain;
		} else if ("heavyRain".equals(name)) {
			return WeatherIconView.heavyRain;
		} else if ("lightSnow".equals(name)) {
			return WeatherIconView.lightSnow;
		} else if ("snow".equals(name)) {
			return WeatherIconView.snow;
		} else if ("heavySnow".equals(name)) {
			return WeatherIconView.heavySnow;
		} else if ("unsupported".equals(name)) {
			return WeatherIconView.unsupported;
		} else {
			return WeatherIconView.unsupported;
		}
	}

	/**
	 * Checks run in priority order, and the first match wins: thunderstorm, then rain or hail,
	 * then snow, then any mist type, then low visibility, then cloud cover. So a thunderstorm with
	 * heavy rain still returns "thunderstorm", and mist never shows while rain or snow is
	 * reported.
	 */
	public String getSkyIconName(MomentWeather momentModel) {
		if (momentModel == null || !momentModel.have) {
			return null;
		}
		WeatherSky weatherSky = momentModel.sky;
		String cloudTypeValue = weatherSky.clouds.getValue();
		String precipitationMode = weatherSky.precipitation.mode;
		String mistType = weatherSky.mist.type;
		if (weatherSky.thunderstorm.have()) {
			return "thunderstorm";
		}
		String precipitationIntensity = weatherSky.precipitation.intensity;
		// Hail is shown with the rain icons; "unknown" intensity counts as regular. For example,
		// mode "hail" with intensity "heavy" returns "heavyRain", which maps to
		// WeatherIconView.heavyRain.
		if ("rain".equals(precipitationMode) || "hail".equals(precipitationMode)) {
			if ("light".equals(precipitationIntensity)) {
				return "lightRain";
			}
			if ("regular".equals(precipitationIntensity) || "unknown".equals(precipitationIntensity)) {
				return "rain";
			}
			if ("heavy".equals(precipitationIntensity)) {
				return "heavyRain";
			}
			// A missing intensity is logged, while an unrecognised non-null intensity falls
			// through to "unsupported" without a log.
			if (precipitationIntensity == null) {
				Log2.error("SkyBitmapPicker, rain intensity missing");
			}
			return "unsupported";
		} else if ("snow".equals(precipitationMode)) {
			if ("light".equals(precipitationIntensity)) {
				return "lightSnow";
			}
			if ("regular".equals(precipitationIntensity) || "unknown".equals(precipitationIntensity)) {
				return "snow";
			}
			if ("heavy".equals(precipitationIntensity)) {
				return "heavySnow";
			}
			if (precipitationIntensity == null) {
				Log2.error("SkyBitmapPicker, rain intensity missing");
			}
			return "unsupported";
		} else if (mistType != null) {
			return "mist";
		} else {
			// A NaN distance means visibility is unknown and skips this test; a known distance
			// under 1000, e.g. 800, returns "thickMist" before clouds are examined.
			float visibilityRaw = momentModel.visibility.raw.getDistance();
			if (!Float.isNaN(visibilityRaw) && visibilityRaw < 1000.0f) {
				return "thickMist";
			}
			// Cloud cover is used only when no precipitation is reported; "overcast" is renamed to
			// "cloudy" to match the icon name.
			if (precipitationMode == null || "no".equals(precipitationMode)) {
				if ("clear".equals(cloudTypeValue)) {
					return "clear";
				} else if ("fair".equals(cloudTypeValue)) {
					return "fair";
				} else if ("partlyCloudy".equals(cloudTypeValue)) {
					return "partlyCloudy";
				} else if ("mostlyCloudy".equals(cloudTypeValue)) {
					return "mostlyCloudy";
				} else if ("overcast".equals(cloudTypeValue)) {
					return "cloudy";
				} else {
					return "unsupported";
				}
			}
			// Reached when the mode is set but is none of no, rain, hail or snow.
			Log2.severe("WeatherIconPicker, precipMode missing");
			return "unsupported";
		}
	}
}
