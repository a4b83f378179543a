/*
 * Draws a weather icon from a shared texture atlas and defines the integer indices that the icon
 * picker returns. A moment's weather is turned into an index, applyIcon shows the matching sky
 * texture and, for rain, snow or thunderstorm, an extra cloud layer on top. The precipitation
 * probability then dims both layers when rain is unlikely. Both layers are created lazily and then
 * reused by swapping textures, and the control's size follows the sky texture.
 */
package app.weather.skyicon;

import app.session.ThreadSession;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import rs.lib.gl.view.RsControl;

import yo.lib.model.weather.model.MomentWeather;

public class WeatherIconView extends RsControl {
    public static final int unsupported;
	public static final int clearDay;
    public static final int fairDay;
    public static final int partlyCloudyDay;
    public static final int mostlyCloudyDay;
    public static final int clearNight;
    public static final int fairNight;
    public static final int partlyCloudyNight;
    public static final int mostlyCloudyNight;
    public static final int cloudy;
    public static final int lightRain;
    public static final int rain;
    public static final int heavyRain;
    public static final int lightSnow;
    public static final int snow;
    public static final int heavySnow;
    public static final int thunderstorm;
    public static final int dust;
    public static final int fog;
    public static final int haze;
    public static final int smoke;
    public static final int thickMist;
    public static final int precipitationCloud;
    public static final int thunderCloud;
	public static final int lock;
	public static final int bounds2;

	/**
	 * Returns 5 for any rain index, 4 for any snow index and 0 for everything else.
	 */
	public static int precipitationLevel(int i) {
		if (isRain(i)) {
			return 5;
		}
		if (isSnow(i)) {
			return 4;
		}
		return 0;
	}

	public static boolean isPrecipitation(int i) {
		return isRain(i) || isSnow(i);
	}

	public static boolean isRain(int i) {
		return i == rain || i == lightRain || i == heavyRain;
	}

	public static boolean isSnow(int i) {
		return i == snow || i == lightSnow || i == heavySnow;
	}

    /**
     * This initializer must stay above the static block: static initializers run in text order, so
     * placing it below would reset the counter to 0 after the indices were assigned.
     */
    private static int nextIconIndex = 0;

	static {
		// Indices are handed out in this order starting at 0, so clearDay is 0, thunderstorm 15,
		// unsupported 16, precipitationCloud 22 and bounds2 25, giving 26 in all. The iconImages
		// array must therefore hold a texture at every one of these positions.
		clearDay = nextIconIndex++;
		fairDay = nextIconIndex++;
		partlyCloudyDay = nextIconIndex++;
		mostlyCloudyDay = nextIconIndex++;
		clearNight = nextIconIndex++;
		fairNight = nextIconIndex++;
		partlyCloudyNight = nextIconIndex++;
		mostlyCloudyNight = nextIconIndex++;
		cloudy = nextIconIndex++;
		lightRain = nextIconIndex++;
		rain = nextIconIndex++;
		heavyRain = nextIconIndex++;
		lightSnow = nextIconIndex++;
		snow = nextIconIndex++;
		heavySnow = nextIconIndex++;
		thunderstorm = nextIconIndex++;
        unsupported = nextIconIndex++;
        dust = nextIconIndex++;
        fog = nextIconIndex++;
        haze = nextIconIndex++;
        smoke = nextIconIndex++;
        thickMist = nextIconIndex++;
        precipitationCloud = nextIconIndex++;
        thunderCloud = nextIconIndex++;
		lock = nextIconIndex++;
		bounds2 = nextIconIndex++;

		String[] strArr = new String[nextIconIndex];
		strArr[clearDay] = "clear";
		strArr[fairDay] = "fair";
		strArr[partlyCloudyDay] = "partlyCloudy";
		strArr[mostlyCloudyDay] = "mostlyCloudy";
		strArr[clearNight] = "clear_night";
		strArr[fairNight] = "fair_night";
		strArr[partlyCloudyNight] = "partlyCloudy_night";
		strArr[mostlyCloudyNight] = "mostlyCloudy_night";
		strArr[cloudy] = "cloudy";
		strArr[lightRain] = "lightRain";
		strArr[rain] = "rain";
		strArr[heavyRain] = "heavyRain";
		strArr[lightSnow] = "lightSnow";
		strArr[snow] = "snow";
		strArr[heavySnow] = "heavySnow";
		strArr[thunderstorm] = "thunderstorm";
        strArr[unsupported] = "unsupported";
        strArr[dust] = "dust";
        strArr[fog] = "fog";
        strArr[haze] = "haze";
        strArr[smoke] = "smoke";
        strArr[thickMist] = "thickMist";
        strArr[precipitationCloud] = "precipitationCloud";
        strArr[thunderCloud] = "thunderCloud";
		strArr[lock] = "lock";
		strArr[bounds2] = "bounds";

	}

