/*
 * Styles the host's controls. The constructor first registers one handler per control class, some
 * of them under a style name. It then loads textures from the current session's stage atlas and
 * sets six font styles, each sized from the UI scale and the device type. Each handler casts the
 * control it receives and attaches highlighters, nine-slice or three-part layouts, texture
 * objects, fonts and sizes to it. All handlers share the scale and the frames built once in the
 * constructor, and each one makes fresh skin objects for every control. Most button handlers call
 * applyDefaults first and then override single values, so that call must come before their own
 * setters.
 */
package yo.host.control;

import rs.lib.mp.Debug;

import app.host.FpsDebugView;
import app.stage.social.SocialLinkPanel;
import app.forecast.ui.HeaderLayout;
import app.forecast.ui.HeaderLocationButton;
import app.forecast.ui.LandscapePanel;
import app.forecast.ui.LocationHeaderItem;
import app.forecast.ui.PreviewFrame;
import app.forecast.ui.TimeBarSwitchController;
import app.session.ThreadSession;
import app.scene.indicator.MomentTextView;
import app.scene.indicator.TemperatureIndicator;
import app.scene.indicator.TimeIndicatorView;
import app.weather.strip.DayStrip;
import app.forecast.panel.DayTile;
import app.forecast.panel.DayTileLayers;
import app.forecast.panel.EmptyDayTile;
import app.forecast.panel.ForecastPanel;
import app.moment.view.MomentSwitcher;
import app.weather.details.rows.WeatherDetailsPanel;
import weather.inspector.parts.MomentInspector;
import app.temperature.TemperatureLayer;
import app.temperature.TimeBar;
import app.temperature.TimeBarCursor;
import app.weather.skyicon.WeatherStatePanel;
import engine.core.Config;
import engine.core.Log2;
import app.render.gl.ColorQuad;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import n.a.text.glyph.TextField;
import rs.lib.gl.control.NineSliceLayout;
import rs.lib.gl.control.ThreePartLayout;
import rs.lib.gl.sprite.NineSliceTextures;
import rs.lib.gl.texture.SizedSkin;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.view.Bubble;
import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.HandlerRegistry;
import rs.lib.gl.view.Highlighter;
import rs.lib.gl.view.RsControl;
import rs.lib.gl.view.StateWrapper;
import rs.lib.gl.view.Tooltip;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.stage.controller.DisplayController;
import yo.wallpaper.view.WallpaperBackground;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the UI scale and the textures and frames built in the constructor. Handlers read them when
 * they run, so every handler depends on the constructor having finished filling these fields.
 */
public final class HostButtonsSkin extends HandlerRegistry {
    /**
     * The single shared Companion, created in the static block, through which other code reads the
     * static colors and alpha below.
     */
    public static final Companion companion;
    /**
     * Feeds the text, subtitle and hint fonts; the title, alternate and large fonts name their
     * families directly in the constructor.
     */
    private static String fontFamily;
    /**
     * Used as an alpha, not as a size: createTextFormat and createTextStyle pass it to setAlpha,
     * and Companion.getFontScale hands it out to ForecastInit.
     */
    private static float fontScale;
    /**
     * defaultColor and textColor start with the same value. Companion.getTextColor returns
     * defaultColor, while the two text quad factories read textColor, so changing only one makes
     * them differ.
     */
    private static int defaultColor;
    private static int textColor;
    /**
     * Returned by Companion.getLightColor and used as the text color of WeatherDetailsPanel in
     * ChipInit and ChipSkinInit.
     */
    private static int lightColor;
    /**
     * Multiplier for every pixel size here; it starts at 1 and is replaced by the UI manager's
     * scale before any size is computed.
     */
    private float scale = 1.f;
    /**
     * Cursor textures are fetched once from the atlas; TimelineInit wraps them in new
     * TextureDisplayObjects for each time bar it styles.
     */
    private final TextureRegion cursorSkin;
    private final TextureRegion cursorGlowSkin;
    private final TextureRegion cursorShadowSkin;
    /**
     * Nine-slice frame over "round-rect", shared by most button and panel skins; every use wraps
     * it in its own new NineSliceLayout.
     */
    private final NineSliceTextures roundRectFrame;
    /**
     * Used by LiveButtonInit for both its up and disabled displays, each in a separate
     * ThreePartLayout.
     */
    private final SizedSkin liveButtonSkin;
    private final SizedSkin timeStripeSkin;
    /**
     * The two tab frames form the front and back layers of a DayTile in SwitchInit.
     */
    private final NineSliceTextures roundTabFrame;
    private final NineSliceTextures roundTabInvertedFrame;

    static {
        companion = new Companion();
        fontFamily = "sans-serif";
        fontScale = 0.55f;
        defaultColor = 8224125;
        textColor = 8224125;
        lightColor = 16777215;
    }

