/*
 * A horizontal time bar that maps a moment's local time to x positions and back, so the user can
 * move through a day by dragging, tapping or using left and right D-pad keys. The constructor
 * stacks a tick layer, a weather layer, a temperature layer and a cursor in one content container,
 * and builds listeners that onStageAdded subscribes and onStageRemoved unsubscribes. onLayout
 * places the layers, the optional night ticks and lock button, and finally the cursor at timeToX
 * of the moment. timeToX and xToMillis share one piecewise mapping: another day spans a plain 24
 * hours, while today starts at now and, when few hours are left, uses visibleHours per width and
 * with wrapAround continues into tomorrow.
 */
package app.temperature;

import android.view.KeyEvent;
import android.view.MotionEvent;

import app.session.ThreadSession;

import engine.core.Config;
import engine.core.Log2;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Signal;
import app.render.gl.AppKeyEvent;
import app.render.gl.AppMotionEvent;
import app.render.gl.ColorQuad;
import app.render.gl.TextureDisplayObject;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.Highlighter;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.Debug;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;
import rs.lib.time.Moment;
import rs.lib.time.MomentWatcher;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.moment.MomentModel;

public class TimeBar extends RsControl {
    private EventListener<Event> touchListener;
    private EventListener<Event> skinChangeListener;
    private EventListener<Event> minuteTimerListener;
    private EventListener<Event> momentChangeListener;
    private EventListener<Event> locationListener;
    private EventListener<Event> timeChangeListener;
    private EventListener<Event> tickListener;
    private EventListener<Event> keyListener;
    /**
     * The number of visible hours
     */
    private float visibleHours = 15;
    /**
     * Minimum x position of the "now" marker
     */
    private float minOffset = 0;
    /**
     * Starts at -1 so the first setColorIndex call with a non-negative index passes the equality
     * guard and recolors.
     */
    private float colorIndex = -1;
    public float minimumRatio;
    /**
     * Horizontal inset in pixels on each side; the time span is drawn over getWidth() - 2 *
     * margin, e.g. 500 - 100 = 400 px.
     */
    public float margin = 50;
    /**
     * Becomes true once horizontal movement passes Config.touchSlop; verticalDrag becomes true if
     * vertical movement passes it first, which blocks scrubbing until the next touch-down.
     */
    private boolean dragging = false;
    private boolean verticalDrag = false;
    /**
     * Pixels per hour when the drag started
     */
    private float scaleFactor = 1;
    /**
     * Touch-down point in local coordinates; null between gestures, so move and up events with no
     * preceding down are ignored.
     */
    private Point dragStart;
    /**
     * Time in ms under the finger when the gesture started; re-taken when a drag actually begins,
     * so the slop distance does not jump the time.
     */
    private long dragStartMs;
    /**
     * Local now captured at touch-down; any drag or tap target at or before it switches the moment
     * to live instead of setting a past time.
     */
    private long limitMs;
    /**
     * -1 turns the forecast limit check in onLayout off.
     */
    private int limitHour = -1;
    private Location location;
    private MomentModel momentModel;
    private Moment moment;
    private MomentWatcher momentWatcher;
    private boolean keyListenerAdded = false;
    private DisplayObjectContainer rootContainer;
    private DisplayObjectContainer contentContainer;
    private DisplayObject background;
    private TemperatureLayer lowerBar;
    private WeatherLayer upperBar;
    private DisplayObject nightBar;
    /**
     * With wrapAround, late in the day the hours after midnight are drawn to the right of the
     * current-time marker on a full-day scale.
     */
    private boolean wrapAround = false;
    private Highlighter dayIcon;
    private Highlighter nightIcon;
    private Highlighter sunsetIcon;
    /**
     * Set in onLayout to 12 * scale; also used as part of the gap between today's span and
     * tomorrow's.
     */
    private float markerSize;
    private Timer minuteTimer;
    private ButtonView lockButton;
    private TimeLayer ticksBar;
    private TimeBarCursor cursor;
    public Signal dragEvent;