    /**
     * Texture atlas indexed by the constants above; applyIcon reads the sky icon and the
     * precipitationCloud or thunderCloud entries from it.
     */
    private TextureRegion[] iconImages;

    public WeatherIconView(TextureRegion[] iconImages) {
        this.iconImages = iconImages;
    }

	/**
	 * Last index actually drawn; -1 means nothing has been drawn yet.
	 */
	public int iconIndex = -1;
	private TextureDisplayObject skyLayer = null;
	private TextureDisplayObject precipitationLayer = null;
	private float precipitationProbability = Float.NaN;

	/**
	 * Visibility is set before the early return, so hiding for unsupported or -1 leaves the last
	 * index and layers in place. A later call with that same index simply shows them again without
	 * rebuilding.
	 */
	private void applyIcon(int iconIndex) {
        boolean visible = true;
        if (iconIndex == unsupported || iconIndex == -1) visible = false;

        setVisible3(visible);
        if (!visible) return;

        if (this.iconIndex == iconIndex) {
            return;
        }
		this.iconIndex = iconIndex;
		TextureRegion image = this.iconImages[iconIndex];
		if (this.skyLayer == null) {
			this.skyLayer = new TextureDisplayObject(image);
			this.skyLayer.setCachedFrame(1);
			addChild(this.skyLayer);
		} else {
			this.skyLayer.setTexture(image);
		}
		// Resets dimming for the new icon; for non-precipitation icons the alpha stays 1 until the
		// probability next changes.
		this.skyLayer.setAlpha(1.0f);
		if (WeatherIconView.isPrecipitation(iconIndex) || iconIndex == thunderstorm) {
			if (this.precipitationLayer == null) {
                // The layer is first built with the precipitation cloud and then retextured below,
                // so one layer serves both rain/snow and thunderstorm.
                TextureRegion image2 = this.iconImages[precipitationCloud];
                this.precipitationLayer = new TextureDisplayObject(image2);
				this.precipitationLayer.setCachedFrame(1);
				addChild(this.precipitationLayer);
			}
            int cloudIndex = precipitationCloud;
            if(iconIndex == thunderstorm)  cloudIndex = thunderCloud;

            TextureRegion region = this.iconImages[cloudIndex];
            this.precipitationLayer.setTexture(region);

            this.precipitationLayer.setVisible3(true);
			updateFocusListener();
		} else if (this.precipitationLayer != null) {
			this.precipitationLayer.setVisible3(false);
		}

		// Sizes the control to the sky texture only; the precipitation layer does not affect the
		// target size.
		setTarget(this.skyLayer.getScaledWidth(), this.skyLayer.getScaledHeight());
	}

	/**
	 * Alpha is 1 when the probability is unknown (NaN) or above 0.5, and 0.6 otherwise. For
	 * example, 0.3 gives 0.6, and exactly 0.5 also gives 0.6 because the test is strict.
	 */
	private void updateFocusListener() {
		float alpha = (Float.isNaN(this.precipitationProbability) || ((double) this.precipitationProbability) > 0.5d) ? 1.0f : 0.6f;
		if (this.skyLayer != null) {
			this.skyLayer.setAlpha(alpha);
		}
		if (this.precipitationLayer != null) {
			this.precipitationLayer.setAlpha(alpha);
		}
	}

	/**
	 * momentWeather must be non-null, since its sky is read after the icon is applied. When
	 * precipitation is absent, the probability becomes NaN, which restores full opacity.
	 */
	public void update(MomentWeather momentWeather, boolean night) {
		int iconIndex = ThreadSession.current().getScheduler().getIconIndex(momentWeather, night);
		applyIcon(iconIndex);
		setPrecipitationProbability(momentWeather.sky.precipitation.have() ? momentWeather.sky.precipitation.probability : Float.NaN);
    }

	public void setWeather(MomentWeather momentWeather, boolean night) {
		update(momentWeather, night);
	}

	public void setPrecipitationProbability(float precipitationProbability) {
		// NaN never equals itself, so setting NaN always recomputes the alpha, while repeating a
		// real value is skipped.
		if (this.precipitationProbability == precipitationProbability) {
			return;
		}
		this.precipitationProbability = precipitationProbability;
		updateFocusListener();
	}

	public float getPrecipitationProbability() {
		return this.precipitationProbability;
	}

}
