/*
 * Shows a moment's local time as separate hour, colon and minute text fields. An optional
 * lowercased am/pm field sits after the minutes and, in extended mode, a weekday and date line
 * sits below. The fields are built on first stage entry. onStageAdded subscribes to the display
 * controller, a one-second timer, the moment and the app, and onStageRemoved unsubscribes the same
 * set. Each change runs updateFocusListener, which rewrites the texts, applies colors and requests
 * an update; onLayout then places every field around the colon's position. updateTime drives the
 * colon: each second it is shown, hidden or spun depending on whether the second is even, odd, or
 * 59.
 */
package app.scene.indicator;

import java.util.Locale;
import java.util.Vector;

import engine.core.App;
import engine.core.Log2;
import app.render.gl.ColorQuad;
import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;

import rs.lib.gl.view.RsControl;
import rs.lib.mp.Debug;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.DateNames;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.stage.controller.ControllerEvents;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.time.TimeFormat;
import rs.lib.mp.time.TimeStrings;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;
import rs.lib.time.DateFormatter;
import rs.lib.time.Moment;

public class MomentTextView extends RsControl {
	private Moment moment;
	/**
	 * When false, the am/pm field stays hidden whatever the time format returns.
	 */
	public boolean showDate = true;
	public static int defaultMode = 0;
	/**
	 * Layout reserves room for the am/pm field only while mode equals defaultMode. Otherwise the
	 * colon is centered in the full width.
	 */
	public int mode = defaultMode;
	private boolean extendedMode = false;
	private boolean compactLayout = false;
	private TextField hourText;
	private TextField separatorText;
	private TextField minuteText;
	private TextField dateText;
	private TextField extraText;
	private Timer secondTimer;
	private boolean colonBlinking = true;

	public MomentTextView(Moment moment) {
		this.moment = moment;
		this.secondTimer = new Timer(1000L);
	}

	/**
	 * Runs on each secondTimer tick, so texts and colon state are refreshed once a second while
	 * the timer runs.
	 */
	private EventListener momentListener = (EventListener<Event>) e -> {
		updateFocusListener();
		updateTime();
	};