    public TimeBar(Location location, MomentModel momentModel) {
        this.touchListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event e) {
                AppMotionEvent ev = (AppMotionEvent) e;
                // Events are marked consumed until a drag has started; while dragging they are
                // left unconsumed.
                if (!dragging) {
                    ev.consumed = true;
                }

                if (ev.isDown()) {
                    handleDragStart(ev);
                } else if (ev.isMove()) {
                    handleDrag(ev);
                } else if (ev.isUp()) {
                    handleDragEnd(ev);
                }
            }
        };
        this.skinChangeListener = (Event e) -> updateColors();
        // Fires each minute while the timer runs, so the cursor follows the advancing live time.
        this.minuteTimerListener = (Event e) -> { updateCursor(); markChildrenChanged();};
        this.momentChangeListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event e) {
                ticksBar.updateContent();
                updateCursor();
            }
        };
        this.locationListener = (Event e) -> {
            LocationDelta locationDelta = (LocationDelta) ((DataEvent)e).data;
            // Only these delta fields trigger a relayout; other location changes are ignored here.
            if (locationDelta.all || locationDelta.weather != null || locationDelta.home || locationDelta.switched || locationDelta.info) {
                markChildrenChanged();
            }
        };
        this.timeChangeListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event e) {
                // Runs on MomentWatcher changes: the cursor, all three layers and the moment
                // itself are refreshed together so they agree on the new time.
                updateCursor();
                ticksBar.requestUpdate();
                lowerBar.requestUpdate();
                upperBar.requestUpdate();
                TimeBar.this.moment.refresh();
                markChildrenChanged();
            }
        };
        this.tickListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event e) {
                // The refresh is posted through the thread guard instead of running inside the
                // signal dispatch.
                getThreadGuard().post(() -> {
                    TimeBar.this.moment.refresh();
                    updateCursor();
                    ticksBar.updateContent();
                });
            }
        };
        this.keyListener = (Event e) -> {
            AppKeyEvent ke = (AppKeyEvent) e;
            int keyCode = ke.getKeyEvent().getKeyCode();
            int action = ke.getKeyEvent().getAction();
            // Only left and right keys are consumed; other keys pass on to other listeners.
            if (action == KeyEvent.ACTION_DOWN || action ==KeyEvent.ACTION_MULTIPLE) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    stepBackward(ke);
                    ke.consumed = true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    stepForward(ke);
                    ke.consumed = true;
                }
            }
        };
        name = "TimeBar";
        // Makes mirrorX flip x positions when the locale is right-to-left.
        rtlMirroring = true;
        this.location = location;
        this.momentModel = momentModel;
        this.moment = new Moment();
        setInteractive(true);
        setFocusable(true);
        // 60000 ms, one tick per minute.
        this.minuteTimer = new Timer(60000L);
        this.minuteTimer.getOnTick().add(this.minuteTimerListener);
        this.rootContainer = new DisplayObjectContainer();
        this.contentContainer = new DisplayObjectContainer();
        this.rootContainer.addChild(this.contentContainer);
        addChild(this.rootContainer);
        this.ticksBar = new TimeLayer(this);
        this.contentContainer.addChild(this.ticksBar);
        this.upperBar = new WeatherLayer(this);
        this.contentContainer.addChild(this.upperBar);
        this.lowerBar = new TemperatureLayer(this);
        this.contentContainer.addChild(this.lowerBar);
        this.cursor = new TimeBarCursor(this);
        // The cursor is added last so it draws over the three layers.
        this.contentContainer.addChild(this.cursor);
        addTouchListener();
        // Starts the minute timer only if the new moment is live.
        updateTimer();
        this.dragEvent = new Signal<>();
    }

    /**
     * Built lazily by onLayout the first time the forecast is limited; disabled, it shows a
     * translated label beside a faded lock icon.
     */
    private ButtonView createLockButton() {
        float scale = getStageRef().getDisplayController().getScale();
        ButtonView lockButton = new ButtonView();
        lockButton.setEnabled(false);
        lockButton.name = "yo-transparent-button";
        lockButton.getOrCreateLabel().setText(LocaleManager.translate("Weather forecast is limited"));
        TextureAtlas atlas = ThreadSession.current().stage;
        TextureDisplayObject lockImage = new TextureDisplayObject(atlas.getTexture("lock"));
        lockImage.setAlpha(0.2f);
        lockButton.setIcon(lockImage);
        lockButton.setIconSpacing(5 * scale);
        lockButton.setAlignment(ButtonView.ALIGN_LEFT);
        return lockButton;
    }

    /**
     * Builds a dashed vertical line of five quads, each strokeThickness wide. For h = 100:
     * sectionWidth 20, gapWidth 13, strokeWidth 6, and the quads start at y 3, 22, 41, 60 and 79,
     * each 13 tall. The pivot at (half the thickness, h) lets callers set the x of the line's
     * centre and the y of its bottom.
     */
    private DisplayObject createTicksLayer() {
        DisplayObjectContainer container = new DisplayObjectContainer();
        float scale = getStageRef().getDisplayController().getScale();
        float strokeThickness = 2.5f * scale;
        float h = getHeight();
        float sectionWidth = h / 5;
        int gapWidth = (int) ((sectionWidth * 2) / 3);
        int strokeWidth = (int) ((sectionWidth * 1) / 3);
        int x = (int) (strokeWidth / 2);
        for (int i = 0; i < 5; i++) {
            ColorQuad quad = new ColorQuad();
            quad.setWidth(strokeThickness);
            quad.setHeight(gapWidth);
            quad.setColor(0xFFFFFF);
            quad.setY(x);
            x += gapWidth + strokeWidth;
            container.addChild(quad);
        }
        container.setPivotX(strokeThickness / 2);
        container.setPivotY(h);
        return container;
    }

    /**
     * Pixels per hour at the current scale. For a 500 px bar with margin 50 and visibleHours 15:
     * another day gives 400 / 24 ≈ 16.7; today at 6:00 leaves 18 hours, more than 15, giving 400 /
     * 18 ≈ 22.2; today at 20:00 leaves 4, so 15 is used, giving ≈ 26.7.
     */
    private float getHourWidth() {
        Moment t = this.moment;
        float hoursCount;
        float visibleHoursNow;
        float hourOfDay;
        if (!t.isToday()) {
            hoursCount = 24;
        } else {
            visibleHoursNow = this.visibleHours;
            hourOfDay = TimeUtil.hourOfDay(t.getLocalRealTime());
            hoursCount = 24 - hourOfDay > visibleHoursNow ? 24 - hourOfDay : visibleHoursNow;
        }
        return (getWidth() - this.margin * 2) / hoursCount;
    }

    private float getFullDayWidth() {
        return (getWidth() - this.margin * 2) / 24;
    }

    /**
     * Does nothing until the bar is on a stage; focus makes the ticks white at full alpha,
     * otherwise they use the skin's minor color and alpha.
     */
    private void updateColors() {
        if(getStageRef() == null) return;
        DisplayController dc = getStageRef().getDisplayController();
        int color = dc.getInt("minorColor");
        float alpha = dc.getFloat("alpha");
        lowerBar.setColor(color);
        lowerBar.setAlpha(alpha);
        upperBar.setColor(0xffffff);
        upperBar.setAlpha(alpha);
        DisplayObject ticks = ticksBar.getTicks();
        ticks.setColor(isFocused() ? 0xffffff : color);
        ticks.setAlpha(isFocused() ? 1 : alpha);
        if (this.nightBar != null) {
            this.nightBar.setColor(color);
            this.nightBar.setAlpha(alpha);
        }
    }

    /**
     * The x is floored to a whole pixel before mirroring, and y sits at the vertical middle of the
     * ticks bar, one scaled pixel higher, so ticksBar must be placed first.
     */
    private void updateCursor() {
        if (getStageRef() == null) return;
        float scale = getStageRef().getDisplayController().getScale();
        TimeBarCursor c = this.cursor;
        c.setHighlighted(this.moment.isLive());
        c.refresh();
        float x = timeToX(this.moment.getLocalTime());
        float y;
        c.setX(mirrorX((float) (Math.floor(x))));
        y = ((float) Math.floor(ticksBar.getY() + ticksBar.getHeight() / 2)) - (scale * 1);
        c.setY(y);
    }

    /**
     * keyListenerAdded mirrors the subscription, so the listener is added or removed once per
     * focus change and never twice.
     */
    private void updateKeyListener() {
       if(getStageRef() == null) {
            return;
        }
        boolean focused = isFocused();
        if (this.keyListenerAdded == focused) {
            return;
        }
        this.keyListenerAdded = focused;
        if (focused) {
            getStageRef().getKeySignal().add(this.keyListener);
        } else {
            getStageRef().getKeySignal().remove(this.keyListener);
        }
    }

    /**
     * The minute timer runs only while the moment is live, since a fixed moment needs no
     * per-minute cursor move.
     */
    private void updateTimer() {
        if (this.moment.isLive()) {
            this.minuteTimer.start();
        } else {
            this.minuteTimer.stop();
        }
    }

    @Override
    protected void onInitialize() {
        // The three icons must be given through their setters before this runs. Each goes in at
        // index 0, so nightIcon ends first, then sunsetIcon, then dayIcon, all behind the layers.
        super.onInitialize();
        getStageRef().getDisplayController().getEvents();
        contentContainer.addChildAt(dayIcon, 0);
        contentContainer.addChildAt(sunsetIcon, 0);
        contentContainer.addChildAt(nightIcon, 0);
    }

    @Override
    protected void onLayout() {
        super.onLayout();
        float scale = getStageRef().getDisplayController().getScale();
        markerSize = 12 * scale;
        // Layout work is skipped unless children changed or a redraw is pending.
        if (childrenChanged || redrawPending) {
            DisplayObject bg = background;
            if (bg != null) {
                DisplayUtil.instance.setSize(bg, getWidth(), getHeight());
            }
            // The current-time marker is kept at least 80 scaled pixels from the left edge; see
            // timeToX.
            minOffset = 80*scale;
            float textHeight = scale * 2;
            boolean reversed = Config.reversed;
            upperBar.setWidth(getWidth());
            upperBar.refresh();
            upperBar.setX(0);
            upperBar.setY((float)(Math.floor(textHeight)));
            ticksBar.setWidth(getWidth());
            ticksBar.refresh();
            ticksBar.setX(0);
            ticksBar.setY((float)(Math.floor(getHeight() - ticksBar.getHeight())));
            lowerBar.setWidth(getWidth());
            lowerBar.invalidate();
            lowerBar.setX(0);
            lowerBar.setY((float)(Math.floor(ticksBar.getY() - lowerBar.getHeight() + textHeight)));
            long time = this.moment.getLocalTime();
            long nowLocal = TimeUtil.getLocalNow(this.moment.getTimeZone());
            boolean forecastLimited = false;
            if (this.limitHour != -1) {
                // The forecast counts as limited once the hours between the selected time and now
                // reach limitHour.
                forecastLimited = TimeUtil.hoursBetween(time, nowLocal) >= this.limitHour;
            }
            int dayIconWidth = (int) getWidth();
            this.nightIcon.setVisible(false);
            this.sunsetIcon.setVisible(moment.isToday() && this.wrapAround);
            // Wrapped today: the night ticks and the sunset icon start at the x of tomorrow's
            // midnight, and the day icon ends before it.
            if (this.moment.isToday() && this.wrapAround) {
                if (this.nightBar == null) {
                    this.nightBar = createTicksLayer();
                    this.contentContainer.addChild(this.nightBar);
                }
                this.nightBar.setVisible(false);
                long dayStartTime = TimeUtil.dayStart(nowLocal);
                // Example with width 500, margin 50, visibleHours 15, scale 1 at 20:00: markerX is
                // 156.7, so tomorrow's midnight is at 156.7 + 100 + 12 = 268.7, the day icon is
                // 206 wide, the night ticks sit at 212.7, and the sunset icon at 218. When fewer
                // hours are shown, timeToX puts midnight past the right edge, which hides the
                // sunset icon.
                float sunsetX = timeToX(dayStartTime + 86400000L);
                dayIconWidth = (int) (sunsetX - this.margin - this.markerSize);
                this.nightBar.setX(sunsetX - this.margin - this.markerSize / 2);
                this.nightBar.setY(getHeight());
                this.nightIcon.setX(0);
                DisplayUtil.instance.setSize(this.nightIcon, getWidth(), getHeight());
                this.sunsetIcon.setVisible(sunsetX - this.margin < getWidth());
                float sunsetIconX = (int) (sunsetX - this.margin);
                this.sunsetIcon.setX(sunsetIconX);
                float sunsetIconY = 4 * scale;
                this.sunsetIcon.setY(sunsetIconY);
                DisplayUtil.instance.setSize(this.sunsetIcon, getWidth() - sunsetIconX + scale * 32, getHeight() - sunsetIconY);
            } else if (this.nightBar != null) {
                this.nightBar.setVisible(false);
            }
            DisplayUtil.instance.setSize(this.dayIcon, dayIconWidth, getHeight());
            if (forecastLimited) {
                if (this.lockButton == null) {
                    this.lockButton = createLockButton();
                    addChild(this.lockButton);
                }
                this.lockButton.refresh();
                this.lockButton.setX(getWidth() / 2 - this.lockButton.getWidth() / 2);
                // Centres the button vertically between the top of the bar and the bottom of the
                // lower bar.
                this.lockButton.setY((this.lowerBar.getY() + this.lowerBar.getHeight()) / 2 - this.lockButton.getHeight() / 2);
            }
            RsControl rsControl = this.lockButton;
            if (rsControl != null) {
                // Once created, the button stays a child and is only hidden when the limit no
                // longer applies.
                rsControl.setVisible(forecastLimited);
            }
            // Runs last because the cursor's y depends on the ticks bar just placed.
            updateCursor();
        }
    }

    @Override
    protected void onDispose() {
        // The cursor is disposed here unless it already was, and the timer listener is detached
        // before the timer is stopped and dropped.
        if (!this.cursor.isDisposed()) this.cursor.dispose();
        this.cursor = null;
        this.minuteTimer.getOnTick().remove(this.minuteTimerListener);
        this.minuteTimer.stop();
        this.minuteTimer = null;
        removeTouchListener();
        this.moment = null;
        this.location = null;
    }

    @Override
    protected void onStageAdded() {
        super.onStageAdded();
        getStageRef().getDisplayController().getChangedSignal().add(skinChangeListener);
        // A fresh MomentWatcher is created on each stage attach; onStageRemoved disposes it.
        this.momentWatcher = new MomentWatcher(this.moment);
        this.momentWatcher.changedSignal.add(this.timeChangeListener);
        this.moment.onChange.add(this.momentChangeListener);
        this.location.onChange.add(this.locationListener);
        if (Debug.enabled) {
            TimeUtil.changeSignal.add(this.tickListener);
        }
        updateKeyListener();
        updateColors();
    }

    /**
     * Unsubscribe from all events
     */
    @Override
    protected void onStageRemoved() {
        getStageRef().getDisplayController().getChangedSignal().remove(skinChangeListener);
        // The flag is reset so that a later attach and focus add the key listener again.
        if (this.keyListenerAdded) {
            getStageRef().getKeySignal().remove(this.keyListener);
            this.keyListenerAdded = false;
        }
        this.momentWatcher.changedSignal.remove(this.timeChangeListener);
        this.momentWatcher.dispose();
        this.momentWatcher = null;
        this.moment.onChange.remove(this.momentChangeListener);
        if (Debug.enabled) {
            TimeUtil.changeSignal.remove(this.tickListener);
        }
        this.location.onChange.remove(this.locationListener);
        super.onStageRemoved();
    }

    public void setWrapAround(boolean value) {
        if (this.wrapAround == value) {
            return;
        }
        this.wrapAround = value;
        // A change of wrap mode alters the whole time mapping, so every layer is relaid out.
        markChildrenChanged();
    }

    @Override
    public  void markChildrenChanged() {
        RsControl rsControl = this.upperBar;
        // may be initialized as null
        if (rsControl != null) {
            // Passes the change on to all three layers, which are created together in the
            // constructor.
            rsControl.markChildrenChanged();
            this.lowerBar.markChildrenChanged();
            this.ticksBar.markChildrenChanged();
        }
        super.markChildrenChanged();
    }

    /**
     * Inverse of timeToX. Another day: x = 250 with margin 50 and normal width 400 gives dayStart
     * + 200 / 400 × 24 h = noon. Today at 6:00 with visibleHours 15: 18 hours map onto the normal
     * width, so x = 250 is now + 9 h.
     */
    public long xToMillis(float x) {
        Moment moment = this.getMoment();
        long now = TimeUtil.getLocalNow(moment.getTimeZone());
        long localStart = moment.getDayStart();
        float normalWidth = this.getNormalWidth();
        if (!moment.isToday()) {
            return (long) (localStart + (x - this.margin) * 8.64E7f / normalWidth);
        }
        float offset = TimeUtil.hourOfDay(now);
        if (offset < 24 - this.visibleHours) {
            return (long) (now + (24 - offset) * (x - this.margin) / normalWidth * 3.6E6f);
        }
        // Late-day branch: same hourWidth, marker and start x as timeToX.
        float hourWidth = (getWidth() - 2 * this.margin) / this.visibleHours;
        float restWidth = (24 - offset) * hourWidth;
        float markerX = this.margin + restWidth;
        if (markerX < this.minOffset) {
            markerX = this.minOffset;
        }
        float startX = this.wrapAround ? markerX - restWidth : getWidth() - this.margin - restWidth;
        // At or right of the marker while wrapped: the gap up to sunsetX maps to tomorrow's
        // midnight, and beyond it each fullDayWidth of pixels is one hour after midnight.
        if (!(x < markerX) && this.wrapAround) {
            float sunsetX = markerX + this.margin + this.markerSize + this.margin;
            if (x < sunsetX) {
                return localStart + 86400000L;
            }
            return (long) (localStart + ((x - sunsetX) / this.getFullDayWidth() + 24) * 3.6E6f);
        }
        return (long) (now + (x - startX) * 3.6E6f / hourWidth);
    }

    /**
     * Same result as xToMillis.
     */
    public long xToTime(float x) {
        return xToMillis(x);
    }

    public float toScreenX(float x) {
        return mirrorX(x);
    }

    /**
     * Whether tomorrow's hours show: wrapped around today and late enough that the hours left
     * today are fewer than the visible hours.
     */
    public boolean isTomorrowVisible() {
        Moment moment = this.getMoment();
        return this.wrapAround && moment.isToday()
                && TimeUtil.hourOfDay(TimeUtil.getLocalNow(moment.getTimeZone())) >= 24 - this.visibleHours;
    }

    public TimeBarCursor getCursor() {
        return this.cursor;
    }

    /**
     * Under a right-to-left locale, x = 120 on a 500 px bar becomes 380.
     */
    public float mirrorX(float x) {
        if (this.rtlMirroring && LocaleManager.rtl) {
            return this.getWidth() - x;
        }
        return x;
    }

    /**
     * Width of the span on the normal scale, truncated to whole pixels. Today at 20:00 with
     * visibleHours 15 and a 400 px span it is 400 × 4 / 15 = 106.67, returned as 106; otherwise it
     * is the full span.
     */
    public float getNormalWidth() {
        Moment moment = this.getMoment();
        float w;
        if (!moment.isToday()) {
            w = this.getWidth() - this.margin * 2;
        } else {
            float offset = TimeUtil.hourOfDay(TimeUtil.getLocalNow(moment.getTimeZone()));
            if (offset < 24 - this.visibleHours) {
                w = this.getWidth() - this.margin * 2;
            } else {
                w = (this.getWidth() - this.margin * 2) * (24 - offset) / this.visibleHours;
            }
        }
        return (int) (w);
    }

    public void setVisibleHours(float value) {
        if (this.visibleHours == value) {
            return;
        }
        this.visibleHours = value;
        // The visible hours set the scale for today, so every layer is relaid out.
        this.markChildrenChanged();
    }

    public  Location getLocation() {
        return this.location;
    }

    public float getVisibleHours() {
        return this.visibleHours;
    }

    public  Moment getMoment() {
        return this.moment;
    }

    public MomentModel getMomentModel() {
        return this.momentModel;
    }

    public  TemperatureLayer getLowerBar() {
        return this.lowerBar;
    }

    public TimeLayer getTicksBar() {
        return this.ticksBar;
    }

    public boolean isWrapAround() {
        return this.wrapAround;
    }

    public void addTouchListener() {
        // Touches arrive through the child signal, so events on any child reach the drag handlers.
        getChildSignal().add(this.touchListener);
    }

    public void removeTouchListener() {
        getChildSignal().remove(this.touchListener);
    }

    public void setColorIndex(int value) {
        if (this.colorIndex == value) {
            return;
        }
        this.colorIndex = value;
        this.updateColors();
    }

    public void setLimitHour(int value) {
        if (this.limitHour == value) {
            return;
        }
        this.limitHour = value;
        // Relayout re-evaluates whether the lock button is shown.
        this.markChildrenChanged();
    }

    private void handleDrag(AppMotionEvent ev) {
        if (this.rtlMirroring && LocaleManager.rtl) {
        }
        Point point = new Point(ev.getX(), ev.getY());
        // Converts the stage point to local coordinates in place.
        this.globalToLocal(point, point);
        if (this.dragStart == null) {
            return;
        }
        // Under RTL the sign is flipped, so dragging toward the start of the text still moves the
        // time forward.
        float dx = (this.rtlMirroring && LocaleManager.rtl ? -1 : 1) * (point.getX() - this.dragStart.getX());
        float dy = point.getY() - this.dragStart.getY();
        // A vertical move past the slop before any horizontal drag marks the gesture vertical for
        // good.
        if (!this.dragging && (Math.abs(dy) > Config.touchSlop)) {
            this.verticalDrag = true;
        }
        this.getWidth();
        if (!this.dragging && !this.verticalDrag && (Math.abs(dx) > Config.touchSlop)) {
            this.dragging = true;
            this.dragStartMs = this.xToMillis(point.getX());
        }
        if (!this.dragging) {
            return;
        }
        // dx divided by the pixels-per-hour fixed at touch-down gives hours. For example, dx 40 at
        // 26.67 px per hour is 1.5 h, or 5,400,000 ms, added to dragStartMs.
        long localMs = (long) (dx / this.scaleFactor * 3.6E6f);
        localMs += this.dragStartMs;
        Log2.log("dx=" + dx + ", localMs, hours=" + localMs % 86400000L / 3.6E6f);
        if (localMs > this.limitMs) {
            this.getMoment().setLocalTimeMs(localMs);
        } else {
            this.getMoment().switchToLive();
        }
        // apply() commits the change made by either branch.
        this.getMoment().apply();
    }

    private void handleDragStart(AppMotionEvent ev) {
        if (this.rtlMirroring) {
            boolean rtl = LocaleManager.rtl;
        }
        this.dragging = false;
        this.verticalDrag = false;
        Point point = new Point(ev.getX(), ev.getY());
        this.globalToLocal(point, point);
        this.dragStart = point;
        this.limitMs = TimeUtil.getLocalNow(this.getMoment().getTimeZone());
        this.dragStartMs = this.xToMillis(this.dragStart.getX());
        // The scale is fixed for the whole gesture, even if layout changes while dragging.
        this.scaleFactor = this.getHourWidth();
    }

    private void handleDragEnd(AppMotionEvent ev) {
        int dir = this.rtlMirroring && LocaleManager.rtl ? -1 : 1;
        // A cancelled gesture returns here with the drag fields unchanged and no dragEvent.
        if (ev.getEvent().getAction() == MotionEvent.ACTION_CANCEL) {
            return;
        }
        if (this.dragStart == null) {
            return;
        }
        Point point = new Point(ev.getX(), ev.getY());
        this.globalToLocal(point, point);
        // A tap that never passed the slop moves the time by the finger's travel on the full-day
        // scale, starting from the time under the touch-down point. For example, 10 px on a 400 px
        // span is 10 / 400 × 24 h = 36 min.
        if (!this.dragging && !this.verticalDrag) {
            float dayWidth = this.getWidth() - this.margin * 2;
            long localMs = (long) (dir * (point.getX() - this.dragStart.getX()) / dayWidth * 8.64E7f);
            localMs += this.dragStartMs;
            if (localMs > this.limitMs) {
                this.getMoment().setLocalTimeMs(localMs);
            } else {
                this.getMoment().switchToLive();
            }
            this.getMoment().apply();
        }
        this.dragging = false;
        this.verticalDrag = false;
        this.dragStart = null;
        // Dispatched at the end of each completed gesture that had a touch-down, whether it was a
        // tap, a drag or vertical.
        this.dragEvent.dispatch(null);
    }

    private void stepForward(AppKeyEvent ke) {
        // A first press moves 30 minutes and each repeat moves one hour.
        long step = ke.getKeyEvent().getRepeatCount() == 0 ? 1800000L : 3600000L;
        this.moment.setLocalTimeMs(this.moment.getLocalTimeMs() + step);
    }

    @Override
    public void setPressed(boolean value) {
        if (this.pressed == value) {
            return;
        }
        this.pressed = value;
        // The pressed state is passed to the cursor and the ticks, and it also updates the key
        // subscription.
        this.cursor.setPressed(value);
        this.ticksBar.requestUpdate();
        this.updateKeyListener();
    }

    /**
     * Called by the cursor whenever its pressed state changes.
     */
    public void updateAll(boolean value) {
        this.updateKeyListener();
        this.ticksBar.requestUpdate();
        this.updateColors();
    }

    /**
     * Maps a local time to x. Another day: noon is a fraction of 0.5, so 50 + 400 × 0.5 = 250 for
     * width 500 and margin 50. Today at 6:00 with visibleHours 15: now is at the margin, the 18
     * remaining hours fill the span, and tomorrow's midnight or later is placed past the right
     * edge at getWidth() + 2 × margin + markerSize.
     */
    public float timeToX(long timeMs) {
        Moment moment = this.getMoment();
        if (!moment.isToday()) {
            float dx = (timeMs - moment.getDayStart()) / 3.6E6f / 24;
            return this.margin + (getWidth() - this.margin * 2) * dx;
        }
        long now = TimeUtil.getLocalNow(moment.getTimeZone());
        long dayStart = TimeUtil.dayStart(now);
        float offset = TimeUtil.hourOfDay(now);
        float hours = (timeMs - now) / 3.6E6f;
        if (offset < 24 - this.visibleHours) {
            if (timeMs >= dayStart + 86400000L) {
                return getWidth() + this.margin * 2 + this.markerSize;
            }
            return this.margin + hours / (24 - offset) * (getWidth() - this.margin * 2);
        }
        // Late branch, at 20:00: hourWidth 26.67, restWidth 106.7, markerX 156.7. Late enough that
        // restWidth falls below minOffset - margin (e.g. 23:30 gives 13.3), markerX is raised to
        // 80.
        float hourWidth = (getWidth() - this.margin * 2) / this.visibleHours;
        float hoursLeft = 24 - offset;
        float restWidth = hourWidth * hoursLeft;
        // x of the current time marker, kept at least minOffset from the left edge
        float markerX = this.margin + restWidth;
        if (markerX < this.minOffset) {
            markerX = this.minOffset;
        }
        float startX;
        float dx;
        if ((timeMs >= dayStart + 86400000L) && this.wrapAround) {
            float fullDayWidth = this.getFullDayWidth();
            // Tomorrow starts after the marker plus both margins and the marker size, e.g. 156.7 +
            // 100 + 12 = 268.7, at 16.67 px per hour.
            startX = markerX + this.margin * 2 + this.markerSize;
            dx = (hours - hoursLeft) * fullDayWidth;
        } else {
            if (this.wrapAround) {
                // Wrapped: now sits restWidth left of the marker (50 in the example) and midnight
                // falls on the marker. Not wrapped: midnight is at the right end of the span, and
                // now is at 500 - 50 - 106.7 = 343.3.
                startX = markerX - restWidth;
            } else {
                startX = this.getWidth() - this.margin - restWidth;
            }
            dx = hours * hourWidth;
        }
        return startX + dx;
    }

    private void stepBackward(AppKeyEvent ke) {
        long now = TimeUtil.getLocalNow(this.moment.getTimeZone());
        long step = ke.getKeyEvent().getRepeatCount() == 0 ? 1800000L : 3600000L;
        long newLocalMs = this.moment.getLocalTimeMs() - step;
        // A step that would reach now or earlier never sets a past time: a first press on a live
        // moment moves focus left, and anything else switches to live.
        if (newLocalMs > now) {
            this.moment.setLocalTimeMs(newLocalMs);
        } else if (this.moment.isLive() && ke.getKeyEvent().getRepeatCount() == 0) {
            getStageRef().getDisplayController().getFocusController().moveLeft();
        } else {
            this.moment.switchToLive();
        }
    }

    public void setNightIcon(Highlighter nightIcon) {
        // The three icon setters must be called before onInitialize, which adds the icons to the
        // content container.
        this.nightIcon = nightIcon;
    }

    public void setSunsetIcon(Highlighter sunsetIcon) {
        this.sunsetIcon = sunsetIcon;
    }

    public void setDayIcon(Highlighter dayIcon) {
        this.dayIcon = dayIcon;
    }

    /** The bar's slide out of view while the inspector opens over it. */
    public TimeBar getSlider() {
        return this;
    }

    /** 0 shows the bar, 1 has slid it out (faded). */
    public void setProgress(float value) {
        // For example, progress 0.25 gives alpha 0.75.
        setAlpha(1f - value);
    }
}
