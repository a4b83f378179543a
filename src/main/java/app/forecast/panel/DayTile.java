/*
 * Displays one forecast tile for a day. The title shows the formatted time. A horizontal row holds
 * the sky icon, the temperature and, in full mode, a tinted "lock" layer. Compact mode shows
 * "Today" and a date instead. Model changes set needsRefresh, and onLayout later consumes it by
 * filling content and then recolouring. Touches arrive through the child signal; on release, the
 * tile notifies the panel and, unless the gesture was cancelled, pushes its day into the panel's
 * day selection. Subscriptions follow whether the tile is both parented and visible, and
 * onInitialize must build the text fields, icon and frame before any layout uses them.
 */
package app.forecast.panel;

import android.view.MotionEvent;

import engine.core.Config;
import kit.core.color.ColorUtil;
import app.render.gl.AppMotionEvent;
import app.render.gl.ColorQuad;
import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;
import rs.lib.mp.event.DataEvent;
import base.core.units.UnitManager;

import app.session.ThreadSession;
import app.weather.skyicon.WeatherIconView;

import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.RsControl;
import rs.lib.gl.view.StateWrapper;
import rs.lib.gl.view.layout.LayoutAlgorithm;
import rs.lib.gl.view.layout.BoxLayout;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.display.theme.Palette;
import rs.lib.mp.display.font.FontHost;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.locale.TimeLocale;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.time.DateUtil;
import rs.lib.time.Moment;

import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.WeatherInterval;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.yodata.YoNumber;

public class DayTile extends StateWrapper {