	private Timer blinkTimer;
	private long blinkStartTime;
	/**
	 * Runs on blinkTimer ticks (every 16 ms) and rotates the colon by one full turn per elapsed
	 * second since blinkStartTime. For example, 250 ms after start it is at π/2.
	 */
	private EventListener blinkListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			float t = (System.currentTimeMillis() - blinkStartTime) / 1000.f;
			separatorText.setRotation((float) (t * 2 * Math.PI));
		}
	};

	/**
	 * Needs the view on a stage with its text fields built. In extended compact layout the hide
	 * transition style replaces both the time and date styles.
	 */
	private void applyPrimaryColors() {
		ControllerEvents events = getStage().getDisplayController().getEvents();
		FontStyle stage1 = events.getEnterTransition();
		FontStyle stage2 = events.getExitTransition();
		if (this.extendedMode && this.compactLayout) {
			stage1 = events.getHideTransition();
			stage2 = stage1;
		}

		hourText.setStyle(stage1);
		separatorText.setStyle(stage1);
		minuteText.setStyle(stage1);
		dateText.setStyle(stage2);
	}

	private void applyColorSettings() {
		DisplayController c = getStage().getDisplayController();
		int color = c.getInt("color");
		// -1 means no color setting, so current colors are kept; likewise a NaN alpha leaves alpha
		// untouched.
		if (color != -1) {
			hourText.setColor(color);
			separatorText.setColor(color);
			minuteText.setColor(color);
			dateText.setColor(color);
			// extraText exists only after extended mode has been shown once.
			if (this.extraText != null) {
				extraText.setColor(color);
			}
		}

		float alpha = c.getFloat("alpha");
		if (!Float.isNaN(alpha)) {
			hourText.setAlpha(alpha);
			separatorText.setAlpha(alpha);
			minuteText.setAlpha(alpha);
			dateText.setAlpha(alpha);
			if (this.extraText != null) {
				this.extraText.setAlpha(alpha);
			}

		}
	}

	private EventListener refreshListener = (EventListener<Event>) e -> updateFocusListener();
	private EventListener debugListener = (EventListener<Event>) e -> getThreadGuard().execute(() -> updateFocusListener());

	private void updateTime() {
		// Stopped first so each call re-arms the one-second timer from now, or leaves it off when
		// the colon should not blink.
		secondTimer.stop();

		// The colon blinks only for a live moment outside test mode with blinking enabled;
		// otherwise updateColon gets pause=true and keeps it steady.
		boolean blinkByItself = moment.isLive() && !Debug.testMode && colonBlinking;
		// Milliseconds into the current minute. For example, 125300 ms gives 5300 and second 5, so
		// the colon is hidden.
		long second = moment.getTime() % 60000;
		updateColon((int) Math.floor(second / 1000), !blinkByItself);

		if (!blinkByItself) {
			return;
		}

		secondTimer.start();
	}

	private ColorQuad debugBackground;
	private static boolean debugMode;

	@Override
	protected void onInitialize() {
		// With the static debugMode set, a 200-wide color quad is added behind the texts and sized
		// to the view height in onLayout.
		if (debugMode) {
			this.debugBackground = new ColorQuad();
			this.debugBackground.setColor(0xffff0000);
			addChild(debugBackground);
		}

		// Created here but started only by updateColon at second 59.
		blinkTimer = new Timer(16L);
		blinkTimer.getTickSignal().add(blinkListener);
	}

	@Override
	protected void onLayout() {
		if (debugMode) {
			debugBackground.setSize(200.0F, getHeight());
		}

		// Off stage the text fields may not exist yet, so layout is skipped.
		if (getStage() == null) {
			return;
		}

		// th is the content height: one text line, plus the extra date line in extended mode.
		int th = (int) (hourText.getTextHeight() + 0);
		if (extendedMode) {
			th = (int) (th + extraText.getTextHeight());
		}
		int targetHeight;
		// A set targetY fixes the height; a NaN one lets the content height decide.
		if (!Float.isNaN(targetY)) {
			targetHeight = (int) targetY;
		} else {
			targetHeight = th;
		}

		float dw = 0;
		TextField separator = this.separatorText;
		// The am/pm width is reserved only when that field is visible and mode equals defaultMode.
		if (dateText.isVisible() && mode == defaultMode) {
			dw = dateText.getTextWidth();
		}

		// All spacing scales with the colon's text height against 51. Height 51 gives scale 1, a
		// 4-pixel gap before the date and 5-pixel gaps beside the colon.
		float scale = separator.getTextHeight() / 51.0F;
		float spaceWidth = 4 * scale;
		float separatorOffsetX = separator.getTextWidth() / 2.0F;
		float spaceWidth2 = 5 * scale;
		separator.setPivotX((float) Math.floor(1 * scale + separatorOffsetX));
		float separatorHalfHeight = separator.getTextHeight() / 2.0F;
		separator.setPivotY((float) Math.floor(separatorHalfHeight + spaceWidth));
		float tw;
		if (mode == defaultMode) {
			// Centers the time group after reserving the date width. For example, width 200, date
			// 40, scale 1 gives tw=(200-40-4)/2=78 as the colon's x.
			tw = (currentWidth - dw - spaceWidth) / 2.0F;
		} else {
			tw = currentWidth / 2.0F;
		}
		float th2 = targetHeight / 2.0F;
		int halfTh = th / 2;
		// Puts the middle of the time row at the top of a content block vertically centered in
		// targetHeight.
		float y = th2 - halfTh + hourText.getTextHeight() / 2.0F;
		separator.setX((float) Math.floor(tw));
		separator.setY((float) Math.floor(y));
		this.hourText.setX((float) Math.floor(tw - this.hourText.getTextWidth() - separatorOffsetX - spaceWidth2));
		this.hourText.setY((float) Math.floor(y));
		// Hour and minute pivots sit at half the colon height, so all three fields are centered on
		// the same y.
		this.hourText.setPivotY((float) Math.floor(separatorHalfHeight));
		this.minuteText.setX((float) Math.floor(tw + separatorOffsetX + spaceWidth2));
		this.minuteText.setY((float) Math.floor(y));
		this.minuteText.setPivotY((float) Math.floor(separatorHalfHeight));
		dateText.getTextHeight();
		Vector<TextureDisplayObject> sprites = dateText.getSprites();
		if (sprites.size() != 0) {
			TextureDisplayObject firstSprite = sprites.get(0);
			firstSprite.getY();
			firstSprite.getScaledHeight();
		}

		// The am/pm field follows the minutes' right edge after a spaceWidth gap.
		this.dateText.setX((int) (Math.floor(minuteText.getX() + minuteText.getTextWidth() + spaceWidth)));

		int halfTargetHeight = targetHeight / 2;
		float dateTextY = halfTargetHeight - halfTh;
		// Outside compact layout the date drops by 2*scale below the block top.
		if (!this.compactLayout) {
			dateTextY += scale * 2;
		}

		this.dateText.setY((int) dateTextY);
		if (this.extendedMode) {
			// The extra date line is centered horizontally and its bottom is aligned with the
			// bottom of the content block.
			extraText.setX(getWidth() / 2.0F - extraText.getTextWidth() / 2.0F);
			extraText.setY(halfTargetHeight + halfTh - extraText.getTextHeight());
		}

		// With no fixed height, the control takes the content height th.
		if (Float.isNaN(targetY)) {
			applySize(currentWidth, th, false);
		}
	}

	@Override
	protected void onStageAdded() {
		super.onStageAdded();

		// Every listener added here is removed in onStageRemoved. The debug one is removed only
		// under the same Debug.enabled check.
		DisplayController controller = getStage().getDisplayController();
		controller.getChangedSignal().add(styleListener);
		secondTimer.getTickSignal().add(momentListener);
		moment.onChange.add(zoneListener);
		App.getInstance().onChange.add(refreshListener);
		if (Debug.enabled) {
			TimeUtil.debugSignal.add(debugListener);
		}

		// Fields are built only on the first stage entry, with styles chosen the same way as in
		// applyPrimaryColors. Later entries just restyle the existing fields.
		if (this.hourText == null) {
			ControllerEvents events = controller.getEvents();
			FontStyle stage1 = events.getEnterTransition();
			FontStyle transition2 = events.getExitTransition();
			if (this.extendedMode && this.compactLayout) {
				stage1 = events.getHideTransition();
				transition2 = stage1;
			}

			TextField hourText = new TextField(stage1);
			this.addChild(hourText);
			this.hourText = hourText;

			TextField separatorText = new TextField(stage1);
			this.addChild(separatorText);
			this.separatorText = separatorText;
			this.separatorText.setText(":");

			TextField minuteText = new TextField(stage1);
			this.addChild(minuteText);
			this.minuteText = minuteText;

			TextField dateText = new TextField(transition2);
			this.addChild(dateText);
			this.dateText = dateText;
		} else {
			applyPrimaryColors();
		}

		// Starts the colon cycle and fills the texts right away instead of waiting for the first
		// timer tick.
		this.updateTime();

		updateFocusListener();
	}

	private EventListener zoneListener = (EventListener<Event>) e -> {
		updateFocusListener();
		updateTime();
	};

	private EventListener styleListener = (EventListener<Event>) e -> applyColorSettings();

	@Override
	protected void onStageRemoved() {
		getStage().getDisplayController().getChangedSignal().remove(styleListener);
		this.secondTimer.stop();
		this.blinkTimer.stop();
		secondTimer.getTickSignal().remove(momentListener);
		moment.onChange.remove(zoneListener);
		App.getInstance().onChange.remove(refreshListener);
		if (Debug.enabled) {
			TimeUtil.debugSignal.remove(debugListener);
		}

		super.onStageRemoved();
	}

	public void setExtendedMode(boolean value) {
		if (this.extendedMode == value) {
			return;
		}
		this.extendedMode = value;

		// Off stage only the flag changes; onStageAdded reads it when styling and filling the
		// fields.
		if (getStage() == null) {
			return;
		}

		applyPrimaryColors();
		updateFocusListener();
	}

	/**
	 * Unlike setExtendedMode this has no stage check, so it needs the view on stage with fields
	 * built; setForecastHighlight checks that before calling.
	 */
	public void setCompactLayout(boolean value) {
		if (this.compactLayout == value) {
			return;
		}

		this.compactLayout = value;
		applyPrimaryColors();
		updateFocusListener();
	}

	/**
	 * Reads the app time format on each call, so a format change shows up on the next refresh.
	 */
	public void updateFocusListener() {
		TimeFormat format = App.getInstance().getTimeFormat();
		long t = moment.getLocalTime();
		hourText.setText(format.formatHours(t));
		// Whole minutes modulo 60. For example, local time 45300000 ms gives 755 minutes and shows
		// 35.
		int m = (int) Math.floor(t / 60000) % 60;
		minuteText.setText(TimeStrings.formatTwoDigits(m));
		boolean hasDate = false;
		if (this.showDate) {
			// This field shows the am/pm marker. An empty result, as the format may give for
			// 24-hour time, keeps the field hidden.
			String dateText = format.formatAmPm(t);
			hasDate = !"".equals(dateText);
			if (hasDate) {
				dateText = dateText.toLowerCase(Locale.getDefault());
				this.dateText.setText(dateText);
			}
		}

		this.dateText.setVisible3(hasDate);
		if (this.extendedMode) {
			// Created lazily with the show transition style and kept afterwards; later it is only
			// hidden.
			if (extraText == null) {
				FontStyle transition = getStage().getDisplayController().getEvents().getShowTransition();
				extraText = new TextField(transition);
				addChild(extraText);
			}

			String language = LocaleManager.getLanguage(LocaleManager.getLocale());
			String dayOfMonth = "" + TimeUtil.getDayOfMonth(t);
			int month = TimeUtil.getMonth(t);
			String monthName = (String) DateNames.getMonthNames().get(month);
			// The weekday list is indexed by getDayOfWeek minus one, so that call counts days from
			// 1.
			String extraString = DateFormatter.format((String) DateNames.getWeekdayNames().get(TimeUtil.getDayOfWeek(t) - 1), monthName, dayOfMonth, language);
			this.extraText.setText(extraString);
		}
		if (this.extraText != null) {
			this.extraText.setVisible3(this.extendedMode);
		}

		this.applyColorSettings();
		this.requestUpdate();
		this.refresh();
	}

	private void updateColon(int second, boolean pause) {
		// The colon is shown on even seconds or when paused. On odd seconds it is hidden, except
		// at 59, where it stays visible and spins until the next updateColon stops the blink
		// timer.
		boolean shouldShow = second % 2 == 0 || pause;
		separatorText.setVisible3(true);
		separatorText.setRotation(0);
		this.blinkTimer.stop();
		if (!shouldShow) {
			if (second == 59) {
				blinkStartTime = System.currentTimeMillis();
				this.blinkTimer.start();
			} else {
				separatorText.setVisible3(false);
			}
		}
	}

	public void setColonBlinking(boolean value) {
		if (colonBlinking == value) {
			return;
		}

		colonBlinking = value;
		// Reruns updateTime so the change takes effect at once, either starting or stopping the
		// per-second timer.
		updateTime();
	}

	/** Shows the weekday and date line (extended mode), as for a forecast moment. */
	public void setShowForecast(boolean value) {
		setExtendedMode(value);
	}

	/** Draws the time in the highlight (compact extended) style; off stage only the flag is kept. */
	public void setForecastHighlight(boolean value) {
		// onStageAdded reads compactLayout when building or restyling the fields, so a flag stored
		// here applies on the next stage entry.
		if (getStage() == null || hourText == null) {
			compactLayout = value;
			return;
		}
		setCompactLayout(value);
	}
}