    /**
     * uiManager must not be null, because the Kotlin check throws before scale is read. Scale is
     * stored first because every texture inset and font size below multiplies by it.
     */
    public HostButtonsSkin(DisplayController uiManager) {
        Intrinsics.checkParameterIsNotNull(uiManager, "uiManager");
        scale = uiManager.getScale();

        // The $default bridge with mask 4 leaves the third argument, the style name, at its
        // default. BaseInit therefore serves ButtonView without a name, and the lines after it
        // register ButtonView handlers under names such as "game-button".
        HandlerRegistry.addHandler$default(this, new BaseInit(), ButtonView.class, null, 4, null);
        // TimeInit inherits BaseInit's steps and only swaps the font afterwards.
        HandlerRegistry.addHandler$default(this, new TimeInit(), FpsDebugView.class, null, 4, null);
        addHandler(new GameButtonInit(), ButtonView.class, "game-button");
        addHandler(new AlarmPromptInit(), ButtonView.class, "alarm-prompt-button");
        addHandler(new LiveButtonInit(), ButtonView.class, "yo-live-button");
        addHandler(new TransparentButtonInit(), ButtonView.class, "yo-transparent-button");
        addHandler(new TvButtonInit(), ButtonView.class, "tv-button");


        // From here on each control class gets one unnamed handler, except the two "background"
        // variants for WeatherDetailsPanel and MomentInspector. IndicatorInit is created twice, so
        // each of its two classes has its own instance.
        HandlerRegistry.addHandler$default(this, new TooltipInit(), Tooltip.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new LabelInit(), StateWrapper.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new TextInit(), HeaderLocationButton.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new PanelInit(), HeaderLayout.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new EmptyInit(), MomentTextView.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new ProgressInit(), TimeIndicatorView.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new CaptionInit(), MomentSwitcher.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new ItemInit(), TemperatureIndicator.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new ChipInit(), WeatherDetailsPanel.class, null, 4, null);
        addHandler(new ChipSkinInit(), WeatherDetailsPanel.class, "background");
        HandlerRegistry.addHandler$default(this, new ButtonFocusInit(), MomentInspector.class, null, 4, null);
        addHandler(new ButtonFocusSkinInit(), MomentInspector.class, "background");
        HandlerRegistry.addHandler$default(this, new BreadcrumbInit(), DayStrip.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new IconInit(), PreviewFrame.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new ArrowInit(), SocialLinkPanel.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new TimelineInit(), TimeBar.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new ForecastInit(), ForecastPanel.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new SwitchInit(), DayTile.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new SwitchLabelInit(), EmptyDayTile.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new ViewInit(), StateWrapper.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new CounterInit(), WeatherStatePanel.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new IndicatorInit(), TimeBarSwitchController.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new IndicatorInit(), WallpaperBackground.class, null, 4, null);
        HandlerRegistry.addHandler$default(this, new FrameInit(), LocationHeaderItem.class, null, 4, null);

        // Textures come from the stage atlas of the current thread's session, so the constructor
        // must run on a thread whose session provides that atlas.
        TextureAtlas atlas = ThreadSession.current().stage;
        float f = scale;
        // The live button's SizedSkin takes 15 × scale and 2 × scale with the default mode; at
        // scale 2 that gives 30 and 4.
        liveButtonSkin = new SizedSkin(atlas.getTexture("live-button-up"), f * 15, f * 2, SizedSkin.DEFAULT_MODE);
        TextureRegion texture = atlas.getTexture("round-rect");
        // Frame insets scale with the UI: at scale 2 the round-rect rectangle is (24, 24, 8, 10),
        // unrounded.
        roundRectFrame = new NineSliceTextures(texture, new Rectangle(12 * f, 12 * f, f * 4, f * 5));
        TextureRegion texture2 = atlas.getTexture("round-tab");
        // Tab insets are floored to whole pixels. At scale 1.75, 6 × 1.75 = 10.5 becomes 10 and 16
        // × 1.75 = 28 stays 28, giving the rectangle (10, 10, 28, 10).
        float f2 = (float) Math.floor((double) (scale * 6));
        float f3 = (float) Math.floor((double) (scale * 6));
        float f4 = (float) Math.floor((double) (scale * 16));
        float f5 = (float) Math.floor((double) (scale * 6));
        Rectangle displayObject2 = new Rectangle(f2, f3, f4, f5);

        roundTabFrame = new NineSliceTextures(texture2, displayObject2);
        TextureRegion texture3 = atlas.getTexture("round-tab-inverted");
        float f6 = (float) Math.floor((double) (scale * 6));
        float f7 = (float) Math.floor((double) (scale * 6));
        float f8 = (float) Math.floor((double) (scale * 16));
        float f9 = (float) Math.floor((double) (scale * 6));

        // The inverted tab gets the same floored rectangle values as roundTabFrame, built again
        // from scale.
        roundTabInvertedFrame = new NineSliceTextures(texture3, new Rectangle(f6, f7, f8, f9));
        // The time stripe skin takes 14 × scale and 5 × scale, not floored.
        timeStripeSkin = new SizedSkin(atlas.getTexture("time-stripe-round"), f * 14, f * 5);
        cursorSkin = atlas.getTexture("cursor");
        cursorShadowSkin = atlas.getTexture("cursor-shadow");
        atlas.getTexture("cursor-dot");
        cursorGlowSkin = atlas.getTexture("cursor-glow");
        // Fonts are set last. Each size comes from a compute method that picks a base size by
        // device type and rounds base × scale to an int.
        setTextFont(new FontStyle(fontFamily, computeTextSize()));
        setSubtitleFont(new FontStyle(fontFamily, computeSubtitleSize()));
        setAlternateFont(new FontStyle("sans-serif-light", computeAlternateSize()));
        setTitleFont(new FontStyle("sans-serif", computeTitleSize()));
        setHintFont(new FontStyle(fontFamily, computeHintSize()));
        setLargeFont(new FontStyle("sans-serif-light", computeLargeSize()));
    }