	/**
	 * These hold the panel's own palette objects, not copies, so any edit made through them is
	 * seen by every tile and by the panel.
	 */
	public Palette lightPalette;
	public Palette darkPalette;
	public boolean isHighlighted;
	public boolean isDimmed;
	private MomentWeather weather;
	private TextField titleText;
	private TextField temperatureText;
	private WeatherIconView skyIcon;
	/**
	 * Only deltas marked all, or carrying weather, schedule a refresh; every other location change
	 * is ignored.
	 */
	private EventListener locationListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			DataEvent message = (DataEvent)event;
			LocationDelta delta = (LocationDelta)message.data;
			if (delta.all || delta.weather != null) {
				needsRefresh = true;
				requestUpdate();
			}

		}
	};
	/**
	 * Every touch is marked consumed before the panel check, so it stops here even when the panel
	 * is not accepting touches on its children.
	 */
	private EventListener touchListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			AppMotionEvent e = (AppMotionEvent)event;
			e.consumed = true;
			if (!panel.isTouchChildren()) {
				return;
			}
			if (e.isDown()) {
				startTouch(e);
				return;
			}
			if (e.isMove()) {
				handleTouchMove(e);
				return;
			}
			if (e.isUp()) {
				handleTouchEvent(e);
				return;
			}
		}
	};
	/**
	 * Any change signalled by the stage model only recolours the tile; the content is left alone.
	 */
	private EventListener timeListener = (EventListener<Event>) event -> updateColors();
	private DisplayObject conditionLayer;
	private ColorQuad dateBadge;
	/**
	 * The tile's day, used to format the title, to look up the forecast interval and to set the
	 * panel's day selection; it is nulled on dispose.
	 */
	private Moment momentTime;
	/**
	 * Dirty flag that onLayout consumes. It is set on init, on relevant model changes, when
	 * listening starts and by requestRefresh.
	 */
	private boolean needsRefresh = false;
	public boolean hasNoForecast = false;
	public boolean isCompact = false;
	/**
	 * True while locationListener and touchListener are registered.
	 */
	private boolean isListening = false;
	private BoxLayout titleFrame;
	private boolean isBadgeHidden = false;
	private DisplayObjectContainer fallbackImage;
	private Point touchPoint;
	/**
	 * A single instance reused by every computeTemperature call, so each call overwrites the
	 * previous value.
	 */
	private YoNumber interpolatedTemp = new YoNumber();
	private DisplayObject customLayer;
	private ForecastPanel panel;

	public DayTile(ForecastPanel panel) {
		// The content container uses the default style, with padding 5 and gap 2.
		super(new LayoutContainer(createDefaultStyle()));
		this.panel = panel;
		lightPalette = panel.lightPalette;
		darkPalette = panel.darkPalette;
		momentTime = new Moment();

		this.name = "dayTile";
		this.setTouchEnabled(true);
	}

	/**
	 * Passes the day of this tile to the panel's day selection, applies it and notifies the panel
	 *
	 */
	private void applyDayChange() {
		// A compact tile resets the selection instead of choosing its own day. Both branches apply
		// the selection before the panel gets onKeyDown.
		if (isCompact) {
			panel.getDaySelection().reset();
			panel.getDaySelection().apply();
		} else {
			panel.getDaySelection().setLocalDay(this.getMomentTime().getTime());
			panel.getDaySelection().apply();
		}
		panel.onKeyDown(this);
	}

	private static LayoutAlgorithm createDefaultStyle() {
		LayoutAlgorithm result = new LayoutAlgorithm();
		result.setPadding(5);
		result.setGap(2);
		return result;
	}

	private DisplayObject createBackgroundLayer() {
		DisplayObject result = new TextureDisplayObject(ThreadSession.current().stage.getTexture("lock"));
		// The colour transform starts from VectorUtils defaults and is tinted by 0.2.
		float[] cxform = VectorUtils.Companion.create();
		VectorUtils.tint(cxform, 0.2f);
		result.setColorTransform(cxform);
		return result;
	}

	private void updateColors() {
		if (getStageRef() == null) return;

		DisplayController c = getStageRef().getModel();
		// A focusTint of -1 means no override, so the style's focusColor is used.
		selectedColor = focusTint != -1 ? focusTint : c.getColor("focusColor");
		long time = momentTime.getTime();

		TextField o = titleText;
		int color = c.getInt("minorColor");
		int bkgrColor = c.getInt("backgroundColor");
		float alpha = c.getFloat("alpha");
		// On a weekend this rewrites the panel's shared lightPalette and sets the title colour to
		// 0xfedc8a; the temperature block below reads minorColor again, so the weekend colour
		// stays on the title only.
		if (panel.getModel().getInfo().isWeekend(time)) {
			ColorUtil.setColor(bkgrColor, panel.lightPalette);
			panel.lightPalette.clear();
			ColorUtil.setColor(color, panel.lightPalette);
			panel.lightPalette.setSaturation(0.02f);
			color = 0xfedc8a;
			panel.lightPalette.setContrast(0.6f);
			panel.lightPalette.setBrightness(0.9f);
		}
		// A pressed tile overrides both colour and alpha, drawing fully opaque in the selected
		// colour.
		if (this.pressed) {
			color = selectedColor;
			alpha = 1;
		}

		o.setColor(color);
		o.setAlpha(alpha);

		o = temperatureText;
		color = c.getInt("minorColor");
		alpha = c.getFloat("alpha");
		if (this.pressed) {
			color = selectedColor;
			alpha = 1;
		}
		o.setColor(color);
		o.setAlpha(alpha);

		// The icon is always white, at 90% of the style alpha; with alpha 0.8 it draws at 0.72.
		skyIcon.setColor(0xffffff);
		skyIcon.setAlpha(c.getFloat("alpha") * 0.9f);
	}

	private void updateContent() {
		if (isCompact) {
			updateDateLabel();
			return;
		}
		updateWeather();
	}

	private void updateWeather() {
		ForecastWeather f = panel.getModel().weather.forecast;
		weather = null;
		// The interval is looked up by GMT milliseconds. With no interval, weather stays null,
		// which hides both the icon and the temperature.
		WeatherInterval interval = f.findForecastIntervalForGmt(momentTime.getTimeMillis());
		if (interval != null) {
			weather = interval.getWeather();
		}
		
		long time = momentTime.getTime();
		
		titleText.setText(formatTime(time));
		updateTemperature(interval);
		updateConditionIcon();
		// The tinted layer shows only when the tile is flagged as having no forecast.
		conditionLayer.setVisible(hasNoForecast);
		getContainer().invalidate();
		((LayoutContainer)conditionLayer.parent).invalidate();
	}

	private void updateConditionIcon() {
		// The icon is hidden both when the forecast is flagged absent and when the interval had no
		// weather.
		boolean hasWeather = !hasNoForecast && weather != null;
		if (!hasWeather) {
			skyIcon.setVisible(false);
			return;
		}
		skyIcon.setVisible(true);
		skyIcon.update(weather, false);
		skyIcon.setPrecipitationProbability(1);
		((RsControl)skyIcon.parent).invalidate();
	}

	private void updateDateLabel() {
		float scale = getStageRef().getModel().getScale();
		titleText.setText(LocaleManager.translate("Today"));
		
		long time = momentTime.getTime();

		TextField o = temperatureText;
		// Full month names are taken by month number minus one, while short names use the month
		// index.
		int monthIndex = TimeUtil.getMonthIndex(time);
		String monthName = (String) TimeLocale.getMonthNames().get(TimeUtil.getMonthNumber(time) - 1);
		String day = "" + TimeUtil.getDayOfMonth(time);
		// An empty short-name list would make the get below fail, so this throws with the locale
		// attached instead.
		if (TimeLocale.getShortMonthNames().size() == 0) {
			throw new RuntimeException("TimeLocale.getShortMonthNames is 0, locale=" + LocaleManager.getLocale());
		}
		String shortMonthName = (String) TimeLocale.getShortMonthNames().get(monthIndex);
		String language = LocaleManager.getLanguage(LocaleManager.getLocale());
		String value = DateUtil.formatDate(monthName, shortMonthName, day, language);
		
		// Persian and Arabic replace the formatted date with the full month name, a space and the
		// day number.
		if ("fa".equals(language) || "ar".equals(language)) {
			value = monthName + " " + day;
		}
		
		titleFrame.setMinWidth(scale * 2.5f);
		o.setX(0);
		o.setText(value);
		skyIcon.setVisible(false);
		((RsControl)o.parent).invalidate();
		getContainer().invalidate();
	}

	/**
	 * Listening is active only while the tile is parented and visible. Work happens only on a
	 * transition, so repeated calls are harmless. Becoming active forces a refresh, because model
	 * changes made while the listener was removed were missed.
	 */
	private void updateListening() {
		boolean isListening = this.isListening;
		this.isListening = parent != null && isVisible();
		if (isListening == this.isListening) {
			return;
		}
		if (this.isListening) {
			panel.getModel().onChange.add(locationListener);
			registerTouchListener();
			needsRefresh = true;
			requestUpdate();
		} else {
			panel.getModel().onChange.remove(locationListener);
			unregisterTouchListener();
		}
	}

	@Override
	public void setVisible(boolean value) {
		// Skipping unchanged values keeps updateListening from running on no-op calls.
		if (isVisible() == value) return;
		super.setVisible(value);
		updateListening();
	}

	@Override
	protected void onInitialize() {
		float scale = getStageRef().getModel().getScale();

		((LayoutAlgorithm)((LayoutContainer)getContainer()).getLayout()).setRoot(panel.maxTileCount);

		// The title uses the dark palette unless the tile is compact or light is forced. The
		// temperature below is the opposite: light unless compact, with forced light overriding
		// both. A compact tile without forcing gets a light title and a dark temperature.
		Palette palette = darkPalette;
		if (isCompact || Config.forceLightPalette) palette = lightPalette;

		FontHost theme = getStageRef().getTheme();
		TextField title = new TextField(theme, palette);
		title.name = "title";
		titleText = title;
		getContainer().addChild(title);

		// This box row holds the icon, the temperature and the condition layer; onLayout sets its
		// gap, and the date label sets its minimum width.
		BoxLayout lc = new BoxLayout();
		LayoutContainer hc = new LayoutContainer(lc);
		hc.name = "hc";
		lc.setMinWidth(0);
		lc.setMinHeight(0);
		lc.setAlign(2);
		titleFrame = lc;
		getContainer().addChild(hc);

		WeatherIconView iconView = new WeatherIconView(panel.weatherIcons.getIconSet());
		skyIcon = iconView;
		iconView.name = "sky_icon";
		hc.addChild(iconView);

		palette = darkPalette;
		if (!isCompact || Config.forceLightPalette) palette = lightPalette;
		TextField o = new TextField(theme, palette);
		o.name = "temperature";
		temperatureText = o;
		// A compact tile outside dense layout shifts the temperature up by floor(-5 * scale),
		// which is -10 at scale 2.
		if (isCompact && !Config.denseLayout) {
			o.setOffsetY((float)Math.floor(-5 * scale));
		}
		hc.addChild(o);

		dateBadge = new ColorQuad();
		dateBadge.setColor(0xffffff);
		dateBadge.setAlpha(0.5f);
		// The badge is 3 * scale tall, and onLayout pins it to the tile's bottom edge at full
		// width.
		dateBadge.setHeight(3 * scale);

		// The condition layer exists only in full mode, matching updateWeather, which runs only
		// when the tile is not compact.
		if (!isCompact) {
			conditionLayer = createBackgroundLayer();
			hc.addChild(conditionLayer);
		}

		// The first content fill is deferred to onLayout through the dirty flag.
		needsRefresh = true;
		requestUpdate();
	}

	public void setCustomLayer(DisplayObject o) {
		if (customLayer == o) return;
		customLayer = o;
		invalidateSkin();
	}

	@Override
	protected void onLayout() {
		// The flag is cleared before filling, so only a later model change or requestRefresh can
		// trigger another fill.
		if (needsRefresh) {
			needsRefresh = false;
			updateContent();
		}
		
		float scale = getStageRef().getModel().getScale();
		
		// The row gap is 4 * scale in dense layout or on a compact stage, and 7 * scale otherwise;
		// at scale 2 that is 8 or 14.
		float h = Config.denseLayout || getStageRef().isCompact() ? scale * 4 : 7 * scale;
		titleFrame.setGap(h);
		
		// The badge sits on the bottom edge: a tile 60 tall with a badge 6 tall puts it at y 54.
		dateBadge.setY(this.getHeight() - dateBadge.getScaledHeight());
		dateBadge.setWidth(this.getWidth());
		// Colours are recomputed on every layout, so a change in pressed state shows on the next
		// pass.
		updateColors();
		super.onLayout();
	}

	@Override
	protected void onDispose() {
		// The location listener is removed only if it was registered; the touch listener is
		// removed unconditionally.
		if (isListening) {
			panel.getModel().onChange.remove(locationListener);
		}
		unregisterTouchListener();
		weather = null;
		// After this point, any method that reaches panel or momentTime can no longer run.
		panel = null;
		momentTime = null;
	}

	@Override
	protected void onStageAdded() {
		super.onStageAdded();
		// Joining the stage can make the tile parented and visible, so the listening state is
		// re-evaluated.
		updateListening();
		getStageRef().getModel().getChangedSignal().add(timeListener);
	}

	@Override
	protected void onStageRemoved() {
		getStageRef().getModel().getChangedSignal().remove(timeListener);
		updateListening();
		super.onStageRemoved();
	}

	@Override
	public void onRender() {
		super.onRender();
		setTouched(false);
	}
	
	@Override
	public void refresh() {
		// Hidden tiles skip refresh entirely.
		if (!this.isVisible()) return;
		super.refresh();
	}

	@Override
	protected DisplayObject getCurrentSkin() {

		// Skin priority runs in this order: disabledChild while pressed, then the focused skin in
		// a compact panel, then the custom layer while focused, and otherwise upChild. A hidden
		// badge counts as focus just as a touch does.
		boolean focused = touched || isBadgeHidden;
		if (pressed && disabledChild != null) {
			return disabledChild;
		}
		if (focused && fallbackImage != null && panel.isCompact()) {
			return fallbackImage;
		}
		if (focused && customLayer != null) {
			return customLayer;
		}
		return upChild;
	}

	/** Extra width the panel's selection marker takes on each side of the tile. */
	public int marginLeft;
	public int marginRight;
	private boolean touched;
	/**
	 * Computed in updateColors from focusTint or the style's focusColor.
	 */
	private int selectedColor;

	/** The finger is on the tile; the skin follows it. */
	private void setTouched(boolean value) {
		// Repeating the same value does not rebuild the skin.
		if (touched == value) return;
		touched = value;
		invalidateSkin();
	}

	public void setTileWidth(int value) {
		setWidth(value);
	}

	public Moment updateFocus() {
		return momentTime;
	}

	public void setSelected(boolean value) {
		setPressed2(value);
	}

	/** A tile under the finger keeps its visibility while the panel scrolls. */
	public boolean isVisibilityLocked() {
		return touched;
	}

	public Moment getMomentTime() {
		return momentTime;
	}

	public void requestRefresh() {
		needsRefresh = true;
		invalidate();
	}

	public void registerTouchListener() {
		getChildSignal().add(touchListener);
	}

	public void unregisterTouchListener() {
		getChildSignal().remove(touchListener);
	}

	/**
	 * Tries to end finger gesture
	 *
	 * @param e
	 */
	private void handleTouchEvent(AppMotionEvent e) {
		// A release without a matching touch on this tile is ignored.
		if (!this.touched) {
			return;
		}
		setTouched(false);
		// The panel gets onKeyUp before the mouse-enabled and cancel checks, so it is told about
		// the release even when no day change follows.
		panel.onKeyUp(this);
		if (!this.isMouseEnabled()) {
			return;
		}
		// ACTION_CANCEL is a cancelled gesture; the touch ends without changing the day.
		if (e.getEvent().getAction() == MotionEvent.ACTION_CANCEL) {
			return;
		}
		applyDayChange();
	}

	private void handleTouchMove(AppMotionEvent e) {
		if (touchPoint == null) {
			return;
		}
	}

	private void startTouch(AppMotionEvent e) {
		
		// The start point is recorded here; handleTouchMove returns early while it is still null.
		touchPoint = new Point(e.getX(), e.getY());
		setTouched(true);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The panel's focus follows this tile's pressed state on every call.
		panel.setFocused(pressed);
	}

	/**
	 * Decides whether to hide date badge
	 *
	 * @param value
	 */
	public void setBadgeHidden(boolean value) {
		if (isBadgeHidden == value) {
			return;
		}
		isBadgeHidden = value;
		// Hiding the badge also makes getCurrentSkin treat the tile as focused.
		dateBadge.setVisible(!value);
		requestUpdate();
	}

	private float computeTemperature(WeatherInterval interval) {
		// NaN is the signal to hide the label, and updateTemperature checks for it.
		if (hasNoForecast) return Float.NaN;
		if (interval == null || interval.getWeather() == null) return Float.NaN;
		
		YoNumber o = interpolatedTemp;
		MomentWeather w = interval.getWeather();
		o.setNumber(w.temperature);
		
		WeatherInterval next = interval.next;
		if (next != null) {
			
			long time = momentTime.getTimeMillis();
			// d is the fraction of the interval already elapsed. With start 0, end 3,600,000 and
			// time 900,000, d is 0.25, so the value moves a quarter of the way toward the next
			// interval's temperature.
			float d = (float)(time - interval.getStart()) / (interval.getEnd() - interval.getStart());
			w = next.getWeather();
			o.interpolate(w.temperature, d);
		}
		return o.getValue();
	}

	private void updateTemperature(WeatherInterval interval) {
		TextField label = temperatureText;
		float temperature = computeTemperature(interval);
		boolean hasCurrentTemperature = !Float.isNaN(temperature) && !hasNoForecast;
		label.setVisible(hasCurrentTemperature);
		if (!hasCurrentTemperature) return;

		String sign = UnitManager.getInstance().format("temperature", temperature, false);
		boolean isMetric = UnitManager.getInstance().getUnitSystem().isMetric();
		// Non-metric output gets a trailing degree sign; metric output keeps UnitManager's
		// formatting as is.
		if (!isMetric) {
			sign += "\u00b0";
		}
		label.setText(sign);
		((RsControl)label.parent).invalidate();
	}

	private String formatTime(long time) {
		String locale = LocaleManager.getLocale();
		String language = LocaleManager.getLanguage(locale);
		// The time is formatted by the language of the current locale, not the full locale.
		return TimeLocale.format(time, language);
	}

	/** The text colour of a pressed tile, set by the skin; -1 takes the style's focus colour. */
	public int focusTint = -1;

	/** The layers shown while the tile is focused in a compact panel. */
	public void setFocusedSkin(DisplayObjectContainer skin) {
		// Setting the same container again does nothing.
		if (fallbackImage == skin) return;
		fallbackImage = skin;
		invalidateSkin();
	}
}