    private final DisplayObject createDarkBackgroundSkin() {
        Highlighter darkBackgroundSkin = new Highlighter(new ColorQuad());
        darkBackgroundSkin.name = "skin";
        darkBackgroundSkin.setAlphaStyleName("darkBackgroundAlpha");
        darkBackgroundSkin.setColorStyleName("darkBackgroundColor");
        darkBackgroundSkin.setSelectedAlphaStyle("backgroundAlpha");
        darkBackgroundSkin.setSelectedColorStyle("backgroundColor");
        return darkBackgroundSkin;
    }

    private final Highlighter createDarkSkin() {
        Highlighter darkSkin = new Highlighter();
        darkSkin.setAlphaStyleName("darkBackgroundAlpha");
        darkSkin.setColorStyleName("darkBackgroundColor");
        darkSkin.setNormalAlpha(0.0f);
        darkSkin.setSelectedAlphaStyle("darkBackgroundAlpha");
        darkSkin.setSelectedColorStyle("darkBackgroundColor");
        return darkSkin;
    }

    private final Highlighter createFocusSkin() {
        Highlighter focusSkin = new Highlighter(new ColorQuad());
        focusSkin.name = "skin";
        focusSkin.setNormalAlpha(1.0f);
        focusSkin.setColorStyleName("focusColor");
        focusSkin.setSelectedAlpha(1.0f);
        return focusSkin;
    }

    private final DisplayObject createBackgroundSkin() {
        Highlighter backgroundSkin = new Highlighter(new NineSliceLayout(roundRectFrame));
        backgroundSkin.setAlphaStyleName("backgroundAlpha");
        backgroundSkin.setColorStyleName("backgroundColor");
        backgroundSkin.setSelectedAlphaStyle("darkBackgroundAlpha");
        backgroundSkin.setSelectedColorStyle("darkBackgroundColor");
        return backgroundSkin;
    }

    private final ColorQuad createTextFormat() {
        ColorQuad textFormat = new ColorQuad();
        textFormat.setColor(textColor);
        textFormat.setAlpha(fontScale);
        return textFormat;
    }

    private final DisplayObjectContainer createTextStyle() {
        ColorQuad tempTextFormat = new ColorQuad();

        tempTextFormat.setColor(textColor);
        tempTextFormat.setAlpha(fontScale);

        return tempTextFormat;
    }

    /**
     * Phone is tested before desktop, and any other device gets 32. At scale 1.5 this gives 24 on
     * a phone, 39 on a desktop and 48 otherwise.
     */
    private final int computeTitleSize() {
        int res;
        if (Config.phone) {
            res = Math.round(scale * 16);
        } else
        if (Config.desktop) {
            res = Math.round(scale * 26);
        } else {
            res = Math.round(scale * 32);
        }
        return res;
    }

    private final int computeSubtitleSize() {
        // Only tablet or desktop get base 21; any other device gets 18. At scale 2 that is 42 or
        // 36.
        return (!Config.tablet && !Config.desktop) ? Math.round(scale * 18) : Math.round(scale * 21);
    }

    private final int computeTextSize() {
        // Math.round rounds halves up: at scale 1.5, a phone gets 22.5 rounded to 23, and other
        // devices get 25.5 rounded to 26.
        return Config.phone ? Math.round(scale * 15) : Math.round(scale * 17);
    }

    private final int computeHintSize() {
        // At scale 2 the hint size is 24 on a phone and 36 elsewhere.
        return Config.phone ? Math.round(scale * 12) : Math.round(scale * 18);
    }

    private final int computeLargeSize() {
        // At scale 2 the large size is 86 on a phone and 100 elsewhere.
        return Config.phone ? Math.round(scale * 43) : Math.round(scale * 50);
    }

    private final int computeAlternateSize() {
        // Desktop is tested first (35), then non-phone (42), then phone (29). At scale 2 that is
        // 70, 84 or 58.
        return Config.desktop ? Math.round(scale * 35) : !Config.phone ? Math.round(scale * 42) : Math.round(scale * 29);
    }

    /**
     * Base layout for plain buttons. Handlers that call this first and then set their own values
     * override it, so the call must come before their setters. At scale 2 the minimum size is
     * 66×66, with 8 px vertical padding and 16 px offsets.
     */
    private final void applyDefaults(ButtonView button) {
        button.setPaddingTop(scale * 4);
        button.setPaddingBottom(scale * 4);
        button.setOffsetX(scale * 8);
        button.setOffsetY(scale * 8);
        button.setIconSpacing(scale * 6);
        button.setMinX(scale * 33);
        button.setMinY(scale * 33);
        // The hitWidth/hitHeight hit area, 44 × scale, is larger than the 33 × scale minimum, so small
        // buttons stay easy to tap.
        button.hitWidth = scale * 44;
        button.hitHeight = scale * 44;
        // The body text style goes into atlas; TimeInit sets it again after this call to use the
        // subtitle style instead.
        button.atlas = getTextFont();
        // These style names are set for every defaulted button; GameButtonInit sets both back to
        // null afterwards.
        button.setAlphaName("alpha");
        button.setColorName("color");
    }

    // Gives access to the shared skin colors and alpha.
    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns defaultColor rather than textColor, which hold the same value as set in the
         * static block.
         */
        public final int getTextColor() {
            return defaultColor;
        }

        public final float getFontScale() {
            return fontScale;
        }

        public final int getLightColor() {
            return lightColor;
        }
    }


    /**
     * Disposal releases nothing here; the textures and frames stay referenced by the final fields.
     */
    @Override
    protected void onDisposed() {

    }

    /**
     * Style for "game-button": the default layout with a taller hit height, a label at full alpha,
     * and a round-rect skin in a fixed color at 0.8 alpha that drops to 0.6 when selected.
     */
    private final class GameButtonInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ButtonView button = (ButtonView) control;
            applyDefaults(button);
            // Replaces the 44 × scale hit height from applyDefaults; at scale 2 it becomes 120.
            button.hitHeight = 60 * scale;
            // Undoes the "alpha" and "color" names that applyDefaults set just above.
            button.setAlphaName((String) null);
            button.setColorName((String) null);
            TextField label = new TextField(getTextFont());
            // 16777215 equals 0xFFFFFF, the same value LiveButtonInit passes to setTintColor.
            label.setColor(16777215);
            label.setAlpha(1.0F);
            button.setLabel(label);
            Highlighter upSkin = new Highlighter(new NineSliceLayout(roundRectFrame));
            upSkin.name = "skin";
            upSkin.setNormalAlpha(0.8F);
            upSkin.setNormalColor(1130351);
            upSkin.setSelectedColor(1130351);
            upSkin.setSelectedAlpha(0.6F);
            button.setUpSkin(upSkin);
        }
    }

    /**
     * Default ButtonView style, left non-final because TimeInit extends it. The up skin uses the
     * background style names normally and the dark background names when selected, the same
     * pairing as createBackgroundSkin, but this skin is also named "skin".
     */
    private class BaseInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ButtonView button = (ButtonView) control;
            applyDefaults(button);
            Highlighter upSkin = new Highlighter(new NineSliceLayout(roundRectFrame));
            upSkin.name = "skin";
            upSkin.setAlphaStyleName("backgroundAlpha");
            upSkin.setColorStyleName("backgroundColor");
            upSkin.setSelectedAlphaStyle("darkBackgroundAlpha");
            upSkin.setSelectedColorStyle("darkBackgroundColor");
            button.setUpSkin(upSkin);
        }
    }

    /**
     * Same as BaseInit except that the button's atlas ends up holding the subtitle style.
     */
    private final class TimeInit extends BaseInit {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            // Must come before the atlas assignment, because applyDefaults inside super sets atlas
            // to getTextFont(), which would undo the swap.
            super.handle(control);
            ((ButtonView)control).atlas = getSubtitleFont();
        }
    }

    /**
     * Style for "yo-live-button". Unlike the other ButtonView styles it skips applyDefaults and
     * sets every layout value itself, and most sizes are cut to whole pixels by int casts.
     */
    private final class LiveButtonInit extends HandlerRegistry.Handler
    {
        @Override
        public void handle(RsControl control)
        {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ButtonView button = (ButtonView) control;
            button.rtlMirroring = true;

            TextureAtlas atlas = ThreadSession.current().stage;
            // The up and disabled skins each get their own ThreePartLayout over the shared
            // liveButtonSkin, and each is mirrored separately for right-to-left.
            ThreePartLayout upDisplay = new ThreePartLayout(liveButtonSkin);
            // Mirror the skin for right-to-left layouts
            if (LocaleManager.rtl) upDisplay.setScaleX(-1);
            Highlighter upSkin = new Highlighter(upDisplay);
            upSkin.name = "skin";
            upSkin.setAlphaStyleName("backgroundAlpha");
            upSkin.setColorStyleName("backgroundColor");
            upSkin.setSelectedAlphaStyle("darkBackgroundAlpha");
            upSkin.setSelectedColorStyle("darkBackgroundColor");
            button.setAlphaName("alpha");
            button.setColorName("color");
            // This overwrites the "skin" name set a few lines above, so the up skin ends up named
            // "liveButton upSkin".
            upSkin.name = "liveButton upSkin";
            button.setUpSkin(upSkin);

            ThreePartLayout downDisplay = new ThreePartLayout(liveButtonSkin);
            if (LocaleManager.rtl)  downDisplay.setScaleX(-1);

            // The disabled skin uses focusColor at full alpha in both normal and selected states.
            Highlighter downSkin = new Highlighter(downDisplay);
            downSkin.name = "skin";
            downSkin.setNormalAlpha(1);
            downSkin.setColorStyleName("focusColor");
            downSkin.setSelectedAlpha(1);

            button.setDisabledSkin(downSkin);
            button.setFocusable(true);

            // The int cast drops fractions: at scale 1.5 the spacing is 18, and the phone
            // left-to-right offset 5 × 1.5 = 7.5 becomes 7.
            button.setIconSpacing((int) (12 * scale));

            // Phones get no vertical padding and smaller offsets, with 8 × scale for right-to-left
            // against 5 × scale for left-to-right. Other devices use 10 × scale padding and 20 ×
            // scale offsets in both directions.
            if (Config.phone) {
                button.setPaddingTop(0 * scale);
                button.setPaddingBottom(0 * scale);
                button.setOffsetX((int) (LocaleManager.rtl ? 8 * scale : 5 * scale));
                button.setOffsetY((int) (8 * scale));
            } else {
                button.setPaddingTop((int) (10 * scale));
                button.setPaddingBottom((int) (10 * scale));
                button.setOffsetX((int)(LocaleManager.rtl ? 20 * scale : 20 * scale));
                button.setOffsetY((int)(20 * scale));
            }
            button.setLabel(new TextField(getTextFont()));
            button.setMinX((int)(70 * scale));
            button.setMinY((int)(35 * scale));
            // The hit area is set directly, without applyDefaults: 30 × scale wide and 75 × scale
            // high, so 60×150 at scale 2.
            button.hitWidth = (30 * scale);
            button.hitHeight = (75 * scale);

            // The rewind icon's pivot moves with the direction. Right-to-left flips the icon and
            // moves the pivot 12 × scale right; left-to-right moves it 5 × scale left.
            TextureDisplayObject rewind = new TextureDisplayObject(atlas.getTexture("live-rewind"), false, 2, null);

            button.setIcon(rewind);
            if (LocaleManager.rtl) {
                rewind.setScaleX(-1.0f);
                rewind.setPivotX(rewind.getPivotX() + 12 * scale);
            }
            else{
                rewind.setPivotX(rewind.getPivotX() - 5 * scale);
            }

            // Tint and right alignment are set last, after the label and icon are attached.
            button.setTintColor(0xFFFFFF);
            button.setAlignment(ButtonView.ALIGN_RIGHT);
        }
    }

    /**
     * Style for "alarm-prompt-button": applyDefaults, then 8 × scale offsets and padding on every
     * side, doubling the default 4 × scale vertical padding. The round-rect skin has a fixed color
     * at 0.4 alpha, rising to 0.8 when selected.
     */
    private final class AlarmPromptInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ButtonView button = (ButtonView) control;
            applyDefaults(button);
            float leftRightPadding = 8 * scale;
            float topBottomPadding = 8 * scale;
            button.setOffsetX(leftRightPadding);
            button.setOffsetY(leftRightPadding);
            button.setPaddingTop(topBottomPadding);
            button.setPaddingBottom(topBottomPadding);
            Highlighter upSkin = new Highlighter(new NineSliceLayout(roundRectFrame));
            upSkin.name = "skin";
            upSkin.setNormalAlpha(0.4f);
            upSkin.setNormalColor(2236962);
            upSkin.setSelectedAlpha(0.8f);
            upSkin.setSelectedColor(2236962);
            button.setUpSkin(upSkin);
        }
    }

    /**
     * Style for "yo-transparent-button": the up skin from createDarkSkin has normal alpha 0, so
     * only its selected dark style shows, and the disabled skin is the opaque focus color.
     */
    private final class TransparentButtonInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ButtonView button = (ButtonView) control;
            applyDefaults(button);
            button.setUpSkin(createDarkSkin());
            button.setDisabledSkin(createFocusSkin());
        }
    }

    /**
     * Style for "tv-button": 4 × scale padding and offsets, a 53 × scale minimum size and focus
     * support. The hit area stays at the 44 × scale from applyDefaults, and atlas is set again to
     * the same body text style.
     */
    private final class TvButtonInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ButtonView button = (ButtonView) control;
            applyDefaults(button);
            float k = scale;
            button.setPaddingTop(4 * k);
            button.setPaddingBottom(4 * k);
            button.setOffsetX(4 * k);
            button.setOffsetY(4 * k);
            button.setMinX(53 * k);
            button.setMinY(53 * k);
            button.atlas = getTextFont();
            button.setUpSkin(createBackgroundSkin());
            button.setDisabledSkin(createFocusSkin());
            button.setFocusable(true);
        }
    }

    /**
     * The tooltip pointer is centered by placing its pivot at half its scaled width, so a 20 px
     * pointer gets pivot 10. The bubble then uses the body text style and a fixed color.
     */
    private final class TooltipInit extends HandlerRegistry.Handler {

        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            Tooltip tooltip = (Tooltip) control;
            TextureRegion pointerRegion = ThreadSession.current().stage.getTexture("tooltip-pointer");
            TextureDisplayObject pointer = new TextureDisplayObject(pointerRegion, false, 2, null);
            pointer.setPivotX(pointer.getScaledWidth() / 2.0f);

            tooltip.setBubble(new Bubble(pointer));

            tooltip.setStage(getTextFont());
            tooltip.setBubbleColor(6791472);
        }
    }

    /**
     * StateWrapper up state shows a text-colored quad at fontScale alpha, and the down state shows
     * the opaque focus skin.
     */
    private final class LabelInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            StateWrapper container = (StateWrapper) control;
            container.setUpChild(createTextFormat());
            container.setDownChild(createFocusSkin());
        }
    }

    /**
     * HeaderLocationButton is handled as a StateWrapper whose up child is the dark skin with
     * normal alpha 0.
     */
    private final class TextInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ((StateWrapper) control).setUpChild(createDarkSkin());
        }
    }

    /**
     * LocationHeaderItem gets the same style names as applyDefaults gives buttons, BaseInit's up
     * skin pairing, and the focus skin as its disabled skin.
     */
    private final class FrameInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            LocationHeaderItem container = (LocationHeaderItem) control;
            container.setAlphaColorName("alpha");
            container.setColorName("color");
            Highlighter upSkin = new Highlighter(new NineSliceLayout(roundRectFrame));
            upSkin.name = "skin";
            upSkin.setAlphaStyleName("backgroundAlpha");
            upSkin.setColorStyleName("backgroundColor");
            upSkin.setSelectedAlphaStyle("darkBackgroundAlpha");
            upSkin.setSelectedColorStyle("darkBackgroundColor");
            container.setUpSkin(upSkin);
            container.setDisabledSkin(createFocusSkin());
        }
    }

    /**
     * scrollOffset is 0 at any scale. The content is the dark quad that shows the regular
     * background styles when selected, and background receives the body text style.
     */
    private final class PanelInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            HeaderLayout panel = (HeaderLayout) control;
            panel.scrollOffset = 0 * scale;
            panel.setContent(createDarkBackgroundSkin());
            panel.background = getTextFont();
        }
    }

    /**
     * Only checks the argument; MomentTextView gets no styling from this skin.
     */
    private final class EmptyInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
        }
    }

    /**
     * The indicator gets the round-rect background skin, and its display is set to null.
     */
    private final class ProgressInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            TimeIndicatorView container = (TimeIndicatorView) control;
            container.setBackground(createBackgroundSkin());
            container.setDisplay((DisplayObjectContainer) null);
        }
    }

    /**
     * StateWrapper up child becomes a round-rect background skin.
     */
    private final class ViewInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ((StateWrapper) control).setUpChild(createBackgroundSkin());
        }
    }

    /**
     * Both tile textures come from the session's stage atlas when the strip is styled, not from
     * the constructor's fields.
     */
    private final class BreadcrumbInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            DayStrip strip = (DayStrip) control;
            TextureAtlas weatherAtlas = ThreadSession.current().stage;
            strip.setSelectedTile(weatherAtlas.getTexture("android-crumb-selected"));
            strip.setTileSource(weatherAtlas.getTexture("android-crumb"));
        }
    }

    /**
     * Background and foreground sprites are built from atlas textures each time a PreviewFrame is
     * styled.
     */
    private final class IconInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            PreviewFrame panel = (PreviewFrame) control;
            TextureAtlas weatherAtlas = ThreadSession.current().stage;
            panel.backgroundSprite = new TextureDisplayObject(weatherAtlas.getTexture("ic_circle_container_24dp"), false, 2, null);
            panel.foregroundSprite = new TextureDisplayObject(weatherAtlas.getTexture("ic_refresh_white_24dp"), false, 2, null);
        }
    }

    /**
     * The panel's renderer receives the subtitle style.
     */
    private final class ArrowInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ((SocialLinkPanel) control).renderer = getSubtitleFont();
        }
    }

    /**
     * Sets up the time bar: three segment skins, device-dependent sizes, the ticks stripe, the
     * cursor pieces, and the lower temperature bar with its font.
     */
    private final class TimelineInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            TimeBar timeBar = (TimeBar) control;
            // The day segment's layout has three corners replaced before it is wrapped, while the
            // sunset segment uses an unchanged layout. Neither sets selected style names.
            NineSliceLayout dayIcon = new NineSliceLayout(roundRectFrame);
            dayIcon.replaceTopLeft();
            dayIcon.replaceTopRight();
            dayIcon.replaceBottomLeft();
            Highlighter midBar = new Highlighter(dayIcon);
            midBar.name = "skin";
            midBar.setAlphaStyleName("backgroundAlpha");
            midBar.setColorStyleName("backgroundColor");
            timeBar.setDayIcon(midBar);
            Highlighter sunsetIcon = new Highlighter(new NineSliceLayout(roundRectFrame));
            sunsetIcon.name = "skin";
            sunsetIcon.setAlphaStyleName("backgroundAlpha");
            sunsetIcon.setColorStyleName("backgroundColor");
            timeBar.setSunsetIcon(sunsetIcon);
            // The night segment is a plain ColorQuad with the dark background styles.
            Highlighter backgroundSkin = new Highlighter(new ColorQuad());
            backgroundSkin.name = "skin";
            backgroundSkin.setAlphaStyleName("darkBackgroundAlpha");
            backgroundSkin.setColorStyleName("darkBackgroundColor");
            timeBar.setNightIcon(backgroundSkin);
            // Phone values are set first and then overwritten for other devices. At scale 1.5 a
            // phone gets height 96 and margin floor(37.5) = 37, other devices get 127 and 60, and
            // minimumRatio is 6 either way.
            float height = (float) Math.floor((double) (scale * 64));
            timeBar.margin = (float) Math.floor((double) (scale * 25));
            timeBar.minimumRatio = (float) Math.floor((double) (scale * 4));
            if (!Config.phone) {
                height = (float) Math.floor((double) (scale * 85));
                timeBar.margin = (float) Math.floor((double) (scale * 40));
                timeBar.minimumRatio = (float) Math.floor((double) (scale * 4));
            }
            timeBar.setHeight(height);
            // The stripe is named "timeStripe" and built from the shared timeStripeSkin.
            ThreePartLayout sunStripe = new ThreePartLayout(timeStripeSkin);
            sunStripe.name = "timeStripe";
            timeBar.getTicksBar().setStripe(sunStripe);
            // Ticks height is not floored: 24 × scale, or 15 × scale on phones, so 36 or 22.5 at
            // scale 1.5.
            float ticksHeight = scale * 24;
            if (Config.phone) {
                ticksHeight = 15 * scale;
            }
            timeBar.getTicksBar().setHeight(ticksHeight);
            // Each cursor piece is a new TextureDisplayObject. The image and the highlight are two
            // separate objects built from the same cursorSkin region.
            TimeBarCursor cursor = timeBar.getCursor();
            cursor.setImage(new TextureDisplayObject(cursorSkin, false, 2, null));
            cursor.invalidateContainer((DisplayObjectContainer) new TextureDisplayObject(cursorShadowSkin, false, 2, null));
            cursor.setHighlightContainer((DisplayObjectContainer) new TextureDisplayObject(cursorSkin, false, 2, null));
            cursor.setBorder(new TextureDisplayObject(cursorGlowSkin, false, 2, null));
            TemperatureLayer lowerBar = timeBar.getLowerBar();
            lowerBar.textFormat = getTextFont();
            // The lower bar is 24 × scale, or 21.5 × scale on phones (32.25 at scale 1.5), also
            // unfloored.
            float barHeight = 24 * scale;
            if (Config.phone) {
                barHeight = 21.5f * scale;
            }
            lowerBar.setHeight(barHeight);
            // Tick labels use the hint style, which is 12 × scale on phones and 18 × scale
            // elsewhere.
            timeBar.getTicksBar().textStyle = getHintFont();
        }
    }


    /**
     * Copies companion values into the panel: maxTileCount gets the int from getTextColor, and
     * tileHeight gets fontScale, 0.55.
     */
    private final class ForecastInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ForecastPanel panel = (ForecastPanel) control;
            panel.maxTileCount = HostButtonsSkin.companion.getTextColor();
            panel.tileHeight = HostButtonsSkin.companion.getFontScale();
        }
    }

    /**
     * DayTile gets a dark background and a two-layer skin. The front layer is on roundTabFrame
     * with background styles in both states, and the back layer is on roundTabInvertedFrame with
     * dark styles in both states.
     */
    private final class SwitchInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            DayTile tab = (DayTile) control;
            tab.setBackground(createDarkBackgroundSkin());
            Highlighter invertedSkin = new Highlighter(new NineSliceLayout(roundTabFrame));
            invertedSkin.name = "front";
            invertedSkin.setAlphaStyleName("backgroundAlpha");
            invertedSkin.setColorStyleName("backgroundColor");
            invertedSkin.setSelectedAlphaStyle("backgroundAlpha");
            invertedSkin.setSelectedColorStyle("backgroundColor");
            Highlighter std = new Highlighter(new NineSliceLayout(roundTabInvertedFrame));
            std.name = "back";
            std.setAlphaStyleName("darkBackgroundAlpha");
            std.setColorStyleName("darkBackgroundColor");
            std.setSelectedAlphaStyle("darkBackgroundAlpha");
            std.setSelectedColorStyle("darkBackgroundColor");
            DayTileLayers layers = new DayTileLayers(invertedSkin, std);
            layers.name = "skin";
            tab.setCustomLayer(layers);
            // The focused skin and focus tint are set only when Debug.debugMode is false; in debug
            // mode these setters are not called.
            if (!Debug.debugMode) {
                Highlighter invertedFocusedSkin = new Highlighter(new NineSliceLayout(roundTabFrame));
                invertedFocusedSkin.name = "frontFocusedSkin";
                invertedFocusedSkin.setNormalAlpha(1.0f);
                invertedFocusedSkin.setColorStyleName("focusColor");
                invertedFocusedSkin.setSelectedAlpha(1.0f);
                Highlighter focusedSkin = new Highlighter(new NineSliceLayout(roundTabInvertedFrame));
                focusedSkin.name = "backFocusedSkin";
                focusedSkin.setAlphaStyleName("darkBackgroundAlpha");
                focusedSkin.setColorStyleName("darkBackgroundColor");
                DayTileLayers focusedLayers = new DayTileLayers(invertedFocusedSkin, focusedSkin);
                focusedLayers.name = "skin";
                tab.setFocusedSkin(focusedLayers);
                // 16777215 equals 0xFFFFFF.
                tab.focusTint = 16777215;
            }
            // The dark palette takes the subtitle style and the light palette takes the body
            // style.
            tab.darkPalette = getSubtitleFont();
            tab.lightPalette = getTextFont();
        }
    }

    /**
     * EmptyDayTile gets the same dark background as DayTile plus a text-colored quad at fontScale
     * alpha from createTextStyle.
     */
    private final class SwitchLabelInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            EmptyDayTile tab = (EmptyDayTile) control;
            tab.setBackground(createDarkBackgroundSkin());
            tab.backgroundLayer = createTextStyle();
        }
    }

    /**
     * The weather state panel's background is a round-rect skin that switches to dark styles when
     * selected.
     */
    private final class CounterInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ((WeatherStatePanel) control).setBackground(createBackgroundSkin());
        }
    }

    /**
     * Registered for both TimeBarSwitchController and WallpaperBackground, it casts the control to
     * LandscapePanel and sets the round-rect background.
     */
    private final class IndicatorInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            ((LandscapePanel) control).setBackground(createBackgroundSkin());
        }
    }

    /**
     * The "background" variant for WeatherDetailsPanel: the same fonts and light text color as
     * ChipInit, plus a round-rect background with no selected styles.
     */
    private final class ChipSkinInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            WeatherDetailsPanel panel = (WeatherDetailsPanel) control;
            // The label and value text both use getSubtitleFont().
            panel.labelParent = getSubtitleFont();
            panel.valueParent = getSubtitleFont();
            // Tertiary text uses the large light style, and primary text uses the alternate light
            // style.
            panel.tertiaryParent = getLargeFont();
            panel.primaryParent = getAlternateFont();
            panel.textColor = companion.getLightColor();
            Highlighter bgSkin = new Highlighter(new NineSliceLayout(roundRectFrame));
            bgSkin.setAlphaStyleName("backgroundAlpha");
            bgSkin.setColorStyleName("backgroundColor");
            bgSkin.name = "skin";
            panel.backgroundSkin = bgSkin;
        }
    }

    /**
     * The unnamed WeatherDetailsPanel style sets only fonts and text color and leaves the
     * background skin unset.
     */
    private final class ChipInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            WeatherDetailsPanel panel = (WeatherDetailsPanel) control;
            panel.labelParent = getSubtitleFont();
            panel.valueParent = getSubtitleFont();
            panel.tertiaryParent = getLargeFont();
            panel.primaryParent = getAlternateFont();
            panel.textColor = companion.getLightColor();
        }
    }

    /**
     * The MomentSwitcher indicator uses background styles normally and dark styles when selected.
     */
    private final class CaptionInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            MomentSwitcher button = (MomentSwitcher) control;
            Highlighter indicator = new Highlighter(new NineSliceLayout(roundRectFrame));
            indicator.name = "skin";
            indicator.setAlphaStyleName("backgroundAlpha");
            indicator.setColorStyleName("backgroundColor");
            indicator.setSelectedAlphaStyle("darkBackgroundAlpha");
            indicator.setSelectedColorStyle("darkBackgroundColor");
            button.indicator = indicator;
        }
    }

    /**
     * Sizes the temperature indicator by device, gives it a hit area larger than that size, and
     * sets its font layer.
     */
    private final class ItemInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            TemperatureIndicator container = (TemperatureIndicator) control;
            // Non-phone sizes are 1.4 times the phone sizes. At scale 2, 280×90 becomes 392×126.
            // The hitWidth/hitHeight hit area then adds 40 × scale, giving 472×206.
            float width = 140 * scale;
            float height = 45 * scale;
            if (!Config.phone) {
                width = width * 1.4f;
                height = height * 1.4f;
            }
            container.setSize(width, height);
            // The hit area is computed from width and height after the 1.4 multiplier, so it
            // follows the final size.
            container.hitHeight = (40 * scale) + height;
            container.hitWidth = (40 * scale) + width;
            // The layer receives the large light style.
            container.layer = getLargeFont();
        }
    }

    /**
     * The "background" variant for MomentInspector: the same three fonts as ButtonFocusInit plus a
     * round-rect background with no selected styles. HostButtonsSkin.this.getTextFont() is the
     * same call as getTextFont().
     */
    private final class ButtonFocusSkinInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            MomentInspector panel = (MomentInspector) control;
            panel.textFont = HostButtonsSkin.this.getTextFont();
            panel.subtitleFont = getSubtitleFont();
            panel.largeFont = getLargeFont();
            Highlighter bgSkin = new Highlighter(new NineSliceLayout(roundRectFrame));
            bgSkin.setAlphaStyleName("backgroundAlpha");
            bgSkin.setColorStyleName("backgroundColor");
            bgSkin.name = "skin";
            panel.backgroundSkin = bgSkin;
        }
    }

    /**
     * The unnamed MomentInspector style sets only the body, subtitle and large fonts.
     */
    private final class ButtonFocusInit extends HandlerRegistry.Handler {
        @Override
        public void handle(RsControl control) {
            Intrinsics.checkParameterIsNotNull(control, "control");
            MomentInspector panel = (MomentInspector) control;
            panel.textFont = getTextFont();
            panel.subtitleFont = getSubtitleFont();
            panel.largeFont = getLargeFont();
        }
    }

    /** The body text style (setTextFont): buttons, tooltips, labels. */
    private rs.lib.mp.display.transition.Transition getTextFont() {
        // Each font getter returns a different inherited transition; the title font has no getter
        // in this class.
        return getExitTransition();
    }

    /** The subtitle style (setSubtitleFont): secondary text and link buttons. */
    private rs.lib.mp.display.transition.Transition getSubtitleFont() {
        return getPauseTransition();
    }

    /** The large light style (setLargeFont): temperatures. */
    private rs.lib.mp.display.transition.Transition getLargeFont() {
        return getResumeTransition();
    }

    /** The light alternate style (setAlternateFont): emphasised values such as the wind speed. */
    private rs.lib.mp.display.transition.Transition getAlternateFont() {
        return getEnterTransition();
    }

    /** The small hint style (setHintFont): the time bar's hour labels. */
    private rs.lib.mp.display.transition.Transition getHintFont() {
        return getShowTransition();
    }

    /** The skin runs no transitions of its own: controls read its fonts and skins when they initialize. */
    @Override
    public void play() {
    }
}
